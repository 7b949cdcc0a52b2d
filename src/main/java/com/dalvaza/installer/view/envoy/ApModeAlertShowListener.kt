package com.dalvaza.installer.view.envoy

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.R

/**
 * Sets the click action of the AP mode alert's positive button once the dialog is shown.
 */
class ApModeAlertShowListener(private val fragment: EnvoyProvisionFragment) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The dialog argument is ignored; the click handler is set on the fragment's stored
        // dialog, so nothing is attached while apModeAlertDialog is null.
        val dialog = fragment.apModeAlertDialog
        // The listener is set here, after show, so a tap no longer auto-dismisses the dialog; it
        // stays open until a branch dismisses it.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            /**
             * This button either proceeds BLE Provisioning if phone is connected to Envoy
             * or shows toast to connect to Envoy via AP Mode
             */
            if (fragment.viewModel?.isPhoneEnvoyConnected?.value == true) {
                // The dialog is dismissed only once provisioning has started; on the other branch
                // it stays open so the user can connect and tap again.
                fragment.viewModel?.envoyProvisionRepository?.startBleProvision()
                fragment.apModeAlertDialog?.dismiss()
            } else {
                // If the fragment is detached, context is null and the tap does nothing.
                val context = fragment.context
                val error = fragment.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed)
                if (context != null) {
                    try {
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
