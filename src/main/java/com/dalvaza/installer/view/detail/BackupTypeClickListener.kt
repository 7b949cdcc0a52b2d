/*
 * On click, opens the backup type selection dialog, filled in from the fragment's current device.
 * When the user changes the choice, the new full-or-partial flag and consumption monitor go to the
 * repository.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.app.Application
import android.view.View
import com.dalvaza.installer.utils.Utility

class BackupTypeClickListener(private val fragment: SolrovoDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Backup type 2 is the full backup type
        val isFullBackupType = fragment.ensembleDevice?.backupType?.let { it == 2 }
        // isFullBackupType is null when no device or backup type is loaded; for example, a
        // backupType of 2 gives true and 1 gives false.
        Utility.showBackupTypeSelectionDialog(
            context = fragment,
            isFullBackupType = isFullBackupType,
            consumptionMonitor = fragment.ensembleDevice?.consumptionMonitor,
            isDisableBackupOptions = false,
            actionHandler = object : Utility.BackupTypeDialogListener {
                override fun onChange(isFullBackup: Boolean, consumptionMonitor: Int) {
                    // Nothing is saved when the fragment has no view model, and the DER argument
                    // is always passed as null from this dialog.
                    fragment.ensembleViewModel?.let { viewModel ->
                        viewModel.repo.updateSolrovoBackupType(viewModel.getApplication<Application>(), isFullBackup, consumptionMonitor, null)
                    }
                }
            })
    }
}
