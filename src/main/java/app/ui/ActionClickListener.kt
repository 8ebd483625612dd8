/*
 * Routes clicks from four screens through one View.OnClickListener. Each secondary constructor
 * fixes an integer kind and stores its caller as owner and its argument as payload, and onClick
 * switches on kind to cast them back. Kind 0 changes the app language and restarts MainActivity,
 * kind 1 opens a link and hides the home notification, kind 2 selects a server country, and any
 * other kind launches another installed app. The private primary constructor keeps each kind
 * paired with its types, so the casts in onClick hold.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import analytics.Analytics
import anim.ViewAnimatorListener
import app.accelerator.vpn.ServerSelectAdapter
import app.nettest.applyLocale
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.main.MainActivity
import co.zalderia.app.repository.entities.http.NetServerListBean
import co.zalderia.app.startapp.StartAppActivity
import co.zalderia.app.util.Language
import co.zalderia.app.web.WebPageActivity
import com.belvetec.ang.dto.AppInfo
import kotlin.jvm.internal.Ref

// One listener type for several screens; kind picks the action, owner and payload carry its inputs.
class ActionClickListener private constructor(
    val kind: Int,
    val owner: Any,
    val payload: Any
) : View.OnClickListener {

    /**
     * Kind 3 falls into the else branch, which also casts owner to StartAppActivity, so any other
     * BaseFragmentActivity passed here throws ClassCastException on click.
     */
    constructor(activity: BaseFragmentActivity, appInfo: AppInfo) : this(3, activity, appInfo)

    constructor(activity: MainActivity, pendingDialogLink: String) : this(1, activity, pendingDialogLink)

    constructor(holder: LanguageAdapter.LanguageViewHolder, language: Language) : this(0, holder, language)

    constructor(serverSelectAdapter: ServerSelectAdapter, serverConfig: NetServerListBean.Entry.ServerNode) :
        this(2, serverSelectAdapter, serverConfig)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val holder = owner as LanguageAdapter.LanguageViewHolder
                val language = payload as Language
                val adapter = holder.adapter
                // Clicking the language already selected does nothing, so no event is logged and
                // no restart happens.
                if (adapter.language != language) {
                    adapter.language = language
                    val activity = adapter.activity
                    val languageCode = language.intVal
                    val languageShort = language.short
                    Analytics.logEvent("set", languageShort)
                    // With no configStore value the code is not persisted, yet the locale is still
                    // reapplied and the activity restarted.
                    AppCache.configStore.value?.encode("language", languageCode)
                    activity.resources.applyLocale()
                    // Locale is reapplied to both the activity's and the application's resources
                    // before the restart, since they are separate Resources objects.
                    AcceleratorApplication.instance.resources.applyLocale()
                    Intent(activity, MainActivity::class.java).also {
                        it.putExtra("from", 2)
                        // CLEAR_TOP finishes any activities above an existing MainActivity in the
                        // task instead of stacking a new one on top.
                        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        activity.startActivity(it)
                    }
                }
            }
            1 -> {
                val activity = owner as MainActivity
                val pendingDialogLink = payload as String

                Intent(activity, WebPageActivity::class.java).run {
                    putExtra("url", pendingDialogLink)
                    activity.startActivity(this)
                }

                // After the web page is launched, the notification layout shrinks to 70% and fades
                // to transparent over 200 ms on an accelerating curve; the view is handed to
                // ViewAnimatorListener.
                activity.mBinding.clHomeNotificationLayout.apply {
                    animate()
                        .scaleX(0.7f)
                        .scaleY(0.7f)
                        .alpha(0f)
                        .setInterpolator(AccelerateInterpolator())
                        .setListener(ViewAnimatorListener(this))
                        .setDuration(200)
                        .start()
                }
            }
            2 -> {
                val serverSelectAdapter = owner as ServerSelectAdapter
                val serverConfig = payload as NetServerListBean.Entry.ServerNode
                // Only the node's displayName reaches the adapter; no other field of the node is
                // passed on.
                serverSelectAdapter.selectCountry(serverConfig.displayName)
            }
            else -> {
                val activity = owner as BaseFragmentActivity
                val appInfo = payload as AppInfo
                activity as StartAppActivity
                val appName = appInfo.appName
                Analytics.logEventParams("cont", "into", hashMapOf("name" to appName))
                val packageName = appInfo.packageName
                try {
                    // getLaunchIntentForPackage gives null when no launch activity is found for
                    // the package; any exception from starting it is printed rather than crashing
                    // the click.
                    activity.startActivity(activity.packageManager.getLaunchIntentForPackage(packageName))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
