/*
 * Builds, fills and shows one reused, non-cancelable dialog for Envoy screens that reports cell
 * modem, comms kit and WiFi/Ethernet status and says what the installer still has to connect.
 * showSelroBexInfoDialog works out flags from the EnSystem, AB gating and the connectivity status.
 * It then picks the button labels through checkConnectivityAndGetPositiveButtonText and
 * setNegativeButtonText, fills the status rows with setTextAndDrawable, and gets the description
 * from setErrorMessage. setErrorMessage also shows or hides views inside the dialog's layout. The
 * dialog and its inflated layout are held in two fields that these methods share and that
 * onDestroyView clears, so setErrorMessage only changes views once showSelroBexInfoDialog has
 * inflated the layout. The class also hands the two-argument connectivity callback on to a
 * one-argument hook, and turns pull-to-refresh on or off from SiteDataManager's envoyInfo.
 */
package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

/**
 * Abstract base for Envoy screens; subclasses get the connectivity dialog, the pull-to-refresh
 * toggle and the one-argument connectivity hook.
 */
abstract class EnvoyBaseFragment : BaseFragment() {
    /**
     * Readable from outside but set only here; while it is showing, later calls reuse it and
     * update its text instead of building a second dialog.
     */
    var cellularAlertDialog: AlertDialog? = null
        private set
    /**
     * Content view of the current dialog; every row, note and image lookup goes through it with
     * safe calls, so when it is null those updates do nothing.
     */
    private var cellularLayoutView: View? = null

    /**
     * Can be called again while the dialog is up to refresh it. The positive button's listener is
     * set on the button after show, so a tap runs clickListener without the dialog's usual dismiss
     * and the caller decides when to close it. The negative button has a null listener, which only
     * dismisses.
     */
    fun showSelroBexInfoDialog(
        connectedEnvoySN: String?,
        enSystem: EnSystem?,
        isConnectedToIG: Boolean,
        connectivityInfo: EnvoyCommunicationDeviceConnectivityStatus?,
        shouldNotMandateForCellModem: Boolean,
        clickListener: (View) -> Unit
    ) {
        // A detached fragment has no context for AB gating, resources or the dialog builder, so
        // nothing is done.
        if(context == null) {
            return
        }
        // The Enpower list feeds only hasEnpowers, which appears only in the log below; a null
        // enSystem gives false.
        val solrovoList = enSystem?.getEnpowersOfConnectedEnvoy(connectedEnvoySN)
        val hasEnpowers = !(solrovoList.isNullOrEmpty())
        val disableCellModelAbFlag = AbGatingManager.isAbGatedFor(context, "ITK_Disable_Cellmodem_provisioning")
        val systemCategory = enSystem?.getSystemCategory(context)
        val isRow = systemCategory == SystemCategory.ROW
        val isEnchargeOnly = systemCategory == SystemCategory.ENCHARGE_ONLY
        val is3DotNA = systemCategory == SystemCategory.ENSEMBLE && enSystem?.isEnsemble3NaByCountry() == true
        // Provisioning counts as disabled if any one of four holds: an Encharge-only category, the
        // AB flag, a ROW category, or the caller's flag. For example, a ROW system with the AB
        // flag off still counts as disabled.
        val isCellModemProvisioningDisable = isEnchargeOnly || disableCellModelAbFlag || isRow || shouldNotMandateForCellModem
        val isCommsKitPresent = connectivityInfo?.isCommsKitPresent == true
        // WiFi/Ethernet is mandatory unless the bypass gate is on, so turning the gate on makes it
        // optional.
        val isWifiEthernetMandatory = !AbGatingManager.isAbGatedFor(
            context,
            "ITK_Bypass_WiFi_ETH_CellModem"
        )
        val isConnectedEnvoyHasEnchargeOnly = enSystem?.isConnectedEnvoyHasEnchargeOnly(connectedEnvoySN) == true
        val isConnectedEnvoyHasExtenderOnly = enSystem?.isConnectedEnvoyHasExtenderOnly(connectedEnvoySN) == true
        val isConnectedEnvoyHasEnchargeAndExtenderOnly = enSystem?.isConnectedEnvoyHasEnchargeAndExtenderOnly(connectedEnvoySN) == true
        val hasAnySolrovoR3 = enSystem?.hasAnySolrovoR3(context) == true
        val hasAnyR3Device = enSystem?.hasAnyR3Device(context, connectedEnvoySN) == true
        // Needs an R3 device and more than 8 encharges in the whole system: 8 gives false, 9 gives
        // true. A null enSystem or encharge list counts as 0.
        val hasMinimumEnchargeR3CountForNa = hasAnyR3Device && (enSystem?.encharges?.size ?: 0) > 8
        // The comms kit note needs all three: ENSEMBLE category with isEnsemble3NaByCountry true,
        // no comms kit reported, and the R3 count check above. A null connectivityInfo counts as
        // no kit.
        val showCommsKitNote = is3DotNA && !isCommsKitPresent && hasMinimumEnchargeR3CountForNa
        // Every derived flag goes into one info log entry so the branch taken below can be traced
        // from logs.
        val cellModemWifiLogMsg = """
                systemCategory: $systemCategory
                disableCellModelAbFlag: $disableCellModelAbFlag
                isCellModemProvisioningDisable: $isCellModemProvisioningDisable
                isWifiEthernetMandatory: $isWifiEthernetMandatory
                isConnectedEnvoyHasEnchargeOnly: $isConnectedEnvoyHasEnchargeOnly
                isConnectedEnvoyHasExtendersOnly: $isConnectedEnvoyHasExtenderOnly
                isConnectedEnvoyHasEnchargeAndExtenderOnly: $isConnectedEnvoyHasEnchargeAndExtenderOnly
                hasAnySolrovoR3: $hasAnySolrovoR3
                hasAnyR3Device: $hasAnyR3Device
                hasEnpowers: $hasEnpowers
                isConnectedToIG: $isConnectedToIG
                isRow: $isRow
                isEmea: $isEnchargeOnly
                is3DotNA: $is3DotNA
                hasMinimumEnchargeR3CountForNa: $hasMinimumEnchargeR3CountForNa
            """
        Timber.i(cellModemWifiLogMsg)

        // The label is chosen before the dialog is built so the same resource id can set both
        // buttons here and again just before showing.
        val positiveButtonRes = checkConnectivityAndGetPositiveButtonText(
            connectivityInfo,
            isWifiEthernetMandatory,
            isCellModemProvisioningDisable,
            connectivityInfo?.isWifiEthernetPresent
        )
        // A dialog that is already showing keeps its layout and listener; a missing or hidden one
        // is replaced by a new build.
        if (cellularAlertDialog?.isShowing != true) {
            // A missing or finishing activity gets no new dialog; cellularLayoutView then keeps
            // whatever it held before.
            if (activity != null && activity?.isFinishing != true) {
                cellularLayoutView = layoutInflater.inflate(R.layout.cellular_alert_layout, null)
                cellularAlertDialog = AlertDialog.Builder(context)
                    .setView(cellularLayoutView)
                    .setPositiveButton(positiveButtonRes, null)
                    .setNegativeButton(setNegativeButtonText(positiveButtonRes), null)
                    .setCancelable(false)
                    .create()
                // The ComposeViews that setErrorMessage fills need lifecycle and saved-state
                // owners on the dialog's window tree. The casts assume the host activity
                // implements both interfaces.
                cellularAlertDialog?.window?.decorView?.let { decorView ->
                    decorView.setViewTreeLifecycleOwner(activity as LifecycleOwner)
                    decorView.setViewTreeSavedStateRegistryOwner(activity as SavedStateRegistryOwner)
                }

                // Dialog buttons only exist once the dialog is shown, so the positive listener is
                // attached in the show callback.
                cellularAlertDialog?.setOnShowListener {
                    cellularAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { view ->
                        clickListener(view)
                    }
                }
            }
        }
        // The cell modem row is only filled when not connected to the IG; it shows a success icon
        // when a modem is present and an error icon otherwise.
        if (!isConnectedToIG) {
            if (connectivityInfo?.isCellularModemPresent == true) {
                Timber.i("LOG: ${getString(R.string.cell_modem_detected)}")
                setTextAndDrawable(
                    cellularLayoutView?.findViewById(R.id.tvCellularInfo),
                    R.string.cell_modem_detected,
                    R.drawable.ic_success_g
                )
            } else {
                Timber.i("LOG: ${getString(R.string.no_cell_modem_detected)}")
                setTextAndDrawable(
                    cellularLayoutView?.findViewById(R.id.tvCellularInfo),
                    R.string.no_cell_modem_detected,
                    R.drawable.ic_error_r
                )
            }
        }

        // This runs after the row text is set, so for IG, ROW or Encharge-only systems the row is
        // hidden even when it was just filled.
        if (isConnectedToIG || isRow || isEnchargeOnly) {
            cellularLayoutView?.findViewById<TextView>(R.id.tvCellularInfo)?.visibility = View.GONE
        }

        if (!isConnectedToIG) {
            // A present kit has four texts, chosen by serial validity and by hasAnyR3Device; the
            // icon follows serial validity alone.
            if (isCommsKitPresent) {
                Timber.i("LOG: ${getString(R.string.comms_kit_detected)}")
                setTextAndDrawable(
                    cellularLayoutView?.findViewById(R.id.tvCommsInfo),
                    if (connectivityInfo?.isValidCommKitSerialNum == true) {
                        if (hasAnyR3Device) R.string.can_comms_kit_detected else R.string.comms_kit_detected
                    } else {
                        if (hasAnyR3Device) R.string.can_comms_kit_not_ready else R.string.comms_kit_not_ready
                    },
                    if (connectivityInfo?.isValidCommKitSerialNum == true) R.drawable.ic_success_g else R.drawable.ic_error_r
                )
            } else {
                // The log text is chosen by serial validity, while the row text below is chosen by
                // hasAnyR3Device and always carries the error icon.
                Timber.i("LOG: ${
                    if (connectivityInfo == null || connectivityInfo.isValidCommKitSerialNum) {
                        getString(R.string.no_comms_kit_detected)
                    } else {
                        getString(R.string.comms_kit_not_ready)
                    }
                }")
                setTextAndDrawable(
                    cellularLayoutView?.findViewById(R.id.tvCommsInfo),
                    if (hasAnyR3Device) {
                        R.string.no_can_comms_kit_detected
                    } else {
                        R.string.no_comms_kit_detected
                    },
                    R.drawable.ic_error_r
                )
            }
        } else {
            // When connected to the IG the comms kit row is hidden rather than filled.
            cellularLayoutView?.findViewById<TextView>(R.id.tvCommsInfo)?.visibility = View.GONE
        }

        // The WiFi/Ethernet row is filled in every case, IG or not; a null connectivityInfo counts
        // as not present.
        if (connectivityInfo?.isWifiEthernetPresent == true) {
            Timber.i("LOG: ${getString(R.string.wifi_eth_detected)}")
            setTextAndDrawable(cellularLayoutView?.findViewById(R.id.tvWifiEthInfo), R.string.wifi_eth_detected, R.drawable.ic_success_g)
        } else {
            Timber.i("LOG: ${getString(R.string.no_wifi_eth_detected)}")
            setTextAndDrawable(
                cellularLayoutView?.findViewById(R.id.tvWifiEthInfo),
                R.string.no_wifi_eth_detected,
                R.drawable.ic_error_r
            )
        }
        // The description comes last because setErrorMessage also hides the description view and
        // shows the divider, note and images in the same layout. Passing this lets the companion
        // reach that layout.
        cellularLayoutView?.findViewById<TextView>(R.id.tvWifiEthDescription)?.text = setErrorMessage(
            isConnectedToIG,
            this,
            isRow,
            isCommsKitPresent,
            connectivityInfo,
            showCommsKitNote,
            isCellModemProvisioningDisable,
            isWifiEthernetMandatory,
            connectivityInfo?.isCellularModemPresent == true,
            isCommsKitPresent,
            connectivityInfo?.isWifiEthernetPresent == true,
            connectivityInfo?.isWeakCellModemStrength == true,
            shouldNotMandateForCellModem
        )
        // Relabels the buttons so a reused dialog matches the current status; the safe calls cover
        // a dialog whose buttons do not exist yet.
        cellularAlertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.text = getString(positiveButtonRes)
        cellularAlertDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.text = setNegativeButtonText(positiveButtonRes)
        // A null dialog gives null here, not false, so nothing is shown or logged. The logged
        // popup description is the text set just above.
        if (cellularAlertDialog?.isShowing == false) {
            cellularAlertDialog?.show()
            ActivationLogUtils.logInfoPopupEvent(
                context,
                description = cellularLayoutView?.findViewById<TextView>(R.id.tvWifiEthDescription)?.text?.toString()
            )
        }
    }

    /**
     * Maps the two provisioning flags and the detected devices to the positive label. In every
     * branch a comms kit with a valid serial is required for any label other than try_again, and a
     * null connectivityInfo always yields try_again. Example: provisioning disabled, WiFi
     * mandatory, WiFi connected, valid kit, no modem gives ok_got_it; the same case with a modem
     * gives _continue.
     */
    private fun checkConnectivityAndGetPositiveButtonText(
        connectivityInfo: EnvoyCommunicationDeviceConnectivityStatus?,
        isWifiEthernetMandatory: Boolean,
        isCellModemProvisioningDisable: Boolean,
        isWifiOrEthConnected: Boolean?
    ): Int {
        // Each of the four branches below overwrites this, and together they cover every pairing
        // of the two flags.
        var positiveButtonRes = R.string.ok_got_it
        if (isCellModemProvisioningDisable && isWifiEthernetMandatory) {
            positiveButtonRes = if (isWifiOrEthConnected == true && connectivityInfo != null
                && connectivityInfo.isCommsKitPresent && connectivityInfo.isValidCommKitSerialNum) {
                if (connectivityInfo.isCellularModemPresent) {
                    R.string._continue
                } else {
                    R.string.ok_got_it
                }
            } else {
                R.string.try_again
            }
        } else if (isCellModemProvisioningDisable && !isWifiEthernetMandatory) {
            positiveButtonRes = if (isWifiOrEthConnected == true && connectivityInfo != null
                && connectivityInfo.isCellularModemPresent) {
                if (connectivityInfo.isCommsKitPresent && connectivityInfo.isValidCommKitSerialNum) {
                    R.string._continue
                } else {
                    R.string.try_again
                }
            } else {
                if (connectivityInfo != null && connectivityInfo.isCommsKitPresent && connectivityInfo.isValidCommKitSerialNum) {
                    R.string.ok_got_it
                } else {
                    R.string.try_again
                }
            }
        } else if (!isCellModemProvisioningDisable && isWifiEthernetMandatory) {
            positiveButtonRes = if (isWifiOrEthConnected == true && connectivityInfo != null
                && connectivityInfo.isCellularModemPresent && connectivityInfo.isCommsKitPresent
                && connectivityInfo.isValidCommKitSerialNum
            ) {
                R.string._continue
            } else {
                R.string.try_again
            }
        } else {
            positiveButtonRes = if (connectivityInfo != null && connectivityInfo.isCellularModemPresent
                && connectivityInfo.isCommsKitPresent && connectivityInfo.isValidCommKitSerialNum
            ) {
                if (isWifiOrEthConnected == true) {
                    R.string._continue
                } else {
                    R.string.ok_got_it
                }
            } else {
                R.string.try_again
            }
        }
        return positiveButtonRes
    }

    /**
     * Refresh is disabled exactly when SiteDataManager has no envoyInfo. disableRefresh is only
     * called when that differs from the layout's current state.
     */
    fun updatePullToRefresh(layoutPullToRefresh: ReloadFrameLayout) {
        val isTriggerRprToProvisionPendingOrEnvoyIssueSystem = (SiteDataManager.instance.envoyInfo == null)
        if (layoutPullToRefresh.isDisabled != isTriggerRprToProvisionPendingOrEnvoyIssueSystem) {
            layoutPullToRefresh.disableRefresh(isTriggerRprToProvisionPendingOrEnvoyIssueSystem)
        }
    }

    /**
     * Pairs with the positive label: ok_got_it gets an empty negative label, and every other label
     * gets the cancel string.
     */
    private fun setNegativeButtonText(positiveButtonRes: Int): String {
        return if (positiveButtonRes == R.string.ok_got_it) {
            ""
        } else {
            resources.getString(R.string.cancel)
        }
    }

    /**
     * Envoy screens take a connectivity change with the connected flag only; the activity's
     * two-argument call is handed on to it.
     */
    open fun onConnectivityChange(isConnected: Boolean) {
    }

    /**
     * Drops the network tag so subclasses only override the one-argument hook; the base hook does
     * nothing.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        onConnectivityChange(isConnected)
    }

    /**
     * Dismisses before dropping the references so the dialog's window does not outlive the view.
     * Clearing both fields makes the next call build a fresh dialog for the new view.
     */
    override fun onDestroyView() {
        cellularAlertDialog?.dismiss()
        cellularAlertDialog = null
        cellularLayoutView = null
        super.onDestroyView()
    }

    /**
     * Static helpers take the fragment explicitly; being in the companion, they can still read its
     * private cellularLayoutView.
     */
    companion object {
        @JvmStatic
        private fun setErrorMessage(
            isConnectedToIG: Boolean,
            fragment: EnvoyBaseFragment,
            isRow: Boolean,
            hasCommsKit: Boolean,
            connectivityInfo: EnvoyCommunicationDeviceConnectivityStatus?,
            showCommsKitNote: Boolean,
            isCellModemProvisioningDisable: Boolean,
            isWifiEthernetMandatory: Boolean,
            hasCellModem: Boolean,
            isCommsKitPresent: Boolean,
            hasWifiEthernet: Boolean,
            isWeakCellModemStrength: Boolean,
            shouldNotMandateForCellModem: Boolean
        ): String {
            // The IG case returns at once, so none of the view toggles below happen for it.
            if (isConnectedToIG) {
                return fragment.resources.getString(R.string.ig_not_connected_to_wifi_ethernet_for_ensemble_commissioning)
            }
            // Base message: a weak modem signal or disabled provisioning picks the wording without
            // a cell modem. Some cases below replace it.
            var setErrorMsg = if (isWeakCellModemStrength || isCellModemProvisioningDisable) {
                fragment.resources.getString(R.string.envoy_not_connected_to_wifi_ethernet_for_ensemble_commissioning)
            } else {
                fragment.resources.getString(R.string.envoy_not_connected_to_cell_modem_wifi_ethernet_for_ensemble_commissioning)
            }
            // A ROW system without a comms kit gets the USB connection image. From the caller,
            // this and showCommsKitNote cannot both hold, because they need different system
            // categories.
            if (isRow && !isCommsKitPresent) {
                fragment.cellularLayoutView?.findViewById<ComposeView>(R.id.zoomableImageView)?.apply {
                    visibility = View.VISIBLE
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                    setContent(usbConnectionFromEnvoyToSolrovoImage)
                }
            }

            Timber.i("cellularModem: $hasCellModem, commsKit: $isCommsKitPresent, wifiEthernet: $hasWifiEthernet")
            var description = ""

            // The outer choice follows the two provisioning flags, and the inner one follows
            // modem, kit and WiFi presence. A case either replaces the base message and hides the
            // description view (kit missing, the rest present) or fills description. The else case
            // is reached only when all three are present and gives an empty message.
            when {
                // Example: non-ROW, modem present, no kit, WiFi present; the first case sets the
                // message to please_connect_comm_kit_to_move_forward and hides the description. In
                // the first three cases shouldNotMandateForCellModem lets a missing modem count as
                // present.
                isCellModemProvisioningDisable && isWifiEthernetMandatory -> {
                    when {
                        (hasCellModem || shouldNotMandateForCellModem) && !isCommsKitPresent && hasWifiEthernet -> {
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = if (isRow)
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                            else
                                fragment.getString(R.string.please_connect_comm_kit_to_move_forward)
                        }
                        (hasCellModem || shouldNotMandateForCellModem) && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_the_comm_kit_and_configure_wifi_ethernet)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        (hasCellModem || shouldNotMandateForCellModem) && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_configure_envoy_for_wifi_ethernet)
                        }
                        !hasCellModem && !isCommsKitPresent && hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_the_comm_kit_and_it_is_recommended_to_connect_cell_modem)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        !hasCellModem && isCommsKitPresent && hasWifiEthernet -> {
                            description = fragment.getString(R.string.it_is_recommended_to_connect_the_cell_modem)
                        }
                        !hasCellModem && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_configure_envoy_for_wifi_ethernet_and_it_is_recommended_to_connect_cell_modem)
                        }
                        !hasCellModem && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_comm_kit_and_configure_envoy_for_wifi_ethernet_it_is_recommended_to_connect_cell_modem)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        else -> {
                            description = ""
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = ""
                        }
                    }
                }

                // Same shape as the mandatory branch, but a missing WiFi/Ethernet is worded as a
                // recommendation instead of a requirement.
                isCellModemProvisioningDisable && !isWifiEthernetMandatory -> {
                    when {
                        (hasCellModem || shouldNotMandateForCellModem) && !isCommsKitPresent && hasWifiEthernet -> {
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = if (isRow)
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                            else
                                fragment.getString(R.string.please_connect_comm_kit_to_move_forward)
                        }
                        (hasCellModem || shouldNotMandateForCellModem) && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_the_comm_kit_and_it_is_recommended_to_configure_envoy_for_wifi_ethernet)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        (hasCellModem || shouldNotMandateForCellModem) && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.it_is_recommended_to_configure_envoy_for_wifi_ethernet)
                        }
                        !hasCellModem && !isCommsKitPresent && hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_the_comm_kit_and_it_is_recommended_to_connect_cell_modem)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        !hasCellModem && isCommsKitPresent && hasWifiEthernet -> {
                            description = fragment.getString(R.string.it_is_recommended_to_connect_the_cell_modem)
                        }
                        !hasCellModem && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.it_is_recommended_to_configure_envoy_for_wifi_ethernet_and_connect_cell_modem)
                        }
                        !hasCellModem && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow) {
                                fragment.getString(R.string.please_connect_comm_kit_and_it_is_recommended_to_connect_cell_modem_and_configure_envoy_for_wifi_ethernet)
                            } else {
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                            }
                        }
                        else -> {
                            description = ""
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = ""
                        }
                    }
                }

                // when cellular modem enable & wifi ethernet mandatory
                !isCellModemProvisioningDisable && isWifiEthernetMandatory -> {
                    // Here a missing modem is not waived by shouldNotMandateForCellModem, and its
                    // wording asks the installer to connect it rather than recommending it.
                    when {
                        hasCellModem && !isCommsKitPresent && hasWifiEthernet -> {
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = if (isRow)
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                            else
                                fragment.getString(R.string.please_connect_comm_kit_to_move_forward)
                        }
                        hasCellModem && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_the_comm_kit_and_configure_wifi_ethernet)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        hasCellModem && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_configure_envoy_for_wifi_ethernet)
                        }
                        !hasCellModem && !isCommsKitPresent && hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_comm_kit_and_cell_modem)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        !hasCellModem && isCommsKitPresent && hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_connect_the_cell_modem)
                        }
                        !hasCellModem && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_configure_envoy_for_wifi_ethernet_and_connect_cell_modem)
                        }
                        !hasCellModem && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_comm_kit_and_cell_modem_and_configure_envoy_for_wifi_ethernet)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        else -> {
                            description = ""
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = ""
                        }
                    }
                }
                else -> {
                    // Neither flag set: the modem is asked for outright, while WiFi/Ethernet is
                    // only recommended.
                    when {
                        hasCellModem && !isCommsKitPresent && hasWifiEthernet -> {
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = if (isRow)
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                            else
                                fragment.getString(R.string.please_connect_comm_kit_to_move_forward)
                        }
                        hasCellModem && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_the_comm_kit_and_it_is_recommended_to_configure_envoy_for_wifi_ethernet)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        hasCellModem && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.it_is_recommended_to_configure_envoy_for_wifi_ethernet)
                        }
                        !hasCellModem && !isCommsKitPresent && hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_comm_kit_and_cell_modem)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        !hasCellModem && isCommsKitPresent && hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_connect_the_cell_modem)
                        }
                        !hasCellModem && isCommsKitPresent && !hasWifiEthernet -> {
                            description = fragment.getString(R.string.please_connect_the_cell_modem_recommended_to_configure_wifi_ethernet)
                        }
                        !hasCellModem && !isCommsKitPresent && !hasWifiEthernet -> {
                            description = if (!isRow)
                                fragment.getString(R.string.please_connect_comm_kit_and_cell_modem_and_recommended_to_configure_envoy_for_wifi_ethernet)
                            else
                                fragment.getString(R.string.envoy_comms_kit_connection_description)
                        }
                        else -> {
                            description = ""
                            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                            setErrorMsg = ""
                        }
                    }
                }
            }
            // Written every time, so the cases that leave description empty clear any earlier
            // text.
            fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.text = description
            // A kit with an invalid serial folds the description and the faulty-kit guidance into
            // the returned message, and hides the separate view so everything appears in one
            // place. The parts are joined by " \n\n"; a null connectivityInfo skips this.
            if (hasCommsKit) {
                if (connectivityInfo != null && !connectivityInfo.isValidCommKitSerialNum) {
                    fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitConnectionDescription)?.visibility = View.GONE
                    StringBuilder().let { builder ->
                        builder.append(setErrorMsg)
                        builder.append(" \n\n")
                        builder.append(description)
                        builder.append(" \n\n")
                        builder.append(fragment.getString(R.string.faulty_comms_kit_desc_with_points))
                        builder.append(" \n\n")
                        builder.append(fragment.getString(R.string.replace_comms_kit_if_persistent))
                        setErrorMsg = builder.toString()
                    }
                }
            }
            // The note is rendered from HTML via Utility.getHtmlSpan. The image view is shared
            // with the ROW USB image, and this content replaces whatever it held.
            if (showCommsKitNote) {
                fragment.cellularLayoutView?.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE
                fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitNote)?.visibility = View.VISIBLE
                fragment.cellularLayoutView?.findViewById<TextView>(R.id.tvEnvoyCommsKitNote)?.text = Utility.getHtmlSpan(fragment.getString(R.string.comms_kit_note))
                fragment.cellularLayoutView?.findViewById<ComposeView>(R.id.zoomableImageView)?.apply {
                    visibility = View.VISIBLE
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                    setContent(commsKitUpdateImage)
                }
            }
            // The returned string becomes tvWifiEthDescription's text and the popup description in
            // the activation log.
            Timber.i("Description for cell modem comms kit ethernet: $setErrorMsg")
            return setErrorMsg
        }

        /**
         * A null view, for example an id missing from the layout, is ignored. The drawable goes on
         * the left, and 0 for the other sides leaves them empty.
         */
        @JvmStatic
        private fun setTextAndDrawable(view: TextView?, @StringRes string: Int, @DrawableRes drawable: Int) {
            if (view == null) {
                return
            }
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
            view.setText(string)
        }
    }
}
