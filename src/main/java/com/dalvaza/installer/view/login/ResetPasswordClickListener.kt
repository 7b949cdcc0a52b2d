/*
 * Retry action for the network-error snackbar. It re-sends the reset request with the current text
 * of the email field, and does nothing while loginViewModel is null.
 */
package com.dalvaza.installer.view.login

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.dalvaza.installer.R

class ResetPasswordClickListener(private val fragment: ForgotPasswordFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.loginViewModel?.resetPassword(fragment.requireView()
                .findViewById<AppCompatEditText>(R.id.etEmail)
                .text.toString())
    }
}
