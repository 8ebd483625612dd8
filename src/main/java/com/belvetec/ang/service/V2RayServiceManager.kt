package com.belvetec.ang.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.core.ServiceUtils
import co.zalderia.app.R
import com.belvetec.ang.dto.ServerConfig
import ext.formatFlow
import libv2ray.V2RayPoint
import traffic.TrafficQuota
import java.lang.ref.SoftReference

/**
 * Starts and stops the VPN service and holds what the running service shares with the rest of its
 * process: the service itself, the config it runs and the V2Ray core. Also shows the VPN
 * notification with the remaining traffic.
 */
object V2RayServiceManager {
    internal const val NOTIFICATION_ID = 1
    private const val CHANNEL_ID = "vpn_service"

    /** Set by the running service, null when none runs in this process. */
    var serviceControl: SoftReference<ServiceControl>? = null

    /** The server config the running service was started with. */
    var currentConfig: ServerConfig? = null

    val v2rayPoint: V2RayPoint = V2RayPoint()

    /** Starts the VPN service on the selected server (MAIN "SELECTED_SERVER"). */
    fun startV2Ray(context: Context) {
        val intent = Intent(context.applicationContext, MetaV2RayVpnService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /** Asks the running service, in whichever process it runs, to stop (service message 4). */
    fun stopV2Ray(context: Context) {
        ServiceUtils.sendServiceMessage(context, 4, "")
    }

    /**
     * Shows or updates the VPN notification while the service runs, with the remaining traffic
     * when withTraffic is set; once the service is gone it removes the notification.
     */
    fun showNotification(context: Context?, withTraffic: Boolean) {
        val ctx = context ?: return
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (serviceControl?.get() == null && !ServiceUtils.isServiceRunning()) {
            manager.cancel(NOTIFICATION_ID)
            return
        }
        manager.notify(NOTIFICATION_ID, buildNotification(ctx, withTraffic))
    }

    fun showNotification(service: Service?) {
        showNotification(service, true)
    }

    fun buildNotification(context: Context, withTraffic: Boolean): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_app_icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setOngoing(true)
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        if (withTraffic) {
            val remaining = formatFlow(TrafficQuota.getRemainingFlow())
            builder.setContentText(context.getString(R.string.account_remaining, remaining))
        }
        return builder.build()
    }
}
