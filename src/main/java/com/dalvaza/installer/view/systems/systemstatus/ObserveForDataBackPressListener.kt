/*
 * Error-dialog positive-button handler that sends a back press to the fragment's activity, and
 * does nothing when the fragment has no activity.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ObserveForDataBackPressListener(private val fragment: SystemStatusFragment) :
    ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        fragment.activity?.onBackPressed()
    }

}
