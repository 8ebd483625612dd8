/*
 * Opens WebPageActivity at a given URL from a home-screen view. The two branches differ only in
 * the analytics event they log, "traffic_explain" for code 0 and "explain" for any other code.
 */
package app.accelerator.vpn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.zalderia.app.main.MainActivity;
import co.zalderia.app.web.WebPageActivity;

import analytics.Analytics;
import kotlin.jvm.internal.Intrinsics;

public final class WebLinkClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    /**
     * The page address passed to WebPageActivity under the "url" extra. It is fixed when the
     * listener is created, so a changed link needs a new listener.
     */
    public final String url;

    public WebLinkClickListener(MainActivity mainActivity, String str, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                Activity this$0 = this.activity;
                String url = this.url;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Throws if the URL is null, so no page is opened and no event is logged.
                Intrinsics.checkNotNullParameter(url, "$url");
                Analytics.INSTANCE.logEvent("home", "traffic_explain");
                Intent intent = new Intent(this$0, WebPageActivity.class);
                intent.putExtra("url", url);
                this$0.startActivity(intent);
                return;
            }
            default: {
                Activity this$0 = this.activity;
                String url = this.url;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");
                // Every code other than 0, including negative values, takes this branch.
                Analytics.INSTANCE.logEvent("home", "explain");
                Intent intent = new Intent(this$0, WebPageActivity.class);
                intent.putExtra("url", url);
                this$0.startActivity(intent);
                return;
            }
        }
    }
}
