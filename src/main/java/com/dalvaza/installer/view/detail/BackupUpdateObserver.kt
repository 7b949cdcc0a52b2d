package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.app.Application
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.DERDetails
import com.dalvaza.installer.viewmodel.EnsembleViewModel

class BackupUpdateObserver<T>(private val model: EnsembleViewModel, private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        (t as DERDetails?)?.let { derDetails ->
            fragment.updateDERMappingUi(derDetails.der)
            // Backup type 2 is the full backup type
            val isFullBackup = fragment.ensembleDevice?.backupType?.let { it == 2 }
            // The consumptionMonitor is null if the device or its monitor is not loaded yet.
            val consumptionMonitor = fragment.ensembleDevice?.consumptionMonitor
            // The backup type is saved again with the new DER only when it and the consumption
            // monitor are known; the UI has already been updated either way.
            isFullBackup?.let { isFullBackupValue ->
                if (consumptionMonitor != null)
                    model.repo.updateSolrovoBackupType(model.getApplication<Application>(), isFullBackupValue, consumptionMonitor, derDetails.der)
            }
        }
    }
}
