package com.dalvaza.installer.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.view.login.LoginActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The first start shows the walkthrough after the update check, then the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppJobTest() {

    @Test
    fun firstStartWalksThroughToSignIn() {
        val splash = startApp()
        val next = splash.findViewById<View>(R.id.btnNext)
        assertNotNull("walkthrough shown on the first start", next)
        assertTrue("Next can be seen", next.isShown && next.height > 0)
        tap(next)
        assertTrue(prefs.splashScreenCompleted())
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}

/** In a process of its own: the update check's skip flag, once stored, lasts as long as the process. */
@RunWith(RobolectricTestRunner::class)
class StartUpdateJobTest : AppJobTest() {
    /** A store version newer than the running app's is offered at the start; Later goes on to the walkthrough. */
    @Test
    fun newerStoreVersionIsOffered() {
        cloud.putData("/api/v4/app_info", JsonParser.parseString("""{"mobile_apps":{"android":{
            "force_upgrade_version":{"version_code":0,"version_name":"0"},"store_version":{"version_code":2,"version_name":"1.1"}}}}"""))
        val splash = startApp()
        val update = ShadowAlertDialog.getLatestDialog() as AlertDialog?
        assertTrue("update offered", update?.isShowing == true)
        tap(update!!.getButton(DialogInterface.BUTTON_NEGATIVE))
        idle(2000)
        assertNotNull("walkthrough shown after Later", splash.findViewById<View>(R.id.btnNext))
    }
}
