/*
 * Handles a click on an envoy network. Below Android 10 it shows only a long toast. Otherwise it
 * shows a dialog naming the network, and its Connect button calls checkAndConnectAPmode with that
 * network id.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.os.Build
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import timber.log.Timber

internal class ConnectEnvoyNetworkClickAction(private val fragment: SelroBexFragment) : (String?) -> Unit {
    override fun invoke(selectedNetworkId: String?) {
        // VERSION_CODES.Q is API 29, so a device on API 28 gets the toast and no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Utility.showToast(fragment.context, fragment.context?.getString(R.string.not_available_for_android_9_or_less), Toast.LENGTH_LONG)
            Timber.i("This feature requires Android OS 10 or above")
        } else {
            Timber.i("showEnvoyNetworkConnectUI connect clicked $selectedNetworkId")
            // A null id does nothing, not even show a dialog.
            selectedNetworkId?.let {
                val dialogMessage = fragment.getString(R.string.join_wifi_network_msg, selectedNetworkId)
                // If the fragment has no activity, no dialog is shown; requireContext throws if
                // the fragment has no context.
                fragment.activity?.let { safeActivity ->
                    DialogUtils.showDialogWithImage(
                        fragment.requireContext(),
                        safeActivity,
                        dialogMessage,
                        fragment.getString(R.string.connect_to_envoy),
                        R.drawable.ic_ap_mode_dark,
                        fragment.getString(R.string.connect),
                        fragment.getString(R.string.cancel),
                        { _, _ ->
                            fragment.checkAndConnectAPmode(
                                selectedNetworkId,
                            )
                        },
                        { _, _ ->

                        })
                }
            }

        }
    }
}
