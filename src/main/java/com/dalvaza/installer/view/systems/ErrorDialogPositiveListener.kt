/*
 * Makes the error dialog's positive button go back from the host fragment's activity, and does
 * nothing when there is no activity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ErrorDialogPositiveListener(private val host: OnViewCreatedLambda12) :
    ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        host.fragment.activity?.onBackPressed()
    }
}
