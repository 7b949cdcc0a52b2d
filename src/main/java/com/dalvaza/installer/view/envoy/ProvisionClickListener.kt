/*
 * One click listener class whose behavior is chosen by _where. Value 0 starts a BLE scan. Value 1
 * acts on the provision state stored in the clicked view's tag. Value 2 opens the provisioning
 * helper dialog. _this must be an EnvoyProvisionFragment in every branch, or the cast throws. In
 * branches 0 and 1, a view whose tag is not a ProvisionState is ignored.
 */
package com.dalvaza.installer.view.envoy

import android.os.Bundle
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.XBeeBLEManager
import com.dalvaza.installer.view.custom.ProvisioningHelperDialog

class ProvisionClickListener (private val _where: Int, private val _this: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (_where) {
            0 -> {
                val self = _this as EnvoyProvisionFragment

                if (v.tag is ProvisionState) {
                    // The progress bar is hidden before scanning.
                    self.updateProgressBarVisibility(false)
                    val viewModel = self.viewModel ?: return;
                    val repository = viewModel.envoyProvisionRepository
                    val xBeeBLEManager = XBeeBLEManager.getInstance()

                    xBeeBLEManager.startScan()
                    // postValue delivers ENSEMBLE_BLE_SCAN to observers asynchronously on the main
                    // thread, so the UI switches to the scan state after this handler returns.
                    repository.provisionState.postValue(ProvisionState.ENSEMBLE_BLE_SCAN)
                }
            }
            1 -> {
                val self = _this as EnvoyProvisionFragment

                if (v.tag is ProvisionState) {
                    // Tags are compared by identity, which works because ProvisionState values are
                    // enum constants.
                    if (v.tag === ProvisionState.PROVISION_VERIFICATION_COMPLETE) {
                        // Provisioning starts only when the phone is connected to the Envoy.
                        // Otherwise the user is told to connect through AP mode first.
                        if (self.viewModel?.isPhoneEnvoyConnected?.value == true) {
                            // Handling analytics.
                            val bundle = Bundle()
                            bundle.putString(
                                "serialNumber",
                                self.viewModel?.currentEnvoySerialNumber?.value
                            )
                            AnalyticsUtil.getInstance().logEvent(
                                self.context,
                                "start_provision_started",
                                bundle
                            )
                            // Analytics and the provision-start log happen before the request, so
                            // they are recorded even if the request later fails.
                            self.logProvisionEvents("started")

                            // The fragment is flagged before the call so it can tell that later
                            // state changes come from a user request.
                            self.isProvisionRequest = true
                            val viewModel = self.viewModel ?: return;
                            // The second argument is passed as true here. Only this path of the
                            // listener calls provisionEnvoy.
                            viewModel.envoyProvisionRepository.provisionEnvoy(viewModel.getApplication(), true)
                        } else {
                            val message = self.getString(
                                R.string.connect_to_envoy_via_ap_mode_to_proceed_with_provisioning
                            )
                            self.showSelroBexDialog(message)
                        }
                    } else if (v.tag === ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE) {
                        val viewModel = self.viewModel ?: return;
                        viewModel.envoyProvisionRepository.skipProvision()
                    } else if (v.tag === ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION) {
                        val viewModel = self.viewModel ?: return;
                        viewModel.envoyProvisionRepository.startBleProvision()
                    } else {
                        // The flag is set to true by ProvisionRunnable's branch 0. While it is
                        // set, the click verifies again instead of leaving the screen.
                        if (self.shouldShowDismissAlert) {
                            try {
                                // The pending dismiss-alert and pairing-poll callbacks are removed
                                // so they cannot fire during the new verification. Any failure
                                // here is ignored.
                                self.dismissAlertHandler?.removeCallbacks(
                                    self.dismissAlertRunnable
                                )
                                self.pairingStatusHandler?.removeCallbacks(
                                    self.pairingStatusRunnable
                                )
                            } catch (_: Exception) {
                            }
                            // The flag is cleared before verifying, so a later click quits unless
                            // the runnable sets it again.
                            self.shouldShowDismissAlert = false

                            val viewModel = self.viewModel ?: return;
                            viewModel.verifyProvision()
                        } else {
                            self.quitFragment()
                        }
                    }
                }
            }
            2 -> {
                val self = _this as EnvoyProvisionFragment

                val provisioningHelperDialog = ProvisioningHelperDialog()
                provisioningHelperDialog.show(self.getChildFragmentManager(), "")
            }
        }
    }}
