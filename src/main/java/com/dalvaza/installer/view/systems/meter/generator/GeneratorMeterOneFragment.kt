/*
 * Runs the first generator meter step, which takes the site off grid before the meter reading is
 * validated. A tap on the off-grid button goes through a chain of checks in initUi: firmware
 * update, DER settings, encharge DC switches, PCU communication and multimode state. A check that
 * needs data asks the view model, and a later timer or observer callback clicks the button again
 * so the chain runs with updated flags. Grid relay readings in onGridRelayResponse move the button
 * through progress states until the relay reports OPEN, which locks the off-grid button and
 * enables Next. Count-down timers share flags with the relay handler and are cancelled in
 * onDestroy.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.state.hasAnySolrovoR2orR3
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogFragment
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogType
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter
import com.github.ybq.android.spinkit.SpinKitView
import java.util.Locale
import timber.log.Timber
import app.callbacks.meter.GeneratorMeterOneObserver

/**
 * The off-grid progress lives in plain private fields, so each new instance starts from the
 * defaults declared here.
 */
class GeneratorMeterOneFragment : MeterBaseFragment() {

    /**
     * Activity-scoped view model set in initUi. It is null until initUi runs with an attached
     * activity, so every call through it is a no-op before then.
     */
    var generatorMeterConfigViewModel: GeneratorMeterConfigViewModel? = null
        private set
    /**
     * True while the 90 second wait after the DC switch dialog is running. While set,
     * onGridRelayResponse returns before touching the relay UI, and
     * checkTimerStatusAndSendOffgridRequest polls instead of sending.
     */
    private var is90SecTimerRunning = false
    /**
     * Set true only when the view model reports that no encharge DC switch is off. Until then,
     * each off-grid tap on an encharge system asks for the inventory and DC switch state again.
     */
    private var isDCSwitchONForAllEncharge = false
    private var derSettingToEnvoyTimer: CountDownTimer? = null
    private var enchargeModeTimer: CountDownTimer? = null
    private var buttonState = Constants.ButtonState.NEXT
    /**
     * Set by onPcUsCommunicatingChanged. While false, a Solrovo R2 system with IQ8 PVs asks for
     * device status on each tap instead of going further down the chain.
     */
    private var isPCUsCommunicatingToEnvoy = false
    private var isSystemHasEncharge = false
    /**
     * Set when the command is sent or when a relay reading is already OPEN. onGridRelayResponse
     * ignores relay states until this is true.
     */
    private var offgridCommandSent = false
    /**
     * 10 * 60 = 600 seconds, which the multimode timer turns into 600 * 1000L = 600000 ms with one
     * tick per second.
     */
    private val WAITING_TIME_IN_SEC = 10 * 60
    /**
     * Set once the relay reports OPEN. Later relay readings still refresh the production message
     * and offgridCommandSent, then return before the relay-state UI.
     */
    private var isSystemOffGrid = false

    private var miMultiModeOperationProgressTimer: CountDownTimer? = null
    /**
     * True while the 10 minute multimode timer runs. Together with isSolrovoR2AndIQ8Pv it routes
     * relay readings into the multimode branch of onGridRelayResponse.
     */
    private var miMultiModeOpreationInProgress = false
    /**
     * Computed once in initUi from the system data present at that time.
     */
    private var isSolrovoR2AndIQ8Pv = false
    private var offGridWaitTimer: CountDownTimer? = null
    /**
     * Starts true, so the 90 second encharge check shows no toast unless a processed relay reading
     * on an encharge system reported a mode other than "multimode-offgrid".
     */
    private var isEnchargeGridModeRight = true


    companion object {
        /**
         * newInstance overwrites this with every fragment it creates, so it holds the most recent
         * instance. Nothing here clears it.
         */
        var mInstance: GeneratorMeterOneFragment? = null
        fun newInstance(): GeneratorMeterOneFragment? {
            mInstance = GeneratorMeterOneFragment()
            return mInstance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_generator_meter_one, container, false)

    /**
     * initUi runs first because it looks up views through requireView and wires the observers.
     * resetCounter then makes sure Next starts disabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        resetCounter()
    }

    override fun onDestroy() {
        // The 30 second DER timer and the 10 minute multimode timer are cancelled too.
        waitFor30SecToDerToSet(false)
        miMultiModeOperationProgressTimer?.cancel()
        waitFor90SecAndCheckEnchargeMode(false)
        // The false branch also clears is90SecTimerRunning, which ends the 5 second polling loop
        // in checkTimerStatusAndSendOffgridRequest.
        waitFor90SecToOffGridRequest(false)
        super.onDestroy()
    }

    /**
     * Error tips are rebuilt only while llContainer can still be found in the view. The Next
     * button then switches to Try Again, which is enabled whatever the off-grid state is.
     */
    override fun onMeterError(error: List<String>) {
        super.onMeterError(error)
        if (view?.findViewById<LinearLayout?>(R.id.llContainer) != null) showErrorTips(true, error)
        updateNextButtonText(Constants.ButtonState.TRY_AGAIN)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        super.onConnectivityChange(isConnected, tag)
    }

    /**
     * Does nothing when the fragment has no activity, so a timer that finishes after detach does
     * not touch a dialog.
     */
    private fun showWaitingLoaderFor30Sec(isShow: Boolean) {
        activity?.let {
            DialogUtils.showDialog(
                it,
                isShow,
                getString(R.string.configuring_der_relay_settings_for_solrovo)
            )
        }
    }

    /**
     * With 30000 ms and 1000 ms ticks this logs about 30 times. On finish it hides the loader and
     * clicks the off-grid button again, so the click chain re-checks isDERProperSet. If the DER is
     * still not set, updateDERSettings is called again and another 30 second wait starts.
     */
    private fun waitFor30SecToDerToSet(isShow: Boolean) {
        if (isShow) {
            derSettingToEnvoyTimer = object : CountDownTimer(30000, 1000) {
                override fun onTick(l: Long) {
                    Timber.i("#generatorMeter: Before OFF grid FV-> derSettingToEnvoyTimer operation milliseconds : $l")
                }

                override fun onFinish() {
                    Timber.i("#generatorMeter: Before OFF grid FV-> derSettingToEnvoyTimer max time " + "[30 sec] finished.. call onGridToggleClickListener()")
                    showWaitingLoaderFor30Sec(false)
                    // view is null once the view is destroyed, and the ?. chain then skips the
                    // click.
                    this@GeneratorMeterOneFragment.view?.findViewById<LinearLayout>(R.id.btOffGrid)?.performClick()
                }
            }.also { it.start() }
            showWaitingLoaderFor30Sec(true)
        } else {
            derSettingToEnvoyTimer?.cancel()
            showWaitingLoaderFor30Sec(false)
            Timber.i("#generatorMeter: Before OFF grid FV -> derSettingToEnvoyTimer operation timer cancelled..")
        }
    }

    /**
     * Restarts a 90 second wait; the previous timer is cancelled first. It is started only from
     * the DC switch dialog callback in onDcSwitchStatusChanged.
     */
    private fun waitFor90SecToOffGridRequest(isShow: Boolean) {
        if (isShow) {
            offGridWaitTimer?.cancel()
            offGridWaitTimer = object : CountDownTimer(1000L * 90, 1000) {

                /**
                 * Callback fired on regular interval.
                 * @param millisUntilFinished The amount of time until finished.
                 */
                override fun onTick(millisUntilFinished: Long) = Unit

                /**
                 * Callback fired when the time is up.
                 */
                override fun onFinish() {
                    is90SecTimerRunning = false
                    Timber.i("#generatorMeter: Before OFF grid FV -> waiting max time [90 sec] finished.. call off Grid click event..")
                    // The re-click runs the chain again. Because isDCSwitchONForAllEncharge is
                    // still false at that point, an encharge system queries its DC switches again.
                    this@GeneratorMeterOneFragment.view?.findViewById<LinearLayout>(R.id.btOffGrid)?.performClick()
                }

            }.also { it.start() }

            // This flag must be set before the call below, otherwise that call would send the
            // off-grid command at once instead of polling.
            is90SecTimerRunning = true
            // Also trigger checkTimerStatusAndSendOffgridRequest() to ensure proper status handling
            checkTimerStatusAndSendOffgridRequest()
        } else {
            is90SecTimerRunning = false
            offGridWaitTimer?.cancel()
            Timber.i("#generatorMeter: Before OFF grid FV -> [90 sec] wait timer cancelled..")
        }
    }

    /**
     * Checks the wait timer status and sends the off-grid request accordingly.
     */
    private fun checkTimerStatusAndSendOffgridRequest() {
        // Polls every 5000 ms, so a full 90 second wait gives about 18 passes. The disconnecting
        // text and spinner are shown only once all encharge DC switches were reported on.
        if (is90SecTimerRunning) {
            Timber.i("#generatorMeter: 90 Sec wait Timer is running.. so wait before sending Off grid request..")
            context?.let { context ->
                if (isDCSwitchONForAllEncharge) {
                    Timber.i("#generatorMeter: DC Switch ON for All Encharge is true.. so display (disconnecting grid) progress bar..")
                    requireView().findViewById<TextView>(R.id.tvBtOffGrid)
                        .setText(context.getString(R.string.disconnecting_from_grid))
                    requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE
                }
            }
            // This posted callback keeps polling while the view exists, until
            // is90SecTimerRunning becomes false.
            Handler(Looper.getMainLooper()).postDelayed({ if (view != null) checkTimerStatusAndSendOffgridRequest() }, 5000)
        } else {
            Timber.i("#generatorMeter: 90 Sec Timer is not running.. sending Off grid request..")
            // The encharge grid mode check starts just before the command, so its 90 seconds
            // measure the time the relay gets to report "multimode-offgrid".
            waitFor90SecAndCheckEnchargeMode(true)
            sendOffGridCommand()
        }
    }

    /**
     * The flag is set before the request, so relay readings that arrive afterwards pass the
     * offgridCommandSent guard in onGridRelayResponse. The relay state sent is the lowercased
     * string form of RelayState.OPEN.
     */
    private fun sendOffGridCommand() {
        offgridCommandSent = true
        generatorMeterConfigViewModel?.goOnGrid(DeviceUtils.RelayState.OPEN.toString().lowercase())
    }

    /**
     * Cancelled once the relay reports OPEN, or in onDestroy. When it runs the full 90 seconds, it
     * toasts a failure if the last processed reading left isEnchargeGridModeRight false.
     */
    private fun waitFor90SecAndCheckEnchargeMode(isShow: Boolean) {
        if (isShow) {
            enchargeModeTimer?.cancel()
            enchargeModeTimer = object : CountDownTimer(1000L * 90, 1000) {
                /**
                 * Callback fired on regular interval.
                 * @param millisUntilFinished The amount of time until finished.
                 */
                override fun onTick(millisUntilFinished: Long) {
                    Timber.i("#generatorMeter: During OFF grid: EnchargeGridMode -> milliseconds : $millisUntilFinished")
                }

                /**
                 * Callback fired when the time is up.
                 */
                override fun onFinish() {
                    Timber.i("#generatorMeter: During OFF grid: EnchargeGridMode -> After 90 secs -> Show toast")
                    if (!isEnchargeGridModeRight) context?.let {
                        Utility.showSingleToast(it, it.getString((R.string.gen_one_encharge_grid_mode_failure)))
                    }
                }

            }.also { it.start() }

        } else {
            enchargeModeTimer?.cancel()
            Timber.i("#generatorMeter: During OFF grid: EnchargeGridMode -> Cancelled")
        }
    }

    /**
     * Changes the checkbox text only when the connected envoy has Solrovo and no encharge. It
     * fills the warning with the first meter reading's active power, formatted by
     * MeterUtils.getReadings, so the shown production follows each relay reading. Nothing happens
     * if the activity is not a GeneratorMeterConfigActivity or has no system data.
     */
    private fun updateProductionPowerMessage() {
        val currentActivity = activity
        val systemData = (currentActivity as? GeneratorMeterConfigActivity)?.generatorMeterConfigViewModel?.systemData?.value
        val activePower = SiteDataManager.getInstance().meterReadings?.get(0)?.activePower
        val activePowerStr: String = MeterUtils.getReadings(activePower)
        // Check if system has encharge, if not then show production warning messages.
        systemData?.let { system ->
            if (!system.isConnectedEnvoyHasEncharge(generatorMeterConfigViewModel?.connectedEnvoySerialNumber?.value) &&
                system.isConnectedEnvoyHasSolrovo(generatorMeterConfigViewModel?.connectedEnvoySerialNumber?.value)) { // else show the existing message as regular flow.
                requireView().findViewById<View>(R.id.layoutInfo)?.findViewById<AppCompatCheckBox>(
                    R.id.checkBox
                )?.text = getString(R.string.generator_meter_config_step_1_warning, activePowerStr)
            }
        }

    }

    /**
     * Handles one grid relay reading. A null reading is ignored. Otherwise the production message
     * and offgridCommandSent are refreshed first, and then a series of early returns decides
     * whether the multimode branch or the relay-state UI runs.
     */
    fun onGridRelayResponse(gridRelayResponse: GridRelayResponse?) {
        gridRelayResponse ?: return
        updateProductionPowerMessage()
        Timber.i("#generatorMeter: Gen 1 Grid relay Response : $gridRelayResponse")
        Timber.i("#generatorMeter: Gen 1 isSolrovoR2AndIQ8Pv: $isSolrovoR2AndIQ8Pv, miMultiModeOpreationInProgress: $miMultiModeOpreationInProgress")
        val relayState = DeviceUtils.getRelayStatus(
            gridRelayResponse.gridRelayAdminState,
            gridRelayResponse.gridRelayOperationState
        ).uppercase(Locale.ROOT)

        // A relay that is already OPEN counts as sent, so the site still reaches the off-grid UI
        // below even when no command went out from this screen.
        if (relayState == DeviceUtils.RelayState.OPEN.name) {
            offgridCommandSent = true
        }

        // If it is true - then do not update the UI from Grid relay status updates (every 5 seconds).
        if (is90SecTimerRunning) {
            Timber.i("#generatorMeter: Live Status 90Sec Timer Running.. do not update the grid Relay Status (every 5 sec) observer..")
            return
        }

        // Only a reading with solarGridMode "multimode-ongrid" and der1State 1 ends the wait. It
        // stops the 10 minute timer, sends the off-grid command and starts the encharge check. Any
        // other reading keeps the waiting message. Both paths return before the relay-state UI.
        if (isSolrovoR2AndIQ8Pv && miMultiModeOpreationInProgress) {
            // Check if the system has reached multimode on-grid mode with DER1 state set.
            if (gridRelayResponse.solarGridMode == "multimode-ongrid" && gridRelayResponse.der1State == 1) {
                updateMiMultiModeOperationProgressBarUI(false)
                sendOffGridCommand()
                requireView().findViewById<AppCompatTextView>(R.id.tvMultiModeOnGrid).visibility = View.GONE
                waitFor90SecAndCheckEnchargeMode(true)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvMultiModeOnGrid).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvMultiModeOnGrid)
                    .text = getString(R.string.off_grid_disconnecting_multimode_ongrid_message)
                requireView().findViewById<TextView>(R.id.tvBtOffGrid)
                    .text = getString(R.string.disconnecting_from_grid)
                requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE
            }
            return
        }


        if (isSystemOffGrid) return
        // Only continue when the off grid check box is not unchecked
        view?.findViewById<View>(R.id.layoutInfo)?.findViewById<AppCompatCheckBox>(
            R.id.checkBox
        )?.let {
            if (!it.isChecked) return
        }
        if (!offgridCommandSent) return

        // Re-evaluated on every reading that gets this far. The value left when the 90 second
        // encharge timer ends decides whether the failure toast appears.
        if (isSystemHasEncharge) isEnchargeGridModeRight = gridRelayResponse.enchargeGridMode == "multimode-offgrid"

        if (relayState == DeviceUtils.RelayState.OPEN.name) {
            // The off-grid button is disabled before updateNextButtonText(NEXT) runs, because that
            // call enables Next as !btOffGrid.isEnabled, which gives !false = true.
            requireView().findViewById<LinearLayout>(R.id.btOffGrid).isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.btOffGrid).isClickable = false
            requireView().findViewById<TextView>(R.id.tvBtOffGrid).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvBtOffGrid)
                .text = getString(R.string.go_off_grid)
            requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvInfoOnGrid)
                .text = getString(R.string.system_is_now_off_grid)
            updateNextButtonText(Constants.ButtonState.NEXT)
            disableCheckboxLayout()
            // From now on the isSystemOffGrid guard above stops later readings from changing the
            // button again.
            isSystemOffGrid = true
            waitFor90SecAndCheckEnchargeMode(false)
            context?.let { context ->
                Utility.showToastAnywhere(
                    context,
                    getString(R.string.system_is_set_to_off_grid)
                )
            }
        } else if (relayState == DeviceUtils.RelayState.OFF_GRID_PROGRESS.name) {
            // A relay still moving off grid keeps the disconnecting text and spinner until a later
            // reading shows OPEN.
            requireView().findViewById<TextView>(R.id.tvBtOffGrid)
                .text = getString(R.string.disconnecting_from_grid)
            requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE

        } else if (relayState == DeviceUtils.RelayState.ON_GRID_PROGRESS.name) {
            requireView().findViewById<TextView>(R.id.tvBtOffGrid)
                .text = getString(R.string.connecting_to_grid)
            requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE
        } else {
            if(offgridCommandSent) return
            requireView().findViewById<LinearLayout>(R.id.btOffGrid).isEnabled = true
            requireView().findViewById<LinearLayout>(R.id.btOffGrid).isClickable = true
            requireView().findViewById<TextView>(R.id.tvBtOffGrid).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvBtOffGrid)
                .text = getString(R.string.go_off_grid)
            requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.GONE
        }

    }



    /**
     * Re-reads the firmware update state, so the next tap checks isFirmwareUpdateInProgress
     * against a fresh value.
     */
    private fun onFirmwareDialogConfirmed(dialog: DialogInterface?, which: Int) {
        generatorMeterConfigViewModel?.getFirmwareUpdateState()
    }

    /**
     * Without an activity, only addCheckListViews and the firmware query run, and the latter is a
     * no-op because the view model is still null.
     */
    private fun initUi() {
        activity?.let {
            // ViewModelProvider(activity) returns the instance kept in the activity's
            // ViewModelStore, so the same view model is used by everything that asks the activity
            // for it.
            generatorMeterConfigViewModel =
                ViewModelProvider(it)[GeneratorMeterConfigViewModel::class.java]
            val systemData = generatorMeterConfigViewModel?.systemData?.value as? EnSystem?
            val currentEnvoy =
                generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value as? String
            // Missing system data counts as no encharge. This check uses currentEnvoySerialNumber,
            // while the checkbox texts below use connectedEnvoySerialNumber.
            isSystemHasEncharge = systemData != null && systemData.isConnectedEnvoyHasEncharge(
                currentEnvoy
            )

            val isSolrovoR2 =
                SystemUtils.getSolrovoTypeFromSystem(context, systemData) == SolrovoType.SOLROVO_R2
            val systemHasIQ8Pvs = systemData != null && systemData.hasIQ8Pvs(it, currentEnvoy)

            Timber.i("#generatorMeter: Gen 1: isSolrovoR2 -> $isSolrovoR2, systemHasIQ8Pvs -> $systemHasIQ8Pvs")
            // Fixed for the life of the view and used to route relay readings into the multimode
            // branch.
            isSolrovoR2AndIQ8Pv = isSolrovoR2 && systemHasIQ8Pvs


            requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
                setOnClickListener{
                    // Next is accepted only after the off-grid button has been disabled, which
                    // happens once the relay reports OPEN, or when the Solrovo checkbox is not yet
                    // checked.
                    if (!requireView().findViewById<LinearLayout>(R.id.btOffGrid).isEnabled) {
                        (activity as? GeneratorMeterConfigActivity)?.setUpEvent(
                            "set_up_generator_meter_initiated",
                            "disabled"
                        )
                        (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
                        generatorMeterConfigViewModel?.validateMeterReading()
                    } else Utility.showToast(context, context.getString(R.string.please_select_them_all))
                }
                // Next starts disabled. Relay OPEN or a meter error enables it through
                // updateNextButtonText.
                isEnabled = false
            }
            requireView().findViewById<LinearLayout>(R.id.btOffGrid).apply {
                setOnClickListener{
                    context.let { ctx ->
                        ActivationLogUtils.logGridToggleEvent(
                            ctx,
                            DeviceUtils.RelayState.OPEN.toString().lowercase(),
                            true
                        )
                    }
                    // The checkbox is locked on the first tap, so unchecking it later cannot trip
                    // the checkbox guard in onGridRelayResponse while the command is pending.
                    disableCheckboxLayout()

                    // Unlike isSolrovoR2AndIQ8Pv, this is recomputed on every tap from the current
                    // system data. It is false when there is no context.
                    val isSolrovoR2 = context?.let { ctx ->
                        SystemUtils.getSolrovoTypeFromSystem(ctx, generatorMeterConfigViewModel?.systemData?.value as? EnSystem?) == SolrovoType.SOLROVO_R2
                    } ?: false
                    val systemHasSolrovo = (generatorMeterConfigViewModel?.systemData?.value as? EnSystem?)?.hasAnySolrovoR2orR3(context) ?: false

                    // Only the first matching branch runs. For example, an encharge system whose
                    // DER is not set first gets the DER update, and its DC switch check comes only
                    // on the re-click after the 30 second wait.
                    if (generatorMeterConfigViewModel?.isFirmwareUpdateInProgress()?.value == true) {
                        Timber.i("#generatorMeter: Generator Meter Step 1 - Go off grid click - Displaying popup saying ESS upgrade in Progress..")
                        DialogUtils.showFirmwareUpdateProgressDialog(
                            context,
                            onClickListener = { dialog, which -> onFirmwareDialogConfirmed(dialog, which) }
                        )
                    } else if (systemHasSolrovo && (generatorMeterConfigViewModel?.systemData?.value as? EnSystem?)?.isDERProperSet(
                            context,
                            generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value as String?
                        ) == false
                    ) {
                        Timber.i("#generatorMeter: Before OFF grid Gen1 -> update der to Envoy is called")
                        // The DER update request and the 30 second wait start together. The wait's
                        // finish re-click decides whether the DER now counts as set.
                        generatorMeterConfigViewModel?.updateDERSettings()
                        waitFor30SecToDerToSet(true)
                    } else if (isSystemHasEncharge && !isDCSwitchONForAllEncharge) {
                        // Check the encharge DC switch status before going off grid.
                        generatorMeterConfigViewModel?.getInventoryAndCheckDCSwitchConditions()
                        showDisconnectingGridUI(true)
                        Timber.i("#generatorMeter: Gen One : System has encharge, check for DC switch")
                    } else if (isSolrovoR2 && (generatorMeterConfigViewModel?.systemData?.value as? EnSystem?)?.hasIQ8Pvs(
                            context
                        ) == true && !isPCUsCommunicatingToEnvoy
                    ) {
                        // IQ8 PVs present: fetch the device status first
                        generatorMeterConfigViewModel?.getDeviceStatus()
                        showDisconnectingGridUI(true)
                        Timber.i("#generatorMeter: Gen One : System has iq8 pvs, get Device status")
                    } else if (isSolrovoR2AndIQ8Pv) {
                        // Display the Loader and trigger the DER Multi-Mode check for every 5 seconds for 10 minutes
                        updateMiMultiModeOperationProgressBarUI(true)
                        // No off-grid command is sent here. Relay readings from this request feed
                        // the multimode branch of onGridRelayResponse, which sends the command
                        // once the DER reports multimode on-grid.
                        generatorMeterConfigViewModel?.getGridStatus()
                        showDisconnectingGridUI(true)
                        Timber.i("#generatorMeter: Gen One : skip the off grid command and check the GET ivp/ensemble/relay for der1_state == 1 and Solar_grid_mode == multimode_ongrid")

                    } else {
                        // Reached when no earlier check applies. It sends at once unless the 90
                        // second wait is running.
                        checkTimerStatusAndSendOffgridRequest()
                    }
                }
            }
            val currentActivity = activity
            val systemData1 = (currentActivity as? GeneratorMeterConfigActivity)?.generatorMeterConfigViewModel?.systemData?.value
            val activePower = SiteDataManager.getInstance().meterReadings?.get(0)?.activePower
            val activePowerStr: String = MeterUtils.getReadings(activePower)
            // Check if system has encharge, if not then show production warning messages.
            systemData1?.let { system ->
                if (system.isConnectedEnvoyHasSolrovo(generatorMeterConfigViewModel?.connectedEnvoySerialNumber?.value)) {
                    requireView().findViewById<View>(R.id.layoutInfo).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.marginInfo).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvBtOffGrid).isEnabled = false
                    requireView().findViewById<LinearLayout>(R.id.btOffGrid).isEnabled = false

                    // Display warning messages as appropriate
                    if (!system.isConnectedEnvoyHasEncharge(generatorMeterConfigViewModel?.connectedEnvoySerialNumber?.value)) {
                        // Change message if no encharge installed.
                        requireView().findViewById<View>(R.id.layoutInfo)?.findViewById<AppCompatCheckBox>(
                            R.id.checkBox
                        )?.text = getString(R.string.generator_meter_config_step_1_warning, activePowerStr)

                    } else requireView().findViewById<View>(R.id.layoutInfo)?.findViewById<AppCompatCheckBox>(
                        R.id.checkBox
                    )?.text = getString(R.string.ensure_the_load_is_below_installed_encharge_capacity_step_1)

                   requireView().findViewById<View>(R.id.layoutInfo)?.findViewById<AppCompatCheckBox>(
                        R.id.checkBox
                    )?.setOnCheckedChangeListener { _, isChecked ->
                      enableGridOffButton(isChecked)
                    }
                } else {
                    // Other sites get the checkbox pre-checked, so the checkbox guard in
                    // onGridRelayResponse passes and the off-grid button is usable at once.
                    requireView().findViewById<View>(R.id.layoutInfo)?.findViewById<AppCompatCheckBox>(
                        R.id.checkBox
                    )?.isChecked = true
                    requireView().findViewById<TextView>(R.id.tvBtOffGrid).isEnabled = true
                    requireView().findViewById<LinearLayout>(R.id.btOffGrid).isEnabled = true
                }
            }

            // All three observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed and requireView calls in their handlers have a view while they are active.
            generatorMeterConfigViewModel?.gridRelayStatus?.observe(
                viewLifecycleOwner, GeneratorMeterOneObserver(this, 0)
            )

            generatorMeterConfigViewModel?.isPCUsCommunicating()?.observe(
                viewLifecycleOwner, GeneratorMeterOneObserver(this, 1)
            )

            // The DC switch handler gets systemData1 as read at initUi time, so the dialog is
            // built from that snapshot.
            generatorMeterConfigViewModel?.isDCSwitchOffForEncharges()?.observe(
                viewLifecycleOwner
            ) { isDCSwitchOff -> onDcSwitchStatusChanged(systemData1, isDCSwitchOff) }
        }

        addCheckListViews()

        // Requested at start so the first tap has a firmware update state to check.
        generatorMeterConfigViewModel?.getFirmwareUpdateState()
    }

    /**
     * Showing restarts a 600000 ms timer and marks multimode in progress. Hiding cancels it and
     * hides the message. If the full 10 minutes pass, the flag is cleared, an envoy error is set
     * on the repository to be shown as a dialog, and the button returns to its go-off-grid look.
     */
    private fun updateMiMultiModeOperationProgressBarUI(showOrHide: Boolean) {
        if (showOrHide) {
            miMultiModeOperationProgressTimer?.cancel()
            miMultiModeOperationProgressTimer = object : CountDownTimer(WAITING_TIME_IN_SEC * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    Timber.i("#generatorMeter: MI Multi-mode check operation milliseconds : $millisUntilFinished : Gen ONE")
                }

                override fun onFinish() {
                    miMultiModeOpreationInProgress = false
                    this@GeneratorMeterOneFragment.view?.findViewById<AppCompatTextView>(R.id.tvMultiModeOnGrid)?.visibility = View.GONE

                    // Set errorObject
                    generatorMeterConfigViewModel?.generatorMeterConfigRepo?.setError(context?.getString(R.string.error_grid_relay_toggle) ?: "",
                        Exception(""), ErrorShow.DIALOG, ErrorType.ENVOY)

                    this@GeneratorMeterOneFragment.view?.findViewById<TextView>(R.id.tvBtOffGrid)?.text = context?.getString(R.string.go_off_grid)
                    this@GeneratorMeterOneFragment.view?.findViewById<SpinKitView>(R.id.progressIndicator)?.visibility = View.GONE
                    Timber.i("#generatorMeter: MI Multi-mode check max time [${WAITING_TIME_IN_SEC} sec] finished.. resetting UI to ONGrid: Gen One")
                }
            }
            miMultiModeOperationProgressTimer?.start()

            miMultiModeOpreationInProgress = true
        } else {
            miMultiModeOpreationInProgress = false
            miMultiModeOperationProgressTimer?.cancel()
            this@GeneratorMeterOneFragment.view?.findViewById<AppCompatTextView>(R.id.tvMultiModeOnGrid)?.visibility = View.GONE
            Timber.i("#generatorMeter: MI Multi-mode check operation timer cancelled.. Gen One")
        }
    }

    /**
     * Switches only the off-grid button's text and spinner, not whether it is enabled.
     */
    private fun showDisconnectingGridUI(showOrHide: Boolean) {
        if (showOrHide) {
            requireView().findViewById<TextView>(R.id.tvBtOffGrid).text = getString(R.string.disconnecting_from_grid)
            requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvBtOffGrid).text = getString(R.string.go_off_grid)
            requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.GONE
        }
    }

    private fun showErrorTips(showErrorTips: Boolean, errors: List<String>) {
        if (showErrorTips) {
            // The tips list is built only when it is not already visible, so repeated errors while
            // it is shown keep the first list. If the list view is not found at all, the check is
            // true and a list is built.
            if (requireView().findViewById<LinearLayout>(R.id.llContainer)?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.visibility != View.VISIBLE
            ) {
                requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
                requireView().findViewById<View>(R.id.margin).visibility = View.VISIBLE
                val view: View = LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_recycler_view,
                        requireView().findViewById<LinearLayout>(R.id.llContainer),
                        false
                    )
                //add meter error
                val activity = activity as? GeneratorMeterConfigActivity
                val systemData = activity?.generatorMeterConfigViewModel?.systemData?.value as? EnSystem
                // With no system data, the adapter is told the site is in an ensemble region.
                val adapter = MeterNegativeReadingTipsAdapter(errors, this@GeneratorMeterOneFragment, systemData?.isEnsembleRegion(context) ?: true)

                view.findViewById<RecyclerView?>(R.id.rvNegativeReadingTips)?.adapter = adapter
                requireView().findViewById<LinearLayout>(R.id.llContainer).addView(view)
            }
        } else {
            requireView().findViewById<View>(R.id.margin).visibility = View.GONE
            addCheckListViews()
        }
    }

    /**
     * Only disables Next. It is called on view creation and whenever the checklist is reset.
     */
    private fun resetCounter() {
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
    }

    /**
     * A null value is ignored. False resets the button and shows the not-communicating dialog.
     * True sets the flag and clicks again, so the chain moves past the device status check.
     */
    fun onPcUsCommunicatingChanged(isOn: Boolean?) {
        isOn?.let {
            if (activity == null) return
            if (!isOn) {
                showDisconnectingGridUI(false)
                isPCUsCommunicatingToEnvoy = false
                requireView().findViewById<TextView>(R.id.tvBtOffGrid).text = getString(R.string.go_off_grid)
                DialogUtils.showMicrosNotCommunicatingDialog(context);
            } else {
                isPCUsCommunicatingToEnvoy = true
                view?.findViewById<LinearLayout>(R.id.btOffGrid)?.performClick()
            }
        }
    }

    private fun onDcSwitchStatusChanged(systemData: EnSystem?, isDCSwitchOff: Boolean?) {
        isDCSwitchOff ?: return
        activity ?: return
        // When a switch is off, the flag is cleared and the button is reset. The installer then
        // gets the switch-on dialog, whose callback starts the 90 second wait before the off-grid
        // request.
        if (isDCSwitchOff) {
            // For Requested command - Clear the UI for disconnect request in case if it is on screen
            showDisconnectingGridUI(false)
            generatorMeterConfigViewModel?.updateDCSwitchPopUpStatus()
            isDCSwitchONForAllEncharge = false
            requireView().findViewById<TextView>(R.id.tvBtOffGrid).text = getString(R.string.go_off_grid)
            // Without system data no dialog appears, so no wait starts and the button just reads
            // go off grid again.
            systemData?.let { system ->
                DcSwitchDialogFragment(DcSwitchDialogType.SwitchOn(system)) {
                    waitFor90SecToOffGridRequest(true)
                }.show(requireActivity().supportFragmentManager, "DC_SWITCH_ENCHARGE")
            }
        } else {
            // All switches are on, so the re-click goes past the encharge branch of the chain.
            isDCSwitchONForAllEncharge = true // DC switch is false for All encharges
            // Proceed with the off grid command
            view?.findViewById<LinearLayout>(R.id.btOffGrid)?.performClick()
        }
    }

    /**
     * Stores the state first. NEXT enables Next only while the off-grid button is disabled,
     * TRY_AGAIN always enables it, and other states leave the views unchanged.
     */
    private fun updateNextButtonText(stateFlag: Constants.ButtonState) {
        buttonState = stateFlag
        when (buttonState) {
            Constants.ButtonState.NEXT -> {
                requireView().findViewById<TextView?>(R.id.btnText)?.text = resources.getText(R.string.next)
                requireView().findViewById<ImageView?>(R.id.btnImage)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = !requireView().findViewById<LinearLayout>(R.id.btOffGrid).isEnabled
            }
            Constants.ButtonState.TRY_AGAIN -> {
                requireView().findViewById<TextView?>(R.id.btnText)?.text = resources.getText(R.string.try_again)
                requireView().findViewById<ImageView?>(R.id.btnImage)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
            }
            else -> {

            }
        }
    }

    /**
     * Makes the warning checkbox unclickable, disabled and unfocusable. It is a no-op when the
     * view or layoutInfo is gone.
     */
    private fun disableCheckboxLayout() {
        (view?.findViewById<View>(R.id.layoutInfo))?.apply {
            findViewById<AppCompatCheckBox?>(R.id.checkBox)?.isClickable =
                false
            findViewById<AppCompatCheckBox?>(R.id.checkBox)?.isEnabled =
                false
            findViewById<AppCompatCheckBox?>(R.id.checkBox)?.isFocusable =
                false
        }
    }

    /**
     * Driven by the warning checkbox on Solrovo sites. It toggles the button container and its
     * label together.
     */
    private fun enableGridOffButton(enable: Boolean) {
        view?.findViewById<LinearLayout?>(R.id.btOffGrid)?.isEnabled = enable
        view?.findViewById<TextView?>(R.id.tvBtOffGrid)?.isEnabled = enable
    }

    /**
     * Disables Next, clears any error tips from llContainer and shows the off-grid section again.
     */
    private fun addCheckListViews() {
        resetCounter()
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llOffGrid).visibility =
            View.VISIBLE
    }
}
