/*
 * Handles the advanced auto scan dialog closing for the Envoy details fragment. For every status,
 * it first marks the dialog hidden and notifies the PLS status listener, then branches on how the
 * dialog closed. A finished scan merges the returned system into the local one, shows a success
 * notice and records AUTOSCAN with the time left. A minimised dialog only moves the status to auto
 * scan, while a cancelled one shows an incomplete notice and records the same status. Any other
 * status shows an error dialog, but only if an error text came back.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.DialogInterface

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.custom.AdvancedAutoScanDialog
import com.dalvaza.installer.view.custom.ErrorDialogFragment

import timber.log.Timber

internal class PLSInitDialogDismissListener(private val fragment: EnvoyDetailsFragment) : AdvancedAutoScanDialog.OnDialogDismissListener {
    override fun onDialogDismiss(
        enSystem: EnSystem?,
        error: String?,
        status: AdvancedAutoScanDialog.DialogStatus,
        timeLeft: String?,
    ) {
        // trimIndent removes the shared leading whitespace, so the three log lines start flush.
        Timber.i(
            """
                        PLC Scan dialog dismiss
                        status: $status
                        timeLeft: $timeLeft
                    """.trimIndent(),
        )

        // These are set before branching, so they apply even to a failure that has no error text.
        fragment.dialogHidden = true
        fragment.updatePLSStatusListener(true)
        when (status) {
            AdvancedAutoScanDialog.DialogStatus.DIALOG_ACTIVE -> {
                // enSystem may be null here and is passed on as-is, together with fragment.system.
                fragment.viewModel.mergePlcScanSystemWithLocal(fragment.system, enSystem)
                DialogUtils.showCenteredDialog(
                    fragment.activity,
                    fragment.getString(R.string.powerline_scan_completed_successfully),
                    DialogInterface.OnClickListener { dialog, which ->
                        dismissDialog(dialog, which)
                    },
                    null,
                    null,
                    fragment.getString(R.string.ok),
                    null,
                    true,
                )
                // The completed and cancelled cases both record DeviceType.AUTOSCAN with the same
                // timeLeft; only the notice text differs.
                fragment.updatePlcScanStatus(DeviceType.AUTOSCAN, timeLeft)
            }

            AdvancedAutoScanDialog.DialogStatus.DIALOG_MINIMISED -> {
                // No notice is shown in this case; only the status changes, using the remaining
                // time.
                fragment.updatePLSStatusToAutoScan(timeLeft)
            }

            AdvancedAutoScanDialog.DialogStatus.DIALOG_CANCELLED -> {
                DialogUtils.showCenteredDialog(
                    fragment.activity,
                    fragment.getString(R.string.powerline_scan_is_incomplete),
                    DialogInterface.OnClickListener { dialog, which ->
                        dismissDialogOnClick(dialog, which)
                    },
                    null,
                    null,
                    fragment.getString(R.string.ok),
                    null,
                    true,
                )

                fragment.updatePlcScanStatus(DeviceType.AUTOSCAN, timeLeft)
            }

            else -> {
                // With a null error, a failure status shows nothing beyond the listener update
                // above.
                if (error != null) {
                    ErrorDialogFragment()
                        .apply {
                            mTitle = fragment.getString(R.string.scan_failed)
                            mDescription = error
                            // isCancelable false stops a back press or an outside touch from
                            // closing the error dialog.
                            isCancelable = false
                            mPositiveButton = fragment.getString(R.string.ok)
                            mPositiveButtonColor = R.color.dusty_orange
                        }.run {
                            // If the fragment has no activity, a null FragmentManager is passed
                            // on.
                            DialogUtils.launchDialog(this, fragment.activity?.supportFragmentManager, "")
                        }
                }
            }
        }
    }

    companion object {
        /**
         * Each helper only dismisses the notice that invoked it; one backs the success notice and
         * the other the incomplete notice.
         */
        private fun dismissDialog(
            dialog: DialogInterface,
            which: Int,
        ) {
            dialog.dismiss()
        }

        private fun dismissDialogOnClick(
            dialog: DialogInterface,
            which: Int,
        ) {
            dialog.dismiss()
        }
    }
}
