package com.dalvaza.installer.jobs

import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign in, its error path (SignInJobTest has the right password). */
@RunWith(RobolectricTestRunner::class)
class SignInErrorJobTest : AppJobTest() {

    /** The cloud refuses a wrong password; the sign-in screen says so and stays, signed out. */
    @Test
    fun wrongPasswordIsRefused() {
        val splash = startApp()
        tap(splash.findViewById<View>(R.id.btnNext))
        val login = next(splash, LoginActivity::class.java)
        signIn(login, password = "wrong")
        val error = login.findViewById<TextView>(R.id.tvError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(login.getString(R.string.invalid_user_or_password), error.text.toString())
        assertFalse(prefs.isLoggedIn)
        assertNull(shadowOf(login).peekNextStartedActivity())
    }
}
