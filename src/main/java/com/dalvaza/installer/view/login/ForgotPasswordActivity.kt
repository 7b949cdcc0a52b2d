/*
 * Hosts ForgotPasswordFragment, reusing an existing instance through
 * Utility.retrieveOrCreateFragment. Whenever it finishes, it reports back to its caller with
 * RESULT_OK and an extra CLEAR_ERROR set to true.
 */
package com.dalvaza.installer.view.login

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.content.Intent
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity

class ForgotPasswordActivity : BaseActivity() {

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_passwrod)
        val forgotPasswordFragment = Utility.retrieveOrCreateFragment(
                this, ForgotPasswordFragment()
        )
        // 2131296636 is the fragment container of this layout
        Utility.addFragment(this, forgotPasswordFragment, 2131296636, R.anim.right_to_left, R.anim.scale_down,
                false, false)
    }

    /**
     * Because finish is overridden, every exit path sets this result, including the toolbar back
     * button.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("CLEAR_ERROR", true)
        setResult(RESULT_OK, intent)
        super.finish()
        // This is called after super.finish so that the exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_down, R.anim.scale_up)
    }
}
