/*
 * Forwards the backup type chosen in a dialog to the detail fragment's view model.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo

import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.daltenor.EnsembleViewModel

class SolrovoDetailBackupTypeListener(private val fragment: SolrovoDetailFragment) :
        Utility.BackupTypeDialogListener {

    override fun onChange(isFullBackUp: Boolean, consumptionMonitor: Int) {
        // If the view model is null, the change is dropped.
        val model: EnsembleViewModel? = fragment.ensembleViewModel
        model?.updateBackupType(isFullBackUp, consumptionMonitor)
    }
}
