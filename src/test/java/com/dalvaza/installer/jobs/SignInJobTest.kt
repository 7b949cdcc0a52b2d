package com.dalvaza.installer.jobs

import com.dalvaza.installer.view.postloginsetup.GeneralSetupActivity
import com.dalvaza.installer.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signing in with the cloud's user stores the session and opens the post-login setup. */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest : AppJobTest() {

    @Test
    fun signInOpensPostLoginSetup() {
        val splash = startApp()
        tap(splash.findViewById<android.view.View>(com.dalvaza.installer.R.id.btnNext))
        val login = next(splash, LoginActivity::class.java)
        signIn(login)
        assertTrue(prefs.isLoggedIn)
        assertEquals(GeneralSetupActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
    }
}
