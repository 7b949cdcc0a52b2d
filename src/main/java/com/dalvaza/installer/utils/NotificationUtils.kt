/*
 * Sets up silent notification channels and configures builders for ongoing notifications that do
 * not alert repeatedly. The companion holds the notification ids and channel ids for sync and PLS
 * scan notifications. A channel must be created under an id before a notification posted on that
 * id can appear on API 26 and above.
 */
package com.dalvaza.installer.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

import com.dalvaza.installer.R

class NotificationUtils {
    companion object {
        val SYNC_NOTIFICATION_ID = 1
        val PLS_SCAN_NOTIFICATION = 2

        val SYNC_CHANNEL_ID = "SYNC_CHANNEL"
        val PLS_CHANNEL_ID = "0"

        /**
         * Does nothing below API 26, where channels do not exist; the channel has high importance
         * but no sound, vibration, lights or badge, and it is hidden on the lock screen.
         */
        fun createNotificationChannel(context: Context, @StringRes name: Int, id: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val serviceChannel = NotificationChannel(
                        id,
                        context.getString(name),
                        NotificationManager.IMPORTANCE_HIGH)
                    .apply {
                        setSound(null, null)
                        enableVibration(false)
                        enableLights(false)
                        setShowBadge(false)
                        lockscreenVisibility = NotificationCompat.VISIBILITY_SECRET //hides the notifications on the lockscreen
                        setBypassDnd(true) //bypass the do not disturb setting
                    }
                val manager = context.getSystemService(NotificationManager::class.java)
                manager.createNotificationChannel(serviceChannel)
            }
        }

        /**
         * Returns the builder it was given, marked ongoing so the user cannot swipe it away, and
         * set to alert only once, so later updates with new titles stay quiet.
         */
        fun updateNotificationBuilder(builder: NotificationCompat.Builder, title: String): NotificationCompat.Builder {
            return builder
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setVibrate(null)
                .setSound(null)
                .setOngoing(true)
                .setLocalOnly(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
        }
    }
}
