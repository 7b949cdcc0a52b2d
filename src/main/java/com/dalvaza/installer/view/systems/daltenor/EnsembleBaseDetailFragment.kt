/*
 * Shared detail-screen behaviour for one ensemble device whose DeviceType is set by a subclass or
 * read from the "device_type" argument. Subclasses fill system, ensembleDevice and
 * ensembleViewModel, then call the helpers here with their own views. Each helper writes the
 * device's fields into those views and falls back to "not available" or "unknown" strings when a
 * value is missing. Deleting a device runs through a confirmation dialog, then an IPAMA check,
 * then deletion through the Envoy or locally. A pairing-status refresh runnable is paired with a
 * handler that exists only between onStart and onStop.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.devices.EnDeviceStatus
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.StateIndicatorView
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import java.util.Locale

/**
 * Base class for Ensemble Device Detail
 */
open class EnsembleBaseDetailFragment : EnvoyBaseFragment() {

    /**
     * Detail state that subclasses assign before calling the helpers; every helper reads these
     * with safe calls, so a null value shows as missing data instead of failing.
     */
    var system: EnSystem? = null
    var ensembleDevice: EnsembleDevice? = null
    var ensembleInventoryDevice: EnsembleInventory.Device? = null
    var ensembleViewModel: EnsembleViewModel? = null

    /**
     * Held only from onAttach to onDetach, and null when the host is not a MainActivity; the
     * delete dialogs are hosted on this activity, not on the context passed in.
     */
    private var attachedActivity: MainActivity? = null
    /**
     * Must be set by a subclass or from the arguments in onCreate before any helper reads it,
     * since reading an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var type: DeviceType

    /**
     * Nulled in onStop and recreated in onStart, so callers posting pairingStatusRunnable need a
     * safe call; a post made while stopped does nothing.
     */
    var pairingStatusHandler: Handler? = Handler()
        private set

    /**
     * Refreshes the Ensemble device pairing status
     */
    val pairingStatusRunnable = Runnable {
        ensembleViewModel?.updateEnsemblePairingStatus()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedActivity = context as? MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is parsed only when a subclass has not already assigned type.
        // DeviceType.valueOf throws IllegalArgumentException for a name that matches no constant,
        // and the log line below reads type, so it must be set by that point.
        if (!::type.isInitialized) {
            arguments?.run {
                if (containsKey("device_type")) {
                    getString("device_type")?.let {
                        type = DeviceType.valueOf(it)
                    }
                }
            }
        }
        Timber.i(javaClass.simpleName, "$type Screen started")
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    override fun onStart() {
        super.onStart()
        // Restores the handler that onStop cleared, so refresh posts work again after the fragment
        // restarts.
        if (pairingStatusHandler == null) {
            pairingStatusHandler = Handler()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending refreshes are removed before the handler is dropped, so none runs while the
        // fragment is stopped.
        pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
        // The handler is recreated in onStart, so posts on pairingStatusHandler resume once the
        // fragment starts again.
        pairingStatusHandler = null
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // No need to implement anything
    }

    /**
     * Button delete click listener
     */
    fun buttonDeleteClickListener(context: Context?) {

        // With no context, no dialog is shown.
        context ?: return

        val bundle = Bundle()
        // The same bundle is attached to the analytics event of both the confirm and the cancel
        // listener.
        bundle.putString("serialNumber", ensembleDevice?.serialNumber)
        var message = ""
        var ok = ""
        var cancel = ""


        // For any type other than SOLROVO or ENCHARGE the dialog is shown with empty message and
        // button labels.
        when (type) {
            DeviceType.SOLROVO -> {
                ok = this.getString(R.string._continue)
                cancel = this.getString(R.string.cancel)
                message = this.getString(R.string.retiring_solrovo_warning)
            }
            DeviceType.ENCHARGE -> {
                ok = this.getString(R.string.yes)
                cancel = this.getString(R.string.cancel)
                message = this.getString(R.string.are_you_sure_you_want_to_retire_the, getString(R.string.encharge))
            }
            else -> {

            }
        }

        // The message and button labels come from the when block above, keyed on type.
        DialogUtils.displayConfirmation(
                context = attachedActivity,
                message = message,
                // Deletion confirmed
                positiveListener = DialogInterface.OnClickListener { _, _ ->
                    Timber.i("Delete Ensemble device selected")
                    // The dialog can outlive the fragment, so once it is detached a click is
                    // ignored.
                    if (!isAdded) {
                        return@OnClickListener
                    }
                    AnalyticsUtil.getInstance().logEvent(
                        context,
                        if (type == DeviceType.ENCHARGE) "deleting_encharge_selected"
                        else "deleting_solrovo_selected",
                        bundle
                    )

                    // For an Encharge R3 in IPAMA, the view model can block the retirement. In
                    // that case an error dialog is shown and no deletion is attempted.
                    if(ensembleViewModel?.isEnchargeR3InIpama(context, type, ensembleDevice ) == true) {
                        if(ensembleViewModel?.showEnchargeRetirePopupForIpama(ensembleDevice) == true) {
                            DialogUtils.showErrorDialog(
                                null,
                                message = context.getString(R.string.ipama_encharge_retire_error),
                                positiveButtonText = context.getString(R.string.ok),
                                buttonCount = 1,
                                fragmentManager = childFragmentManager,
                                activity =  activity
                            )
                            return@OnClickListener
                        }
                    }

                    // Phone is connected to the Envoy: delete through the Envoy
                    if (ensembleViewModel?.isPhoneEnvoyConnected()?.value == true) {
                        // A loading dialog is shown while the Envoy deletion runs.
                        DialogUtils.showDialog(
                            attachedActivity,
                            true,
                            attachedActivity?.getString(R.string.loading)
                        )
                        // The Envoy route takes priority even for a device that never reported.
                        // When the phone is not connected and the device has reported, confirming
                        // does nothing.
                        ensembleViewModel?.deleteEnsembleDeviceFromEnvoy(ensembleDevice, system)
                    }
                    // Device has never reported: delete it locally
                    else if (ensembleDevice?.lastReport == null) {
                        ensembleViewModel?.deleteEnsembleDeviceFromLocal(ensembleDevice, system)
                    }
                },
                // Deletion cancelled
                negativeListener = DialogInterface.OnClickListener { _, _ ->
                    if (!isAdded) {
                        return@OnClickListener
                    }
                    AnalyticsUtil.getInstance().logEvent(
                        context,
                        if (type == DeviceType.ENCHARGE) "deleting  Encharge_cancelled"
                        else "deleting_solrovo_cancelled",
                        bundle
                    )
                },
                positiveText = ok,
                negativeText = cancel,
                cancelable = true
        )
    }

    /**
     * Set button delete's visibility
     */
    fun setDeleteButtonVisibility(btDelete: AppCompatButton?) {
        // Example: a device that reported through Envoy A, while the phone is connected to Envoy
        // B, gets GONE. It is VISIBLE only when the phone is connected, the system is privileged
        // and the current Envoy serial equals reportingEnvoy. A device that never reported is
        // always VISIBLE here.
        btDelete?.run {
            visibility =
                if (ensembleDevice?.lastReport != null) {
                    if (ensembleViewModel?.isPhoneEnvoyConnected()?.value == true && system?.isPrivileged == true && ensembleViewModel?.currentEnvoySerialNumber?.value == ensembleDevice?.reportingEnvoy) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    View.VISIBLE
                }
        }

        // For an IPAMA Encharge R3, this check runs last, so its result replaces whatever the rule
        // above chose.
        val isIpamaUser = ensembleViewModel?.isEnchargeR3InIpama(context, type, ensembleDevice) ?: false
        if(isIpamaUser) {
            if (ensembleViewModel?.showDeleteButtonForIpama(ensembleDevice) == true) {
                btDelete?.visibility = View.VISIBLE
            } else {
                btDelete?.visibility = View.GONE
            }
        }
    }

    /**
     * Set the change Envoy button's visibility
     */
    fun setChangeEnvoyBtnVisibility(tvChangeEnvoy: TextView) {
        val isNormal = ensembleDevice?.isNormal(ensembleViewModel?.isPhoneEnvoyConnected()?.value == true)
        val isReportingEnvoyInSystem =
            system?.envoys?.map { it.serialNumber }?.contains(ensembleDevice?.reportingEnvoy)
        val reportingEnvoy = ensembleDevice?.reportingEnvoy
        val envoyCount = system?.envoys?.size
        // The change Envoy option is always hidden
        tvChangeEnvoy.visibility = View.GONE
    }

    /**
     * Shows the device's signalStrength in the rlStrength block of the given layout, with the
     * value converted by toInt for the indicator.
     */
    fun setSignalStrengthUI(layoutStrength: View?) {
        var tvPower: TextView? = null
        var relativeStrength: RelativeLayout? = null
        ensembleDevice?.signalStrength?.run {
            layoutStrength?.run {
                relativeStrength = findViewById(R.id.rlStrength)
                relativeStrength?.let {
                    it.findViewById<StateIndicatorView>(R.id.stateIndicatorViewGhz)?.visibility = View.VISIBLE
                    it.findViewById<StateIndicatorView>(R.id.stateIndicatorViewGhz).strength = toInt()
                    it.findViewById<TextView>(R.id.tvPowerValueGhz)?.text = getString(R.string.strength_ghz)
                }
            }
        }
        // Reached when the device has no signal strength or the first lookup found no rlStrength.
        // In that case only the power label is set to "not available".
        if (relativeStrength == null) {
            layoutStrength?.run {
                relativeStrength = findViewById(R.id.rlStrength)
                tvPower = relativeStrength?.findViewById(R.id.tvPowerValueGhz)
            }
            tvPower?.text = getString(R.string.na)
        }
    }

    fun setZalleRioNameBasedOnReportingEnvoy(tvZalleRio: TextView) {
        // Finds the Envoy whose serial equals reportingEnvoy. With no match the text is left
        // unchanged, and if several match, the last one wins; a null zalleRioName shows "not
        // available".
        system?.envoys?.run {
            forEach {
                if (it.serialNumber == ensembleDevice?.reportingEnvoy) {
                    tvZalleRio.text = it.zalleRioName ?: context?.getString(R.string.na)
                }
            }
        }
    }

    fun setTemperatureAndZalleRioUI(tvAvgTemp: TextView?, tvZalleRio: TextView?) {
        //Display Average Temperature
        tvAvgTemp?.run {
            // toInt drops the fraction, so an average of 24.8 shows "24 ℃"; a null average shows
            // "not available".
            text = ensembleDevice?.avgTemperature?.toInt()?.let {
                "$it ℃"
            } ?: getString(R.string.na)
        }
    }

    fun updateNavigationBar(title: String, tbDetails: EnToolbar?) {
        // with on a nullable toolbar, so each call is skipped when tbDetails is null.
        with(tbDetails) {
            this?.addHeaderTitles(title)
            this?.setNavigationIcon(R.drawable.ic_back)
            this?.setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * Returns grid connected state singular ui
     */
    fun getGridConnectedState(): String {
        val gridState = ensembleDevice?.gridState
        // A "-" grid state is passed to DeviceUtils.getStatus as null, with the unknown string as
        // its third argument. The result is capitalized with Locale.ROOT, so "unknown" becomes
        // "Unknown"; without a context, the unknown string itself is used.
        val status = if (gridState == "-") null else gridState
        return (context?.let { context ->
            DeviceUtils.getStatus(context, status, getString(R.string.unknown))
        } ?: getString(R.string.unknown)).capitalize(Locale.ROOT)
    }

    /**
     * Set grid connected status singular ui
     */
    fun setGridConnectedUI(
        rlGridConnectivityStatus: RelativeLayout?,
        ivGridConnection: ImageView?,
        tvGridConnectionStatus: TextView?
    ) {
        // The grid row is shown only for SOLROVO; every other type hides it.
        rlGridConnectivityStatus?.visibility =
            if (type == DeviceType.SOLROVO) {
                View.VISIBLE
            } else {
                View.GONE
            }

        ivGridConnection?.let {
            it.setImageResource(
                if (ensembleDevice?.gridState?.contains(getString(R.string.connected)) == true) {
                    R.drawable.shape_round_green
                } else {
                    R.drawable.shape_round_orange
                }
            )
        }

        tvGridConnectionStatus?.run { text = getGridConnectedState() }
    }

    /**
     * Sets Zigbee Dongle Ui
     */
    fun setZigbeeDongleUI(layoutZigbeeDongle: View?, subStatusIcon: ImageView?) {
        layoutZigbeeDongle?.run {
            // With no zigbee serial the whole block is skipped and the views keep their current
            // state. requireView throws IllegalStateException when the fragment has no view, so
            // call this only while the view exists.
            if (ensembleDevice?.zigbeeSerialNumber != null) {
                requireView().findViewById<ImageView>(R.id.iv_status_icon).visibility = View.VISIBLE
                layoutZigbeeDongle.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                subStatusIcon?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_serial_number)?.run {
                    text = ensembleDevice?.zigbeeSerialNumber ?: getString(R.string.na)
                }

                layoutZigbeeDongle.findViewById<TextView>(R.id.tv_status)?.run {
                    text = DeviceUtils.getStatus(layoutZigbeeDongle.context, ensembleDevice?.zigbeeStatus)
                }
                requireView().findViewById<ImageView>(R.id.iv_status_icon).setImageResource(
                    if (ensembleDevice?.zigbeeStatus == getString(R.string.connected)) {
                        R.drawable.shape_round_green
                    } else {
                        R.drawable.shape_round_orange
                    }
                )
            }
        }
    }

    /**
     * Update the current status state
     */
    fun updateDeviceStatus(
        status: Pair<String, Int>,
        tvDeviceStatus: TextView?,
        subStatusIcon: ImageView?,
        isDeviceR3: Boolean
    ) {
        // With no context nothing changes. EnvoyHelper turns the pair into display text and a
        // State, and only State.CONNECTED gets the green shape.
        context?.run {
            if (status.first != null) {
                val deviceStateUi = EnvoyHelper.getEnsembleDeviceStatusText(
                    this,
                    status.second,
                    status.first,
                    isEnsembleDeviceR3 = isDeviceR3
                )
                val connectedState = deviceStateUi.second
                tvDeviceStatus?.text = deviceStateUi.first
                subStatusIcon?.setImageResource(
                    if (connectedState == State.CONNECTED) {
                        R.drawable.shape_round_green
                    } else {
                        R.drawable.shape_round_orange
                    }
                )
            }
        }
    }

    /**
     * Updates the device status text and status icon
     */
    fun updateStatus(tvDeviceStatus: TextView?, subStatusIcon: ImageView?, isDeviceR3: Boolean) {
        // R3 path: deviceStatus is uppercased and matched against EnDeviceStatus names. For
        // example, "normal" maps to NORMAL and shows the connected string, while ENCHARGE or
        // SOLROVO show disconnected. Any other constant uses its own stringResId, and a null or
        // unmatched status shows a capitalized "Unknown".
        if (isDeviceR3) {
            tvDeviceStatus?.text =
                ensembleDevice?.deviceStatus?.uppercase(Locale.ROOT)?.run {
                    // Returning null from run makes the elvis fallback to "Unknown" apply.
                    val deviceStatus = EnDeviceStatus.values().firstOrNull { it.name == this } ?: return@run null
                    when (deviceStatus) {
                        EnDeviceStatus.NORMAL -> {
                            R.string.connected
                        }
                        EnDeviceStatus.ENCHARGE, EnDeviceStatus.SOLROVO -> {
                            R.string.disconnected
                        }
                        else -> {
                            deviceStatus.stringResId
                        }
                    }.run {
                        context?.getString(this)
                    }
                } ?: getString(R.string.unknown).capitalize(Locale.ROOT)
        } else {
            // Non-R3 path: the device builds its own status string from the phone-to-Envoy
            // connection flag, and null falls back to "Unknown".
            tvDeviceStatus?.text = ensembleDevice?.getDeviceStatusString(
                context,
                ensembleViewModel?.isPhoneEnvoyConnected()?.value == true
            )
                ?: getString(R.string.unknown).capitalize(Locale.ROOT)
        }

        // The icon ignores isDeviceR3. It is green only when isNormal returns true for the current
        // connection flag, and orange otherwise, including when ensembleDevice is null.
        subStatusIcon?.setImageResource(
            if (ensembleDevice?.isNormal(ensembleViewModel?.isPhoneEnvoyConnected()?.value == true) == true) {
                R.drawable.shape_round_green
            } else R.drawable.shape_round_orange
        )
    }
}
