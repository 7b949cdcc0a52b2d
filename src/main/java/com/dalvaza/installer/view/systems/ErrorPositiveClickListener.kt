/*
 * Answers the error dialog's positive button by sending a back press to the fragment's host
 * activity, if one is attached.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ErrorPositiveClickListener(private val fragment: SystemStatusFragment) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        fragment.activity?.onBackPressed()
    }
}
