/*
 * Positive-button handler for an error dialog. When the error has backPressEnabled it sends a back
 * press to the fragment's activity; otherwise it only dismisses the dialog.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ShowErrorPositiveClickListener(
    private val error: Error,
    private val fragment: SystemStatusFragment,
    private val dialog: ErrorDialogFragment
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        if (error.backPressEnabled) {
            fragment.activity?.onBackPressed()
        } else dialog.dismiss()
    }

}
