package com.dalvaza.installer.jobs

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J01: the first start shows the walkthrough after the update check, then the sign-in screen. */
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
