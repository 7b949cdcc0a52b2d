package com.dalvaza.installer.jobs

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.firbase.DalvazaMessagingService
import com.dalvaza.installer.view.splash.SplashScreenActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push message with a notification part is shown, and tapping it opens the app's start. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationJobTest : AppJobTest() {

    @Test
    fun pushMessageShowsNotificationThatOpensTheApp() {
        val service = Robolectric.buildService(DalvazaMessagingService::class.java).create().get()
        val payload = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Site 42 needs attention")
            putString("gcm.n.body", "The gateway reported an error.")
        }
        service.onMessageReceived(RemoteMessage(payload))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Site 42 needs attention", shadowOf(notification).contentTitle.toString())
        assertEquals("The gateway reported an error.", shadowOf(notification).contentText.toString())
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, opens.component?.className)
    }
}
