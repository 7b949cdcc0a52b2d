/*
 * Base screen for web-based activities. Back press asks for exit confirmation. A two-button error
 * dialog offers retry through startAuthentication or closes the screen. clearCookies wipes the
 * WebView cookie store.
 */
package com.dalvaza.installer.view.base

import android.webkit.CookieManager
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.custom.ErrorDialogFragment

open class BaseWebActivity : BaseActivity() {

    companion object

    var systemId: Long = 0
    override fun onBackPressed() {
            var msg = getString(R.string.are_you_sure_want_to_exit)
            // super.onBackPressed is never called, so back only closes the screen through the
            // confirmation. Confirming finishes the activity, and cancelling just dismisses the
            // dialog and leaves the user here.
            DialogUtils.displayConfirmation(this, msg, { _, _ ->
                finish()

            }, { di, _ ->
                di.dismiss()
            })
    }

    /**
     * Empty here, so the error dialog's retry button does nothing unless a subclass overrides
     * this.
     */
    open fun startAuthentication(){

    }

    /**
     * Connectivity changes are ignored at this level.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    fun showError(){
        DialogUtils.showErrorDialog(
            getString(R.string.error),
            getString(R.string.could_not_load_service),
            getString(R.string.retry),
            getString(R.string.cancel),
            buttonCount = 2,
            positiveClickListener = object : ErrorDialogFragment.PositiveClickListener{
                override fun onPositiveButtonClicked() {
                   startAuthentication()
                }

            },
            negativeClickListener = object : ErrorDialogFragment.NegativeClickListener{
                override fun onNegativeButtonClicked() {
                    // Cancelling the error closes the whole activity, not just the dialog.
                    finish()
                }

            },
            supportFragmentManager,
            activity = this)
    }

    fun clearCookies() {
        // Removes all stored cookies and writes the change to disk.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
