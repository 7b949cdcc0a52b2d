/*
 * Handles the cellular alert dialog's button by matching its label against string resources. A
 * continue or "got it" label dismisses the dialog and runs validation. A try-again label dismisses
 * it, shows a verifying dialog and reruns the communications check. Any other label does nothing.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.view.View
import android.widget.Button
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

class VerifyConnectivityClickListener(private val appContext: Context?,
                                      private val fragment: EnvoyBaseFragment,
                                      private val performValidationCallback: () -> Unit,
                                      private val verifyCommunicationsCallback: () -> Unit) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // The clicked view must be a Button; any other view throws ClassCastException.
        val txt =  (view as Button).text
        // With a null context every resource lookup is null, so neither branch matches.
        val isTxtMatch = txt == appContext?.getString(R.string._continue) ||
                txt == appContext?.getString(R.string.ok_got_it)
        if (isTxtMatch) {
            fragment.cellularAlertDialog?.dismiss()
            performValidationCallback()
        } else if (txt == appContext?.getString(R.string.try_again)) {
            fragment.cellularAlertDialog?.dismiss()
            DialogUtils.showDialog(fragment.activity,
                true,
                appContext?.getString(R.string.verifying))
            verifyCommunicationsCallback()
        }
    }
}
