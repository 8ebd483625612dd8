package app.about;

import android.content.Intent;
import android.view.View;

import analytics.Analytics;
import app.repository.RepositoryProvider;
import app.storage.AppStorage;
import app.nettest.TelegramJumper;
import co.zalderia.app.about.AboutActivity;
import co.zalderia.app.about.AboutViewModel;
import co.zalderia.app.repository.entities.http.ConfigBean;
import co.zalderia.app.util.NetUtil;
import co.zalderia.app.web.WebPageActivity;

import oe.m0_2;
import oe.w0_2;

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
    // Ids 0 to 4 select fixed actions, and any other id takes the update-state path.
    switch (actionId) {
      case 0:
        activity.finish();
        return;
      case 1:
        Analytics.Companion.logEvent("about", "fwxy");
        // Without an available network the click does nothing beyond logging the event.
        if (NetUtil.isNetworkAvailable(true)) {
          String url = com.google.android.material.slider.a_2.x(
            "https://www.appvendor.example/aboutme/service_agreement.html");
          Intent intent = new Intent(activity, WebPageActivity.class);
          intent.putExtra("url", url);
          activity.startActivity(intent);
        }
        return;
      case 2:
        Analytics.Companion.logEvent("about", "ystk");
        if (NetUtil.isNetworkAvailable(true)) {
          String url = com.google.android.material.slider.a_2.x(
            "https://www.appvendor.example/aboutme/protocol_privacy.html");
          Intent intent = new Intent(activity, WebPageActivity.class);
          intent.putExtra("url", url);
          activity.startActivity(intent);
        }
        return;
      case 3:
        Analytics.Companion.logEvent("about", "contact_us");
        if (NetUtil.isNetworkAvailable(true)) {
          // Each link of the config chain may be null, and a missing or empty group URL opens
          // nothing.
          String groupUrl = null;
          AppStorage storage = RepositoryProvider.INSTANCE.getStorage();
          if (storage != null) {
            ConfigBean bean = storage.getConfig();
            if (bean != null) {
              ConfigBean.Result result = bean.getResult();
              if (result != null) {
                groupUrl = result.getAboutTgGroupAndroid();
              }
            }
          }
          if (groupUrl != null && groupUrl.length() != 0) {
            TelegramJumper.INSTANCE.jump(activity, groupUrl, activity.launcher, "about_tg");
          }
        }
        return;
      case 4:
        // This branch does not check the network itself.
        Analytics.Companion.logEvent("about", "update");
        activity.updateChecker.checkUpdate(activity);
        return;
      default:
        AboutViewModel viewModel = (AboutViewModel) activity.viewModelLazy.getValue();
        UpdateStateCallback callback = new UpdateStateCallback(activity);
        // The task starts only from state 1. Setting state 2 before launching it means repeated
        // clicks start no second task.
        if (viewModel.state == 1 && NetUtil.isNetworkAvailable(true)) {
          viewModel.state = 2;
          // The callback learns the new state before the task is launched.
          callback.invoke(2);
          com.google.android.material.slider.a_2.D(w0_2.o, m0_2.b, null,
            new CheckUpdateTask(viewModel, callback, null), 2, null);
        }
        return;
    }
  }
}
