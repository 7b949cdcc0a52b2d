/*
 * Applies a backup-type choice from a dialog. It writes the converted type and the consumption
 * monitor value to the fragment's system and to the shared site, copies them into the fragment's
 * fields, saves the system through the view model, and then reruns the fragment's check.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

class BackupTypeChangeListener(private val fragment: AddDeviceSerialNumbersFragment) : Utility.BackupTypeDialogListener {

    override fun onChange(isFullBackUp: Boolean, consumptionMonitor: Int) {
        Timber.i("on Backup Type changed: isFullBackup: $isFullBackUp, consumptionMonitor: $consumptionMonitor")
        fragment.system?.backupType = fragment.getBackupType(isFullBackUp)
        fragment.system?.partialBackupType = consumptionMonitor
        SiteDataManager.getInstance().site?.backupType = fragment.getBackupType(isFullBackUp)
        SiteDataManager.getInstance().site?.partialBackupType = consumptionMonitor
        fragment.isFullBackUp = isFullBackUp
        fragment.consumptionMonitor = consumptionMonitor
        // If the system is null, nothing is saved; only the site and the fragment's fields change.
        fragment.system?.let { fragment.viewModel.updateSystemData(it) }
        // This runs last so the check sees the new values.
        fragment.checkIfExists()
    }
}
