/*
 * Positive-button handler that only performs back navigation; with a null activity it does
 * nothing.
 */
package com.dalvaza.installer.utils

import android.app.Activity
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class RequestAccessSuccessPositiveListener(
    private val activity: Activity?
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        activity?.onBackPressed()
    }
}
