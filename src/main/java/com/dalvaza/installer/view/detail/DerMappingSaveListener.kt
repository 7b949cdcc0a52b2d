/*
 * Handles the save action of the DER mapping dialog. It turns the two chosen labels into a DER
 * through Constants.derMapping, then sends that DER one of two ways. With a local Envoy connection
 * it goes straight to the Envoy; otherwise it goes with the device's backup type settings. The
 * dialog is then closed.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.model.data.envoy.DER
import com.dalvaza.installer.model.data.envoy.DERDetails
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.DerMappingDialog

class DerMappingSaveListener(private val fragment: SolrovoDetailFragment, private val dialog: DerMappingDialog) : Utility.DERMappingDialogListener {
    override fun onSave(der1: String, der2: String) {
        // der is null unless both labels are keys in derMapping.
        val der = Constants.derMapping[der1]?.let { pDer ->
            Constants.derMapping[der2]?.let { sDer ->
                DER(pDer, sDer)
            }
        }

        val isLocalEnvoyConnected = fragment.ensembleViewModel?.isPhoneEnvoyConnected?.value
        // A null or false connection value takes the backup type path; on the local path an
        // unmapped pair sends nothing.
        if (isLocalEnvoyConnected == true) {
            if (der != null) {
                fragment.ensembleViewModel?.repo?.updateSolrovoDERDetailsToEnvoy(
                    fragment.ensembleViewModel!!.getApplication(),
                    DERDetails(der)
                )
            }
        } else {
            // Backup type 2 is the full backup type
            val isFullBackup = fragment.ensembleDevice?.backupType?.let { it == 2 }
            // This throws when no device or consumption monitor is loaded, and isFullBackup!!
            // below throws when the backup type is missing; either way dismiss is not reached.
            val consumptionMonitor = fragment.ensembleDevice?.consumptionMonitor ?: throw NullPointerException()
            fragment.ensembleViewModel?.repo?.updateSolrovoBackupType(fragment.ensembleViewModel!!.getApplication(), isFullBackup!!, consumptionMonitor, der)
        }

        dialog.dismiss()
    }
}
