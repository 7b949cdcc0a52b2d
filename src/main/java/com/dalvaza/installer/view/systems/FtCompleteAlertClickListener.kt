/*
 * Dismisses the completion dialog and, only for an ensemble system, asks the view model to enable
 * ESS updates and refresh the full backup, raising the fragment's matching in-progress flags so
 * later observers know which requests are pending.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.app.AlertDialog
import android.view.View

/********************************************************************************************
 * FtCompleteAlertClickListener- click listener to handle ft complete alert ok button press
 * fragment - LiveStatusFragment
 ********************************************************************************************/
class FtCompleteAlertClickListener(private val fragment: LiveStatusFragment,
                                           private val dialog: AlertDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        fragment.apply {
            if(system != null && system?.isEnsembleSystem(context) == true) {
                viewModel?.enableEssUpdate()
                // The flag is set after the request is sent; LiveStatusObserver clears it once the
                // auto-update result arrives.
                essUpdateRequestInProgress = true

                viewModel?.updateFullBackupForEssUpgrade()
                fullBackupRequestInProgress = true

            }
        }
    }
}
