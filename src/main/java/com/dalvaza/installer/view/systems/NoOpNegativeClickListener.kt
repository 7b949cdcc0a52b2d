/*
 * Negative-button listener for the error dialog whose callback does nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class NoOpNegativeClickListener : ErrorDialogFragment.NegativeClickListener {
    override fun onNegativeButtonClicked() {

    }
}
