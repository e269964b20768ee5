/*
 * Runs as a started foreground service with an ongoing, low-importance notification. start goes
 * through ContextCompat.startForegroundService, so onCreate has to call startForeground promptly,
 * which it does with the notification built here. stop ends the service, and onDestroy removes the
 * notification. START_STICKY asks the system to restart the service if it is killed.
 */
package com.torsavio.module.business.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.torsavio.module.business.R

/**
 * Keeps the process in the foreground while the home screen lives, so location reporting and the
 * push link go on in the background. Its notification opens the app.
 */
class ForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, buildNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }

    private fun buildNotification() = NotificationCompat.Builder(this, CHANNEL_ID).run {
        // Notification channels exist only from API 26 on; creating a channel whose id already
        // exists does not add a second one, so this can run on every create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.str_foreground_channel), NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        // If the package has no launch intent, the notification simply has no tap action.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            setContentIntent(PendingIntent.getActivity(this@ForegroundService, 0, it, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        // Falls back to a system icon when the app reports no icon, because a notification needs a
        // valid small icon to be posted.
        setSmallIcon(applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
        setContentTitle(getString(R.string.app_name))
        setContentText(getString(R.string.str_foreground_running))
        setOngoing(true)
        build()
    }

    companion object {
        private const val CHANNEL_ID = "driver_foreground"
        private const val NOTIFICATION_ID = 0x1001

        @JvmStatic
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, ForegroundService::class.java))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, ForegroundService::class.java))
        }
    }
}
