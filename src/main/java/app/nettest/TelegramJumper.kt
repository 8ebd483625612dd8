/*
 * Opens a Telegram link from an activity, but only inside the callback passed to
 * TemporaryConnectManager.connect. When TelegramClients reports a preferred client as available,
 * the intent is pinned to the first such package. Otherwise any activity that resolves the URL may
 * handle it.
 */
package app.nettest

import android.content.Intent
import android.net.Uri
import app.accelerator.vpn.VpnPermissionHelper
import app.dialog.TemporaryConnectManager
import co.zalderia.app.BaseFragmentActivity
import app.store.TelegramClients
import logging.Logger2
import logholder.LogHolder
import logsink.LogSink

object TelegramJumper {
    private val log = Logger2.create(TelegramJumper::class.java.name)

    fun jumpToTelegram(
        originActivity: BaseFragmentActivity?,
        tgUrl: String?,
        dialogFragment: VpnPermissionHelper? = null,
        fromTag: String? = null
    ) {
        // A null activity or a null or empty URL is written straight to the LogSink from
        // LogHolder's config, and nothing else happens.
        if (originActivity == null || tgUrl.isNullOrEmpty()) {
            (LogHolder.logConfig.p as LogSink).write(log.tag, "jumpToTg() activity is null.")
            return
        }
        log.info("jumpToTg() tgUrl=$tgUrl")

        // The intent is built and launched only inside the callback passed to connect.
        TemporaryConnectManager.connect(originActivity, dialogFragment, fromTag ?: "") {
            val uri = Uri.parse(tgUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            //有可用的客户端时，指定第一个可用的包名
            if (TelegramClients.getPreferredPackages().any { TelegramClients.isAvailable(it) }) {
                intent.setPackage(
                    TelegramClients.getPreferredPackages().firstOrNull { TelegramClients.isAvailable(it) } ?: ""
                )
            }
            // Without a resolving activity the jump is skipped silently. startActivity failures
            // are only logged.
            if (intent.resolveActivity(originActivity.packageManager) != null) {
                try {
                    originActivity.startActivity(intent)
                }catch (e: Exception) {
                    log.error("jumpToTg() e=${e.localizedMessage}")
                }
            }
        }
    }

    /** The jumper's logger, also used by the web page for its own browser jumps. */
    val logger: Logger2
        get() = log
}
