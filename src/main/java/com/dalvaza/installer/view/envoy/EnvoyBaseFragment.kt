/*
 * Builds, and refreshes in place, a non-cancelable dialog for Envoy screens that reports whether a
 * cellular modem, a comms kit and Wi-Fi/Ethernet were detected, and also toggles pull-to-refresh
 * and forwards connectivity changes. The button label and the guidance text both depend on two
 * gated feature flags read from PreferencesManager combined with the three statuses. The dialog
 * and its inflated layout are kept in two fields, so a call made while the dialog is showing only
 * rewrites its rows, text and buttons. When the dialog is shown, CellularDialogShowListener reads
 * cellularAlertDialog to reach the positive button and attaches the caller's lambda. onDestroyView
 * dismisses the dialog and clears both fields, so the next call builds a fresh dialog.
 */
package com.dalvaza.installer.view.envoy

import android.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

/**
 * Base class for Envoy related fragments.
 *
 */
abstract class EnvoyBaseFragment : BaseFragment() {

    /**
     * Kept between calls so a showing dialog is updated rather than stacked;
     * CellularDialogShowListener reads it at show time to find the positive button, and it is null
     * after onDestroyView.
     */
    var cellularAlertDialog: AlertDialog? = null
    /**
     * Inflated body holding the three status rows and the description; it is replaced only when a
     * new dialog is built, and every update writes into it.
     */
    var cellularLayoutView: View? = null

    /**
     * Returns an empty string when the label is "OK, got it", otherwise the cancel text; used as the negative button text
     */
    fun setNegativeButtonText(label: Int): String {
        // Example: _continue or try_again gets the cancel text, while ok_got_it gets an empty
        // negative label.
        return if (label == R.string.ok_got_it) {
            ""
        } else {
            resources.getString(R.string.cancel)
        }
    }

    /**
     * Shows the connectivity information dialog
     */
    fun showSelroBexInfoDialog(selroBexStatus: EnvoyCommunicationDeviceConnectivityStatus?, wifiEthStatus: Boolean?, dialogClickListener: (View) -> Unit) {

        // With no context (fragment detached), nothing is built or updated.
        context?.let {
            // The flag is taken as stored; a missing preferences instance, feature set or output
            // makes it false.
            val isCellularModemButtonVisible = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.disableCellModemProvisioning == true  //if true then cellular modem is disabled we should not display it
            // As above, missing data counts as false, so an unconfigured install falls into the
            // last branch below.
            val isWiFiEthMode = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.wifiEthernetCellMandatory == true //if true then cellular modem is required or wifi/ethernet

            // Each of the four flag combinations has its own rule; a null selroBexStatus always
            // leads to try_again.
            val buttonLabelText: Int =
                if (!isCellularModemButtonVisible && isWiFiEthMode)
                    when {
                        // Here all three must be present to continue; anything less asks to try
                        // again.
                        wifiEthStatus == true && selroBexStatus != null && selroBexStatus.commsKit && selroBexStatus.cellularModem -> {
                            R.string._continue
                        }
                        else -> {
                            R.string.try_again
                        }
                    }
                else if (isCellularModemButtonVisible && !isWiFiEthMode)
                    when {
                        wifiEthStatus == true && selroBexStatus != null && selroBexStatus.cellularModem -> {
                            // Example: Wi-Fi/Ethernet true and modem true with no comms kit gives
                            // try_again; with the kit it gives _continue.
                            if (!selroBexStatus.commsKit) {
                                R.string.try_again
                            } else {
                                R.string._continue
                            }
                        }
                        // Reached when Wi-Fi/Ethernet is not true or the modem is absent: the
                        // comms kit alone is enough to acknowledge.
                        selroBexStatus != null && selroBexStatus.commsKit -> {
                            R.string.ok_got_it
                        }
                        else -> {
                            R.string.try_again
                        }
                    }
                else if (isCellularModemButtonVisible && isWiFiEthMode)
                    when {
                        wifiEthStatus == true && selroBexStatus != null && selroBexStatus.cellularModem && selroBexStatus.commsKit -> {
                            R.string._continue
                        }
                        // With Wi-Fi/Ethernet and the kit but no modem, the user can acknowledge;
                        // without Wi-Fi/Ethernet it is always try_again.
                        wifiEthStatus == true && selroBexStatus != null && selroBexStatus.commsKit -> {
                            R.string.ok_got_it
                        }
                        else -> {
                            R.string.try_again
                        }
                    }
                else
                    when {
                        // Modem and kit are both required here; Wi-Fi/Ethernet only decides
                        // between continuing and acknowledging.
                        selroBexStatus != null && selroBexStatus.cellularModem && selroBexStatus.commsKit -> {
                            if (wifiEthStatus == true) {
                                R.string._continue
                            } else {
                                R.string.ok_got_it
                            }
                        }
                        else -> {
                            R.string.try_again
                        }
                    }


            // A dialog is built only when none is showing; a dismissed but non-null dialog is
            // replaced too, and the current call's dialogClickListener is captured only at build
            // time.
            if (cellularAlertDialog?.isShowing != true) {
                // Null root, because the dialog's setView supplies the parent.
                cellularLayoutView = layoutInflater.inflate(R.layout.cellular_alert_layout, null)
                cellularAlertDialog = this.let {
                    // Button listeners are null here because positive handling is attached on
                    // show; the labels set here are set again below on each call.
                    AlertDialog.Builder(context).setView(cellularLayoutView)
                        .setPositiveButton(buttonLabelText, null).setNegativeButton(setNegativeButtonText(buttonLabelText), null).setCancelable(
                            false
                        ).create()
                }

                // Setting the button's own click listener on show replaces the builder's default
                // handling, which would dismiss the dialog, so the dialog stays open unless the
                // lambda closes it.
                cellularAlertDialog?.setOnShowListener(CellularDialogShowListener(this) { view ->
                    dialogClickListener.invoke(view)
                })
            }
            // A null status is shown as nothing detected, with the error icon on both the modem
            // and comms kit rows.
            if (selroBexStatus != null && selroBexStatus.cellularModem) {
                setTextAndImageForDrawable(cellularLayoutView?.findViewById(R.id.tvCellularInfo), R.string.cell_modem_detected, R.drawable.ic_success_g)
            } else {
                setTextAndImageForDrawable(cellularLayoutView?.findViewById(R.id.tvCellularInfo), R.string.no_cell_modem_detected, R.drawable.ic_error_r)
            }

            if (selroBexStatus != null && selroBexStatus.commsKit) {
                setTextAndImageForDrawable(cellularLayoutView?.findViewById(R.id.tvCommsInfo), R.string.comms_kit_detected, R.drawable.ic_success_g)
            } else {
                setTextAndImageForDrawable(cellularLayoutView?.findViewById(R.id.tvCommsInfo), R.string.no_comms_kit_detected, R.drawable.ic_error_r)
            }

            // A null Wi-Fi/Ethernet status is shown as not connected.
            if (wifiEthStatus == true) {
                setTextAndImageForDrawable(cellularLayoutView?.findViewById(R.id.tvWifiEthInfo), R.string.wifi_eth_detected, R.drawable.ic_success_g)
            } else {
                setTextAndImageForDrawable(cellularLayoutView?.findViewById(R.id.tvWifiEthInfo), R.string.no_wifi_eth_detected, R.drawable.ic_error_r)
            }

            // The description uses the same four flag combinations as the label, keyed on all
            // three statuses; it is skipped if the layout has no such view.
            cellularLayoutView?.findViewById<TextView>(R.id.tvWifiEthDescription)?.let { textView: TextView ->

                val cellularModemStatus = selroBexStatus != null && selroBexStatus.cellularModem
                // Example: a null selroBexStatus gives false for both the modem and the kit, which
                // selects the "connect comm kit and cell modem" messages.
                val commsKitStatus = selroBexStatus != null && selroBexStatus.commsKit
                // Shadows the nullable parameter with a plain Boolean, so null counts as false in
                // the cases below.
                val wifiEthStatus = wifiEthStatus == true


                // Prefixed to every message except the one for a missing comms kit alone with
                // Wi-Fi/Ethernet present.
                val staticText = resources.getString(R.string.envoy_not_connected_to_wifi_ethernet_for_ensemble_commissioning)

                // Each inner when covers seven of the eight status combinations; with all three
                // present it falls to else and the description is empty.
                textView.text = when {
                    !isCellularModemButtonVisible && isWiFiEthMode -> {
                        when {
                            cellularModemStatus && !commsKitStatus && wifiEthStatus -> getString(R.string.please_connect_comm_kit_to_move_forward)
                            cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_connect_the_comm_kit_and_configure_wifi_ethernet)}"
                            cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_configure_envoy_for_wifi_ethernet)}"
                            !cellularModemStatus && !commsKitStatus && wifiEthStatus -> "$staticText ${getString(R.string.please_connect_comm_kit_and_cell_modem)}"
                            !cellularModemStatus && commsKitStatus && wifiEthStatus -> "$staticText ${getString(R.string.please_connect_the_cell_modem)}"
                            !cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_configure_envoy_for_wifi_ethernet_and_connect_cell_modem)}"
                            !cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_connect_comm_kit_and_cell_modem_and_configure_envoy_for_wifi_ethernet)}"
                            else -> ""
                        }
                    }
                    // Both flags false: the missing comms kit and modem are asked for, while
                    // Wi-Fi/Ethernet is only recommended.
                    !isCellularModemButtonVisible && !isWiFiEthMode -> {
                        when {
                            cellularModemStatus && !commsKitStatus && wifiEthStatus -> getString(R.string.please_connect_comm_kit_to_move_forward)
                            cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_the_comm_kit_and_it_is_recommended_to_configure_envoy_for_wifi_ethernet
                            )}"
                            cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.it_is_recommended_to_configure_envoy_for_wifi_ethernet
                            )}"
                            !cellularModemStatus && !commsKitStatus && wifiEthStatus -> "$staticText ${getString(R.string.please_connect_comm_kit_and_cell_modem)}"
                            !cellularModemStatus && commsKitStatus && wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_the_cell_modem
                            )}"
                            !cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_the_cell_modem_recommended_to_configure_wifi_ethernet
                            )}"
                            !cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_comm_kit_and_cell_modem_and_recommended_to_configure_envoy_for_wifi_ethernet
                            )}"
                            else -> ""
                        }
                    }
                    // Both flags true: Wi-Fi/Ethernet is asked for and the modem is only
                    // recommended, whereas in the first branch the modem is asked for.
                    isCellularModemButtonVisible && isWiFiEthMode -> {
                        when {
                            cellularModemStatus && !commsKitStatus && wifiEthStatus -> getString(R.string.please_connect_comm_kit_to_move_forward)
                            cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_connect_the_comm_kit_and_configure_wifi_ethernet)}"
                            cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_configure_envoy_for_wifi_ethernet)}"
                            !cellularModemStatus && !commsKitStatus && wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_the_comm_kit_and_it_is_recommended_to_connect_cell_modem
                            )}"
                            !cellularModemStatus && commsKitStatus && wifiEthStatus -> "$staticText ${getString(
                                R.string.it_is_recommended_to_connect_the_cell_modem
                            )}"
                            !cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.please_configure_envoy_for_wifi_ethernet_and_it_is_recommended_to_connect_cell_modem)}"
                            !cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_comm_kit_and_configure_envoy_for_wifi_ethernet_it_is_recommended_to_connect_cell_modem
                            )}"
                            else -> ""
                        }
                    }
                    // The modem and Wi-Fi/Ethernet are both phrased as recommendations; only the
                    // comms kit is asked for.
                    isCellularModemButtonVisible && !isWiFiEthMode -> {
                        when {
                            cellularModemStatus && !commsKitStatus && wifiEthStatus -> getString(R.string.please_connect_comm_kit_to_move_forward)
                            cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_the_comm_kit_and_it_is_recommended_to_configure_envoy_for_wifi_ethernet
                            )}"
                            cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.it_is_recommended_to_configure_envoy_for_wifi_ethernet
                            )}"
                            !cellularModemStatus && !commsKitStatus && wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_the_comm_kit_and_it_is_recommended_to_connect_cell_modem
                            )}"
                            !cellularModemStatus && commsKitStatus && wifiEthStatus -> "$staticText ${getString(
                                R.string.it_is_recommended_to_connect_the_cell_modem
                            )}"
                            !cellularModemStatus && commsKitStatus && !wifiEthStatus -> "$staticText ${getString(R.string.it_is_recommended_to_configure_envoy_for_wifi_ethernet_and_connect_cell_modem)}"
                            !cellularModemStatus && !commsKitStatus && !wifiEthStatus -> "$staticText ${getString(
                                R.string.please_connect_comm_kit_and_it_is_recommended_to_connect_cell_modem_and_configure_envoy_for_wifi_ethernet
                            )}"
                            else -> ""
                        }
                    }
                    else -> ""
                }
            }

            // Rewritten on every call so a reused dialog shows the new label; on a freshly built,
            // not yet shown dialog the button does not exist, the null-safe call skips it, and the
            // builder labels apply.
            cellularAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.text = getString(buttonLabelText)
            // Kept in step with the positive label so the pair stays consistent after an update.
            val negativeButtonText = setNegativeButtonText(buttonLabelText)

            cellularAlertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.text = negativeButtonText

            // A newly built dialog is shown here; one already showing was only updated above.
            if (cellularAlertDialog?.isShowing == false) {
                cellularAlertDialog?.show()
            }
        }
    }

    /**
     * Sets the text and the start drawable of a TextView.
     */
    private object setTextAndImageForDrawable : Function3<TextView?, Int, Int, Unit> {

        /**
         * Puts the image in the start slot at its intrinsic size, and the zeros clear the other
         * slots; a null view (row not found) is ignored.
         */
        override fun invoke(view: TextView?, label: Int, image: Int) {
            view?.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0)
            view?.setText(label)
        }
    }

    /**
     * Updates the PullToRefresh component
     */
    fun updatePullToRefresh(customSwipeRefresh: ReloadFrameLayout) {

        // Pull-to-refresh is disabled while no Envoy info is loaded.
        val shouldDisablePTR = SiteDataManager.getInstance().envoyInfo == null
        // The views are touched only when the disabled state changes, so repeated calls leave an
        // in-progress loading view alone.
        if (customSwipeRefresh.isDisabled != shouldDisablePTR) {
            customSwipeRefresh.isDisabled = shouldDisablePTR
            val pullToRefresh = customSwipeRefresh.mLoadingView
            pullToRefresh.isDisabled = shouldDisablePTR

            // Both states hide the loading row; only the enabled state shows the pull hint.
            if (shouldDisablePTR) {
                pullToRefresh.findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
                pullToRefresh.findViewById<TextView>(R.id.tvPullToRefresh).visibility = View.GONE

            } else {
                pullToRefresh.findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
                pullToRefresh.findViewById<TextView>(R.id.tvPullToRefresh).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Envoy screens take a connectivity change with the connected flag only; the activity's
     * two-argument call is handed on to it.
     */
    open fun onConnectivityChange(isConnected: Boolean) {
    }

    /**
     * The network tag is dropped; subclasses override only the single-argument form above.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        onConnectivityChange(isConnected)
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so the dialog does not outlive the fragment's view.
        cellularAlertDialog?.dismiss()
        // Clearing both fields makes the next showSelroBexInfoDialog build and inflate anew.
        cellularAlertDialog = null
        cellularLayoutView = null
        super.onDestroyView()
    }
}
