/*
 * Routes clicks on the About screen by actionId: 0 closes the activity, 1 and 2 open fixed pages
 * in WebPageActivity, 3 opens a chat group link read from the stored config, 4 starts the
 * presenter's update, and any other value starts a background log upload. Cases 1 to 4 log an
 * analytics event first, and cases 1 to 3 and the default case do nothing more when NetUtil
 * reports no network.
 */
package app.about;

import android.content.Intent;
import android.view.View;

import analytics.Analytics;
import app.accelerator.vpn.InitMainHttp;
import app.accelerator.vpn.VpnNativeState;
import app.nettest.TelegramJumper;
import co.zalderia.app.about.AboutActivity;
import co.zalderia.app.about.AboutViewModel;
import co.zalderia.app.repository.entities.http.ConfigBean;
import co.zalderia.app.util.NetUtil;
import co.zalderia.app.web.WebPageActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class AboutItemClickListener implements View.OnClickListener {

  // Selects which item of the About screen this listener handles.
  public final int actionId;
  public final AboutActivity activity;

  public AboutItemClickListener(AboutActivity activity, int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (actionId) {
      case 0:
        activity.finish();
        return;
      case 1:
        Analytics.Companion.logEvent("about", "fwxy");
        if (NetUtil.isNetworkAvailable(true)) {
          String url = (
            "https://www.appvendor.example/aboutme/service_agreement.html");
          Intent intent = new Intent(activity, WebPageActivity.class);
          // WebPageActivity receives the page through the "url" extra.
          intent.putExtra("url", url);
          activity.startActivity(intent);
        }
        return;
      case 2:
        Analytics.Companion.logEvent("about", "ystk");
        if (NetUtil.isNetworkAvailable(true)) {
          String url = (
            "https://www.appvendor.example/aboutme/protocol_privacy.html");
          Intent intent = new Intent(activity, WebPageActivity.class);
          intent.putExtra("url", url);
          activity.startActivity(intent);
        }
        return;
      case 3:
        Analytics.Companion.logEvent("about", "contact_us");
        if (NetUtil.isNetworkAvailable(true)) {
          // Walks repository, config and result, stopping at the first null, so a missing config
          // leaves groupUrl null and the click is dropped.
          String groupUrl = null;
          InitMainHttp storage = VpnNativeState.INSTANCE.getRepository();
          if (storage != null) {
            ConfigBean bean = storage.getConfig();
            if (bean != null) {
              ConfigBean.Result result = bean.getResult();
              if (result != null) {
                groupUrl = result.getAboutTgGroupAndroid();
              }
            }
          }
          // Null and empty links are both skipped; the activity's helper and the "about_tg" tag
          // are passed along to the jumper.
          if (groupUrl != null && groupUrl.length() != 0) {
            TelegramJumper.INSTANCE.jumpToTelegram(activity, groupUrl, activity.getHelper(), "about_tg");
          }
        }
        return;
      case 4:
        Analytics.Companion.logEvent("about", "update");
        // Unlike the link items, the update starts with no network check.
        activity.getPresenter().startUpdate(activity);
        return;
      default:
        AboutViewModel viewModel = activity.getViewModel();
        LogUploadStateHandler callback = new LogUploadStateHandler(activity);
        // Only a count of 1 starts an upload; setting it to 2 before launching means taps while it
        // stays 2 are ignored, and the callback hears 2 at once, before the coroutine runs on the
        // IO dispatcher.
        if (viewModel.getCount() == 1 && NetUtil.isNetworkAvailable(true)) {
          viewModel.setCount(2);
          callback.invoke(2);
          BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
            new LogUploadCoroutine(viewModel, callback));
        }
        return;
    }
  }
}
