package app.update

import android.net.Uri
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.repository.entities.http.VersionUpdateInfoBean
import java.io.File

/**
 * One self-update as the panels show it: the version found, where its APK is saved, and the error
 * text of the error panel.
 */
class UpdateState(val view: UpgradeView) {
    /** The version to update to, set once the version info has been fetched. */
    var info: VersionUpdateInfoBean.VersionInfo? = null

    /** The error panel's text. */
    var message: String = ""

    /** A forced update (the installed version is listed in updateForce) offers no cancel. */
    val isForceUpdate: Boolean
        get() = info?.forceUpdate == 2

    fun versionInfo(): VersionUpdateInfoBean.VersionInfo =
        info ?: throw IllegalStateException("no version info")

    fun saveDir(): File = File(AcceleratorApplication.instance.cacheDir, "update")

    /** The APK's file name: the last segment of its URL. */
    fun fileName(): String =
        Uri.parse(versionInfo().updateUrl).lastPathSegment?.takeIf { it.isNotEmpty() } ?: "update.apk"

    /** The release notes in the app's language, else the first ones given. */
    fun describe(info: VersionUpdateInfoBean.VersionInfo): String {
        val notes = info.updateDescMap ?: return ""
        val language = AcceleratorApplication.instance.resources.configuration.locale.language
        return notes[language] ?: notes.values.firstOrNull() ?: ""
    }

    /** Shows the error panel with this text. */
    fun showError(message: String) {
        this.message = message
        view.onError(this)
    }
}
