package app.about

import android.view.View
import app.channel.ChannelManager
import app.nettest.ResourceUtil
import co.zalderia.app.R
import co.zalderia.app.about.AboutActivity
import com.google.android.play.core.appupdate.AppUpdateInfo

class AppUpdateInfoHandler(private val activity: AboutActivity) : Function1<AppUpdateInfo?, Unit> {
    override fun invoke(appUpdateInfo: AppUpdateInfo?) {
        // A null info leaves the version text and button as they are.
        if (appUpdateInfo != null) {
            if (appUpdateInfo.updateAvailability() == 2) {
                activity.binding.versionText.setText(appUpdateInfo.availableVersionCode().toString())
                // Channel "2001" always gets View.GONE here, even with an update available (2).
                activity.binding.updateButton.visibility = if (("2001" == ChannelManager.getInstance().channel)) View.GONE else View.VISIBLE
            } else {
                // Any availability other than 2 shows the latest-version text and hides the button.
                activity.binding.versionText.setText(ResourceUtil.getString2(R.string.version_latest_not_update))
                activity.binding.updateButton.visibility = View.GONE
            }
        }
    }

}
