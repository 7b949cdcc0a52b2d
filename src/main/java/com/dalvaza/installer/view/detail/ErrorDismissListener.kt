/*
 * Once an error dialog is confirmed, refreshes the system status screen and then leaves the detail
 * screen by back navigation.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

class ErrorDismissListener(private val owner: TorriliaDetailFragment) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        val systemId = owner.system.systemId
        val activity = owner.activity
        // The refresh runs only under MainActivity, while back navigation runs under any attached
        // activity.
        if (activity is MainActivity) {
            activity.refreshSystemStatusScreen(systemId)
        }
        owner.activity?.onBackPressed()
    }
}
