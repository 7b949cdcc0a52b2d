/*
 * Runs after the certificate check and chooses the next provisioning screen. When the check passes
 * and the connected Envoy has ensemble devices, it compares the number of Encharges on that Envoy
 * with the number SystemUtils expects for the PV power ratio, and logs the result as a
 * pv_ess_ratio event. A shortfall hands navigation to an alert with two routes: one opens
 * ArraysFragment, and the other continues anyway. In every other passing case it shows the
 * M-Series firmware update alert when an update is required, and otherwise opens
 * EnvoyProvisionFragment.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.microinverter.ArraysFragment

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.DialogInterface
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.envoy.EnvoyProvisionFragment
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class StartProvisionListener(private val fragment: SystemStatusFragment) :EnsembleCertificateVerification.CertificationConfirmationListener {
    /**
     * A false status ends here with no logging and no navigation.
     */
    override fun onConfirmed(status: Boolean) {
        if (status) {
            // Only the Encharge shortfall path clears this flag, so the alert's own buttons take
            // over navigation and the shared step at the end is skipped.
            var showProvisionScreen = true
            // With no system data the ratio check is skipped and the flag stays true, so the
            // shared step below still runs.
            fragment.viewModel.systemData.value?.let { enSystem ->
                val envoySerialNumber = fragment.viewModel.currentEnvoySerialNumber.value
                // An Envoy with no ensemble devices skips the ratio check and event logging and
                // goes straight to the shared step.
                if (enSystem.isConnectedEnvoyHasEnsembleDevices(envoySerialNumber)) {
                    // Counts only Encharges attached to the Envoy whose serial number the view
                    // model currently holds.
                    val availableEnchargeCount = enSystem.getEnchargesOfConnectedEnvoy(envoySerialNumber).size
                    // Compared with the available count below: with 2 available and 3 expected the
                    // shortfall branch runs, while 3 available and 3 expected logs success. The
                    // same false flag goes to the power ratio call.
                    val requiredEnchargeCount = SystemUtils.getExpectedEnchargeCountForPowerRatio(
                        enSystem,
                        envoySerialNumber,
                        false
                    )
                    // Used only for the log line, the event and the alert text; it does not decide
                    // the branch.
                    val powerRatio = SystemUtils.getPowerRatioOfConnectedEnvoyMI(enSystem, envoySerialNumber, false)
                    Timber.i("Available Encharges : $availableEnchargeCount Expected Encharges :$requiredEnchargeCount Power Ratio : $powerRatio")
                    // Too few Encharges for the PV power ratio: let the user choose before provisioning
                    if (availableEnchargeCount < requiredEnchargeCount) {
                        showProvisionScreen = false
                        // Logs the failure before the alert appears, so the event is recorded
                        // whichever button the user picks.
                        DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                            "pv_ess_ratio",
                            DalvazaEventParam(
                                power_ratio = powerRatio,
                                powerratio_status = "failed",
                                available_encharges = availableEnchargeCount,
                                expected_encharges = requiredEnchargeCount
                            )
                        )
                        Timber.i("Display Encharge power ratio alert..")
                        // The first listener opens ArraysFragment. The second repeats the
                        // firmware-or-provision step used below, so choosing it ends where a
                        // satisfied ratio would.
                        Utility.showNoExpectedEnchargeRatioAlert(fragment.context, fragment, powerRatio, availableEnchargeCount,
                            false, DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                // Reads the activity at click time. If the fragment is no longer
                                // hosted by MainActivity, the click only dismisses the dialog.
                                val activity = fragment.activity
                                if (activity is MainActivity) {
                                    activity.addFragment(
                                        ArraysFragment.newInstance(
                                            fragment.viewModel.systemData.value
                                        ),
                                        addToBackStack = true, isReplace = true
                                    )
                                }

                            }, DialogInterface.OnClickListener { dialog, which ->
                                if (SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(fragment.viewModel.systemData.value,fragment.context)) {
                                    // The alert's result is passed to
                                    // sendMSeriesUpdateAndShowConfirmation, which decides what
                                    // follows the user's answer.
                                    SystemUtils.showMSeriesFirmwareUpdateAlert(fragment.context) { status ->
                                        fragment.sendMSeriesUpdateAndShowConfirmation(status)
                                    }
                                }else{
                                    (fragment.activity as MainActivity).addFragment(
                                        EnvoyProvisionFragment.newInstance(
                                            fragment.viewModel.systemData.value,
                                            fragment,
                                            false
                                        ),
                                        addToBackStack = true, isReplace = true
                                    )
                                }

                            })
                    } else
                        DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                            "pv_ess_ratio",
                            DalvazaEventParam(
                                power_ratio = powerRatio,
                                powerratio_status = "success",
                                available_encharges = availableEnchargeCount,
                                expected_encharges = requiredEnchargeCount
                            )
                        )
                }
            }
            // Reached when the ratio is satisfied or the check was skipped.
            if (showProvisionScreen) {
                // A required M-Series firmware update takes precedence, so the provisioning screen
                // opens only when no update is needed.
                if (SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(fragment.viewModel.systemData.value,fragment.context)) {
                    SystemUtils.showMSeriesFirmwareUpdateAlert(fragment.context) { status ->
                        fragment.sendMSeriesUpdateAndShowConfirmation(status)
                    }
                }else{
                    (fragment.activity as MainActivity).addFragment(
                        EnvoyProvisionFragment.newInstance(
                            fragment.viewModel.systemData.value,
                            fragment,
                            false
                        ),
                        addToBackStack = true, isReplace = true
                    )
                }
            }

        }
    }
}
