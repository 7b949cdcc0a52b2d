/*
 * Save button handler that reads the two backup type radio groups, turns them into a full or
 * partial flag and a consumption monitor, and asks the view model's repository to save them. If a
 * required choice is missing, it shows a toast instead and saves nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import timber.log.Timber


private val Fragment.llBackupType: View get() = requireView().findViewById(R.id.llBackupType)
private val View.rgBackupType: RadioGroup get() = findViewById(R.id.rgBackupType)
private val View.rgPartialHomeBackupContainer: RadioGroup get() = findViewById(R.id.rgPartialHomeBackupContainer)

class SaveBackupTypeListener(private val fragment: BackupTypeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        var selectedBackupTypeConfig = false
        var selectedConsumptionMonitor: EnsembleDeviceRequest.ConsumptionMonitor
        // A checked id of -1 means no backup type is chosen, which leads to the select backup type
        // error in the else branch.
        if (fragment.llBackupType.rgBackupType.checkedRadioButtonId > -1) {
            selectedBackupTypeConfig =
                fragment.llBackupType.rgBackupType.checkedRadioButtonId == R.id.rbFull
            val noSelectedBackupGroup =
                fragment.llBackupType.rgPartialHomeBackupContainer.checkedRadioButtonId == -1
            // A full backup needs no consumption monitor, so NONE is sent whatever the partial
            // group holds.
            if (selectedBackupTypeConfig) {
                selectedConsumptionMonitor = EnsembleDeviceRequest.ConsumptionMonitor.NONE
            } else {
                // Any partial sub choice other than the main service panel maps to the backup sub
                // panel, including no choice at all; that case is rejected by the check below.
                selectedConsumptionMonitor =
                    if (fragment.llBackupType.rgPartialHomeBackupContainer.checkedRadioButtonId == R.id.rbMainServicePanel) {
                        EnsembleDeviceRequest.ConsumptionMonitor.MAIN_SERVICE_PANEL
                    } else {
                        EnsembleDeviceRequest.ConsumptionMonitor.BACKUP_SUB_PANEL
                    }
            }

            // For example, with rbPartial checked and the panel group at -1, the user sees the
            // consumption monitor error and nothing is saved.
            if (noSelectedBackupGroup && !selectedBackupTypeConfig) {
                showError(fragment.context, fragment.getString(R.string.please_select_consumption_ct_monitor))
            } else {
                Timber.i(fragment.javaClass.simpleName, "Backup Type Configuration Saved")
                // If the fragment has no view model, nothing is saved and no message appears.
                fragment.viewModel?.apply {
                    repo.updateSolrovoBackupType(
                        getApplication<Application>(),
                        selectedBackupTypeConfig,
                        selectedConsumptionMonitor.ordinal,
                        null
                    )
                }
            }
        } else {
            showError(fragment.context, fragment.getString(R.string.select_backup_type))
        }
    }

    /**
     * Shows an error message in a Toast.
     *
     * @param context Context? The context to show the Toast with; nothing is shown when null.
     * @param message String The error message to show.
     */
    private fun showError(context: Context?, message: String) {
        // A null context, an empty message and any error thrown while building the toast all end
        // with no toast and no exception for the caller.
        if (context != null) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(
                        context, message, Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }
}
