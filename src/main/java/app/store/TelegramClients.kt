package app.store

import android.content.pm.PackageManager
import com.belvetec.ang.AngApplication

/**
 * The Telegram clients a Telegram link is handed to, most preferred first, and whether one is
 * installed.
 */
object TelegramClients {
    fun getPreferredPackages(): List<String> =
        listOf("org.telegram.messenger", "org.telegram.messenger.web", "org.thunderdog.challegram")

    fun isAvailable(packageName: String): Boolean = try {
        AngApplication.getAppContext().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
