/*
 * Turns incoming push messages that carry a notification part into local notifications that open
 * the splash screen when tapped. onMessageReceived passes the title and body to sendNotification.
 * sendNotification builds a pending intent and a notification on the configured channel, registers
 * that channel on Android O and later, and then posts the notification. Messages without a
 * notification part produce nothing.
 */
package com.dalvaza.installer.firbase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.view.splash.SplashScreenActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

class DalvazaMessagingService : FirebaseMessagingService() {

    private fun sendNotification(title: String?, messageBody: String?) {

        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Below Android S the intent is updated in place with FLAG_UPDATE_CURRENT. From S on,
        // FLAG_IMMUTABLE is used because that platform requires an explicit mutability flag.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                this, 0, intent,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_IMMUTABLE
            )

        val channelId = getString(R.string.dalvaza_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_itk_logo_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O on. Creating a channel with an ID that already exists
        // keeps a single channel, so repeating this for every message does not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationManager.createNotificationChannel(channel)
        }

        // The ID comes from uptime in milliseconds, so successive notifications get different IDs
        // and stack rather than replace each other. toInt keeps only the low 32 bits of the Long.
        notificationManager.notify(
            SystemClock.uptimeMillis().toInt() /* ID of notification */,
            notificationBuilder.build()
        )

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.i("Received Notification")
        //Firebase messages come with payload
        remoteMessage.notification?.let { notification ->
            sendNotification(notification.title, notification.body)
        }
    }
}
