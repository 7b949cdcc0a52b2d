/*
 * Handles the error dialog's positive button by asking the main activity, when the host is one, to
 * refresh the status screen for this system, then going back.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

class ErrorDialogPositiveListener(private val fragment: AcBatteryDetailFragment) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        val sysId = fragment.system.systemId
        (fragment.activity as? MainActivity)?.refreshSystemStatusScreen(sysId)
        fragment.activity?.onBackPressed()
    }

}
