/*
 * Applies the choice from the backup-type dialog to both the fragment's system and the shared site
 * in SiteDataManager. It stores FULL or PARTIAL and the consumption monitor value, and copies both
 * onto the fragment. If the allowIQ8PVSupport gate is on and the system is IQ8 PV, it opens a DER
 * mapping dialog and leaves what follows to ShowDerMappingDialogListener. Otherwise it publishes
 * the system to the repository's systemData and calls checkIfExists.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import com.dalvaza.installer.model.data.EnsembleDeviceRequest.BatteryBackupType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.DerMappingDialog

internal class BackupTypeListener(private val outer: AddDeviceSerialNumbersOnActivityCreated7) :
    Utility.BackupTypeDialogListener {
    override fun onChange(
        isFullBackUp: Boolean,
        consumptionMonitor: Int
    ) {
        outer.outer.system?.apply {
            backupType = if (isFullBackUp) BatteryBackupType.FULL.value
            else BatteryBackupType.PARTIAL.value
        }
        outer.outer.system?.apply {
            partialBackupType = consumptionMonitor
        }

        SiteDataManager.getInstance().site?.apply {
            backupType = if (isFullBackUp) BatteryBackupType.FULL.value
            else BatteryBackupType.PARTIAL.value
        }

        SiteDataManager.getInstance().site?.apply {
            partialBackupType = consumptionMonitor
        }

        outer.outer.isFullBackUp = isFullBackUp
        outer.outer.consumptionMonitor = consumptionMonitor

        val currentSystem = outer.outer.system

        // A null system counts as not IQ8 PV, so it takes the else branch, where the systemData
        // update is skipped but checkIfExists still runs.
        val isIQ8PVSystem = currentSystem?.isIQ8PVSystem == true
        val preferenceManager = PreferencesManager.getInstance(outer.outer.context)
        val featureToggleOutput =
            preferenceManager?.abGatedFeatures?.output
        // A missing preferences manager, gate set or flag leaves DER mapping off.
        val enableDERMapping = featureToggleOutput?.allowIQ8PVSupport ?: false
        if (enableDERMapping && isIQ8PVSystem) {
            val enchargeCount: Int? = outer.outer.system?.expectedEnchargeCount

            val derMappingDialog = DerMappingDialog()
            val args = Bundle()
            // Both DER slots start as the text None.
            args.putString("der1", "None")
            args.putString("der2", "None")

            // enchargeCount is added only when the system has one; otherwise the key is absent
            // from the arguments.
            enchargeCount?.let {
                args.putInt("enchargeCount", it)
            }

            derMappingDialog.arguments = args
            derMappingDialog.derMappingSaveListener =
                ShowDerMappingDialogListener(outer.outer, derMappingDialog)
            // The dialog is shown in the fragment's child fragment manager with an empty tag.
            derMappingDialog.show(outer.outer.childFragmentManager, "")
        } else {
            currentSystem?.let { system ->
                outer.outer.viewModel.repo.systemData.value = system
            }
            outer.outer.checkIfExists()
        }
    }
}
