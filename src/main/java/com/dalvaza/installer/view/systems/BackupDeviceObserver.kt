/*
 * Observer that hands each non-null device it receives to the backup type fragment, which then
 * fills in its backup type data.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.EnsembleDevice

class BackupDeviceObserver(private val fragment: BackupTypeFragment) : Observer<EnsembleDevice?> {
    override fun onChanged(device: EnsembleDevice?) {
        if (device != null) {
            fragment.updateBackupTypeData(device)
        }
    }
}
