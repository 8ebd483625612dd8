/*
 * Checks whether the VPN service is running by scanning ActivityManager's running-service list,
 * and sends in-app broadcasts carrying an int key, an optional string and an optional Bundle. Two
 * fixed actions separate messages meant for the service from those meant for activities.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvetec.ang.AngApplication

object ServiceUtils {
    fun isServiceRunning(): Boolean {
        val manager = AngApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for every running service, and a match is a substring test on the
        // class name.
        val runningServices = manager.getRunningServices(Integer.MAX_VALUE)
        if (runningServices.isNotEmpty()) {
            for (service in runningServices) {
                if (service.service.className.contains("com.belvetec.ang.service.MetaV2RayVpnService")) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * A null context returns silently, setPackage limits delivery to this app's own package, and
     * any exception is printed rather than thrown.
     */
    fun sendBroadcast(context: Context?, action: String, key: Int, content: String?, data: Bundle?) {
        context ?: return
        try {
            val intent = Intent().apply {
                this.action = action
                this.setPackage(context.applicationContext.packageName)
                putExtra("key", key)
                putExtra("content", content)
                // The "bundle" extra is added only when data is non-null.
                data?.let { putExtra("bundle", it) }
            }
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendServiceMessage(context: Context?, key: Int, content: String?) {
        this.sendBroadcast(context, "com.belvetec.ang.action.service", key, content, null)
    }

    fun sendActivityMessage(context: Context?, key: Int, content: String?) {
        this.sendBroadcast(context, "com.belvetec.ang.action.activity", key, content, null)
    }

}
