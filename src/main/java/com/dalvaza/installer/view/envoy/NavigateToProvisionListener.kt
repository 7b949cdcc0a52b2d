/*
 * Runs after the ensemble certificate confirmation and decides whether to open the Envoy
 * provisioning screen, doing nothing when confirmation is false. If the connected Envoy has
 * ensemble devices, it compares the Encharge count with the count expected for the power ratio and
 * logs a pv_ess_ratio event with the result. On a shortfall it shows an alert instead of
 * navigating. Otherwise it shows the M-series firmware update alert when that update is required,
 * or else adds EnvoyProvisionFragment.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.content.DialogInterface
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.ArraysFragment

class NavigateToProvisionListener(private val fragment: SelroBexFragment) :
    EnsembleCertificateVerification.CertificationConfirmationListener {


    override fun onConfirmed(confirmed: Boolean) {
        if (confirmed) {
            // Starts true, so missing system data or an Envoy without ensemble devices still leads
            // to provisioning; only the shortfall branch clears it.
            var canNavigateToProvision = true
            fragment.viewModel.systemData.value?.let { system ->
                val currentEnvoy = fragment.viewModel.currentEnvoySerialNumber.value
                if (system.isConnectedEnvoyHasEnsembleDevices(currentEnvoy)) {
                    val enchargeCount = system.getEnchargesOfConnectedEnvoy(currentEnvoy).size
                    val expectedCount =
                        SystemUtils.getExpectedEnchargeCountForPowerRatio(system, currentEnvoy, false)
                    val powerRatio =
                        SystemUtils.getPowerRatioOfConnectedEnvoyMI(
                            system,
                            currentEnvoy,
                            false
                        )

                    // For example, 2 Encharges against an expected 3 blocks navigation here, while
                    // 3 or more lets it go on.
                    if (enchargeCount < expectedCount) {
                        canNavigateToProvision = false
                        // The No button opens ArraysFragment. The Yes button goes ahead anyway,
                        // through the same firmware check and navigation as the path further down.
                        Utility.showNoExpectedEnchargeRatioAlert(
                            fragment.context,
                            fragment,
                            powerRatio,
                            enchargeCount,
                            isMIsystemsCount = false,
                            noButtonListener = DialogInterface.OnClickListener { alert, _ ->
                                alert.dismiss()
                                (fragment.activity as? MainActivity)?.addFragment(
                                    ArraysFragment.newInstance(
                                        fragment.system, false, true
                                    ),
                                    true,
                                    true
                                )
                            },
                            yesButtonListener = DialogInterface.OnClickListener { _, _ ->
                                if (SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(
                                            fragment.system,
                                            fragment.context
                                        )
                                ) {

                                    // The alert's callback value goes to
                                    // sendMSeriesUpdateAndShowConfirmation, and no provisioning
                                    // screen is opened on this path.
                                    SystemUtils.showMSeriesFirmwareUpdateAlert(
                                        fragment.context
                                    ) {
                                        fragment.sendMSeriesUpdateAndShowConfirmation(it)
                                    }


                                } else {
                                    (fragment.activity as? MainActivity)?.addFragment(
                                        EnvoyProvisionFragment.newInstance(
                                            fragment.viewModel.systemData.value,
                                            null,
                                            true
                                        ), true, true
                                    )
                                }
                            })

                        // Logged right after the alert is shown, so the failure event is recorded
                        // whatever button the user later presses.
                        DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                            "pv_ess_ratio",
                            DalvazaEventParam(
                                value = "failed",
                                powerRatio = powerRatio,
                                essPvRatio = expectedCount,
                                enCount = enchargeCount
                            )
                        )
                    } else {
                        DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                            "pv_ess_ratio",
                            DalvazaEventParam(
                                value = "success",
                                powerRatio = powerRatio,
                                essPvRatio = expectedCount,
                                enCount = enchargeCount
                            )
                        )
                    }
                }

            }
            // Reached straight away only when no alert was shown; the alert path goes on only from
            // its Yes button.
            if (canNavigateToProvision) {

                // A required M-series ensemble firmware update takes priority over opening
                // provisioning.
                if (SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(
                            fragment.system,
                            fragment.context
                        )
                ) {
                    SystemUtils.showMSeriesFirmwareUpdateAlert(
                        fragment.context
                    ) {
                        fragment.sendMSeriesUpdateAndShowConfirmation(it)
                    }
                } else {
                    (fragment.activity as? MainActivity)?.addFragment(
                        EnvoyProvisionFragment.newInstance(
                            fragment.viewModel.systemData.value,
                            null,
                            true
                        ), true, true
                    )
                }
            }

        }
    }
}
