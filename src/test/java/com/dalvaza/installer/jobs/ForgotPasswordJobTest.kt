package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import com.dalvaza.installer.R
import com.dalvaza.installer.view.forgotpassword.ForgotPasswordActivity
import com.dalvaza.installer.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Forgot password, from the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordJobTest : AppJobTest() {

    /** The reset request reaches the cloud for the typed email and the screen says the email is on its way. */
    @Test
    fun forgotPassword() {
        val splash = startApp()
        tap(splash.findViewById<View>(R.id.btnNext))
        val login = next(splash, LoginActivity::class.java)
        tap(login.findViewById<View>(R.id.tvForgotPassword))
        val forgot = next(login, ForgotPasswordActivity::class.java)
        type(forgot.findViewById<EditText>(R.id.etEmail), EMAIL)
        tap(forgot.findViewById<View>(R.id.btnSubmit))
        idle(2000)
        assertEquals(listOf(EMAIL), cloud.passwordResets())
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.clEmailSent).visibility)
        assertFalse("the form is hidden", forgot.findViewById<View>(R.id.btnSubmit).isShown)
    }
}
