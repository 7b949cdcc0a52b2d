/*
 * Positive-button handler for the error dialog. It dismisses the dialog, then performs back
 * navigation on the activity if one is present.
 */
package com.dalvaza.installer.utils

import android.app.Activity
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class RequestAccessErrorPositiveListener(
    private val dialog: ErrorDialogFragment, private val activity: Activity?
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        dialog.dismiss()
        activity?.onBackPressed()
    }
}
