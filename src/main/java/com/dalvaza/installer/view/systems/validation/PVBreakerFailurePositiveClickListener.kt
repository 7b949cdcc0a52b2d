/*
 * Positive-button listener for the error dialog that takes no action when the button is clicked.
 */
package com.dalvaza.installer.view.systems.validation

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class PVBreakerFailurePositiveClickListener : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        // Do nothing
    }

}
