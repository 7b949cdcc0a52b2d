/*
 * Reacts to Boolean connection-state LiveData values for two envoy screens. The diagnostic
 * observer shows the status ribbon only when the system has envoys, then updates the ribbon from
 * the flag. The provisioning observer handles a connect by closing the AP-mode alert, enabling the
 * UI, starting a provisioning check and passing the envoy serial number to the `XBeeBLEManager`
 * singleton. On a disconnect during BLE scan or provisioning it shows only a toast; in any other
 * state it logs an interruption, shows a dialog and disables the UI.
 */
package com.dalvaza.installer.view.envoy

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment
import timber.log.Timber
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.utils.service.XBeeBLEManager
import com.dalvaza.installer.viewmodel.EnvoyProvisionViewModel

class SelroBexObserver(private val fragment: EnvoyDiagnosticFragment) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // Any value that is not a Boolean throws `ClassCastException` here.
        val statusValue = value as Boolean?
        val connectionStatus = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
        // A null system or envoy list counts as 0 envoys and hides the view; with, say, 2 envoys
        // the view is shown and the ribbon is set using `statusValue == true`, so null counts as
        // disconnected.
        connectionStatus.isVisible = if ((fragment.system?.envoys?.size ?: 0) > 0)
        {

            val connectionStatus1 = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
            fragment.updateEnvoyStatusRibbon(connectionStatus1, statusValue == true)
            true
        } else {
            false
        }
        // This update runs whether or not the view is visible; because of the non-null assertion,
        // a null value throws here.
        with(fragment) {
            Timber.i("isPhoneEnvoyConnected : $statusValue")
            val connectionStatus1 = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
            fragment.updateEnvoyStatusRibbon(connectionStatus1, statusValue!!)
        }
    }
}

class ProvisionSelroBexObserver (private val model: EnvoyProvisionViewModel, private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // This is a non-null cast, so a null value throws.
        val it = value as Boolean;
        val textView = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus);

        fragment.updateEnvoyStatusRibbon(textView, it);

        if (it == true) {
            val alertDialog = fragment.apModeAlertDialog;
            if (alertDialog != null && alertDialog.isShowing) {
                alertDialog.dismiss();
            }

            fragment.updateUi(true);
            // Each connection reads the envoy's provisioning; a screen opened to start provisioning
            // sends the missing devices (the repository's pending request).
            model.verifyProvision()

            // Without a view model the serial number step is skipped.
            val viewModel = fragment.viewModel ?: return;
            val serialNumber = viewModel.currentEnvoySerialNumber?.value

            // A null serial number leaves the singleton's previous value as it is.
            if (serialNumber != null) {
                XBeeBLEManager.getInstance().envoySerialNumber = serialNumber;
            }
        } else {
            // States are compared by identity with the enum constants. In these two states the UI
            // is neither disabled nor given a dialog.
            if (model.provisionState.value === ProvisionState.ENSEMBLE_BLE_SCAN
                || model.provisionState.value === ProvisionState.ENSEMBLE_PROVISIONING
            ) {
                val context = fragment.context;
                val message = fragment.getString(
                    R.string.status_message_disconnected_from_envoy
                )

                // The toast needs an attached context and a non-empty message; any throwable it
                // raises is printed.
                if (context != null) {
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(
                                context, message, Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
                Timber.i("Not showing the dialog since in BLE Commission state")
            } else {
                // In every other state the interruption is logged before the dialog appears and
                // the UI is disabled.
                fragment.logProvisionEvents("interrupted")
                Timber.i("Showing the dialog since not in BLE Commission state")

                val message = fragment.getString(
                    R.string.connect_to_envoy_via_ap_mode_to_proceed_with_provisioning)
                fragment.showSelroBexDialog(message)

                fragment.updateUi(false)
            }
        }
    }
}
