/*
 * Hosts ForgotPasswordFragment in its container and controls how the screen closes. Every finish,
 * including those started by the fragment, returns RESULT_OK with CLEAR_ERROR set to true.
 */
package com.dalvaza.installer.view.forgotpassword

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState

class ForgotPasswordActivity : BaseActivity() {
    private val CLEAR_ERROR = "CLEAR_ERROR"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_passwrod)
        Utility.addFragment(
            this,
            Utility.retrieveOrCreateFragment(this, ForgotPasswordFragment()),
            R.id.flForgotPassword,
            R.anim.right_to_left,
            R.anim.scale_down,
            false,
            false
        )
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    /**
     * A result set earlier, such as the fragment's RESULT_FIRST_USER, is replaced here because
     * this setResult runs last.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra(CLEAR_ERROR, true)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
        // This call comes after super.finish so the slide-down exit animation applies to this
        // closing.
        overridePendingTransition(R.anim.slide_down, R.anim.scale_up)
    }
}
