/*
 * Shows a dialog that sets up, follows and finishes a device scan, and talks to a separate service
 * only through local broadcasts. When the view is created it asks for the current scan status. The
 * nested receiver turns each reply into calls on the dialog, and checkStatus picks one of three
 * content views (configuration, progress or complete) to swap into the autoScanContainer frame.
 * currentView records which view is showing, so a repeated status does not rebuild it. The
 * receiver is registered in onCreate and unregistered in onDestroy. Button taps send instructions
 * back as broadcasts, and the dialog tells an OnDialogDismissListener how it closed.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.Utility.Companion.sendBroadcast
import com.dalvaza.installer.utils.talletia.PLSAction
import com.dalvaza.installer.utils.talletia.PLSInstruction
import com.dalvaza.installer.utils.talletia.PLSService
import com.dalvaza.installer.utils.talletia.PLSStatus
import com.dalvaza.installer.utils.talletia.ScanningStatus
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.PowerScanRepo

import java.lang.ref.WeakReference

import timber.log.Timber

/**
 * Because onResume makes the dialog non-cancelable, back presses and outside taps do not close it.
 * The code here closes it with dismiss(), each time with a listener callback, except for the
 * configuration view's cancel button.
 */
class AdvancedAutoScanDialog : DialogFragment() {

    /**
     * Set by newInstance and again from the arguments in onCreate; a SCANNING status replaces it
     * with the service's copy. addScannerView and addScanCompleteView do nothing while it is null.
     */
    var enSystem: EnSystem? = null
    /**
     * Set from the chosen duration when a scan starts and from the service on a SCANNING status.
     * There, a value above 0 selects the progress view, and 0 or less selects the complete view.
     * It is reset to 0 when the scan is finalised or Done is tapped.
     */
    private var timeCounter: Int = 0
    var listener: OnDialogDismissListener? = null
    /**
     * Created in onCreate and unregistered in onDestroy, so onDestroy depends on onCreate having
     * run.
     */
    lateinit var receiver: ScanStatusReceiver
    /**
     * Minutes. The configuration buttons change it in steps of 5, and the service overwrites it on
     * a SCANNING status.
     */
    private var defaultScanDuration: Int = 30
    /**
     * 25000 / 5 gives 5000 ms, the time the refresh button stays hidden after a scan is started.
     */
    private val refreshDelay = 25000 / 5L
    /**
     * Stays -1 only until onCreate reads the argument (0 if the key is absent). Any value above 0
     * hides the microinverter line in both the progress view and the complete view.
     */
    private var envoyLevelExpectedStringInverterCount : Int = -1

    /**
     * Which content view is in the container. It starts as NONE, so the first call to any view
     * builder always goes ahead.
     */
    enum class CurrentView {
        SCAN_CONFIGURATION,
        SCAN_PROGRESS,
        SCAN_COMPLETE,
        NONE
    }

    /**
     * Passed to the listener: DIALOG_ACTIVE when an envoy report arrives, DIALOG_MINIMISED from
     * the minimise button, DIALOG_ERROR on a failed scan and DIALOG_CANCELLED when the user
     * cancelled.
     */
    enum class DialogStatus {
        DIALOG_ACTIVE,
        DIALOG_MINIMISED,
        DIALOG_ERROR,
        DIALOG_CANCELLED
    }

    private var currentView: CurrentView = CurrentView.NONE

    interface OnDialogDismissListener {
        /**
         * Only the minimise path fills timeLeft, with the text of the minutes-left label. The
         * error text is set only on the failed and cancelled paths.
         */
        fun onDialogDismiss(systemEnSystem: EnSystem?, error: String?, status: DialogStatus, timeLeft: String? = null)
    }

    companion object {
        /**
         * Stores the system both in the field and in the arguments bundle. The field is lost if
         * the fragment is recreated, but the arguments are restored and read again in onCreate.
         */
        fun newInstance(
            system: EnSystem?,
            envoyLevelExpectedStringInverterCount: Int
        ): AdvancedAutoScanDialog {
            val args = Bundle()
            args.putParcelable("SYSTEM", system)
            args.putInt("ENVOY_LEVEL_STRING_INVERTER_COUNT",envoyLevelExpectedStringInverterCount)
            val fragment = AdvancedAutoScanDialog()
            fragment.enSystem = system
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receiver holds the dialog only weakly, so being registered does not keep a destroyed
        // dialog in memory. Broadcasts that arrive after the dialog is collected are dropped.
        receiver = ScanStatusReceiver(WeakReference(this))

        // Four PLSAction actions plus the SCAN_STATUS reply; ScanStatusReceiver dispatches on
        // these same names.
        val filter = IntentFilter().apply {
            addAction(PLSAction.DATA.name)
            addAction(PLSAction.SCAN_TIMER.name)
            addAction(PLSAction.STATUS_CODE.name)
            addAction(PLSAction.ENVOY_REPORT.name)
            addAction(PLSStatus.SCAN_STATUS.name)
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it. Registration is skipped if the fragment has no context yet.
        context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(receiver, filter) }
        arguments?.let { it ->
            if (it.containsKey("SYSTEM")) {
                // Replaces the field only when the parcel holds a system; otherwise the
                // newInstance value is kept.
                val enSystemCopy = it.getParcelable<EnSystem>("SYSTEM")
                enSystemCopy?.let {
                    this.enSystem = it
                }
            }
            envoyLevelExpectedStringInverterCount = it.getInt("ENVOY_LEVEL_STRING_INVERTER_COUNT")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_auto_scan_container, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
    }

    /**
     * Applies a live scan update to whatever view is in the container. It hides the loader,
     * refreshes the minutes left and the discovered/expected counts, and turns a line greyish
     * brown once its discovered count is above 0 (a null count counts as 0). That colour overrides
     * the black_38 set by addScannerView. A null response only hides the loader.
     */
    @SuppressLint("SuspiciousIndentation", "SetTextI18n")
    fun onEnvoySCanResponse(it: EnvoyScanResponse?) {
        requireView().findViewById<RelativeLayout>(R.id.scanLoader).visibility = View.GONE
        it?.let {
            it.newDeviceScan?.remainingMinutes?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tvMinutesLeft).text =
                    getString(R.string.mins, it)
            }

            // These lines belong to the progress layout; the ?. skips any of them that the current
            // view lacks.
            requireView().findViewById<TextView>(R.id.tvMicroInverters)?.text =
                getString(
                    R.string.scanning_micro_inv_status,
                    it.newDeviceScan?.pcu?.discovered,
                    it.newDeviceScan?.pcu?.expected
                )
            requireView().findViewById<TextView>(R.id.tvBatteries)?.text =
                getString(
                    R.string.scanning_batteries_status,
                    it.newDeviceScan?.acb?.discovered,
                    it.newDeviceScan?.acb?.expected
                )
            requireView().findViewById<TextView>(R.id.tvRelays)?.text =
                getString(
                    R.string.scanning_relays_status,
                    it.newDeviceScan?.nsrb?.discovered,
                    it.newDeviceScan?.nsrb?.expected
                )

            context?.let { context ->
                if ((it.newDeviceScan?.pcu?.discovered ?: 0) > 0)
                    requireView().findViewById<TextView>(R.id.tvMicroInverters)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.greyish_brown))
                if ((it.newDeviceScan?.acb?.discovered ?: 0) > 0)
                    requireView().findViewById<TextView>(R.id.tvBatteries)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.greyish_brown))
                if ((it.newDeviceScan?.nsrb?.discovered ?: 0) > 0)
                    requireView().findViewById<TextView>(R.id.tvRelays)
                        ?.setTextColor(ContextCompat.getColor(context, R.color.greyish_brown))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resources.getSystem() gives the whole screen's metrics. On a 1080-pixel-wide screen the
        // dialog is 972 pixels wide and as tall as its content.
        val width = Resources.getSystem().displayMetrics.widthPixels

        if ((dialog)?.window != null)
            (dialog)?.window?.setLayout((width * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        (dialog)?.setCancelable(false)
    }

    /**
     * Only SCAN_FINALISED acts: it resets the counter and switches to the complete view using the
     * report's counts. Every other code is ignored.
     */
    fun onStatusCodeReceive(it: PowerScanRepo.ScanStatusCodes, scanData: EnvoyScanResponse?) {
        when (it) {
            PowerScanRepo.ScanStatusCodes.SCAN_FINALISED -> {
                Timber.i("Scan completed successfully")
                timeCounter = 0
                addScanCompleteView(scanData)
            }

            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader stays up until a broadcast handler hides it: SCAN_STATUS, DATA or
        // ENVOY_REPORT.
        requireView().findViewById<RelativeLayout>(R.id.scanLoader).visibility = View.VISIBLE
        val dataMap = HashMap<String, Any>().apply {
            put("EN_SYSTEM", enSystem.toString())
        }
        // Asks the service for its current state. The SCAN_STATUS reply goes through checkStatus,
        // which picks the first content view.
        sendBroadcast(context, PLSStatus.GET_SCAN_STATUS.name, dataMap)
    }

    /**
     * Builds the result view. It returns early when there is no system or when the complete view
     * is already showing, so repeated finalised or complete statuses keep the first result and its
     * Done handler.
     */
    private fun addScanCompleteView(scanData: EnvoyScanResponse?) {
        if (enSystem == null) return
        if (currentView != CurrentView.SCAN_COMPLETE) {
            currentView = CurrentView.SCAN_COMPLETE
        } else {
            return
        }
        val scanInventory = LayoutInflater.from(requireContext()).inflate(
            R.layout.view_autoscan_complete, requireView().findViewById<FrameLayout>(R.id.autoScanContainer),
            false
        )
        // The view must be added before the lookups below. They search requireView(), which finds
        // tvMiFinal and the other result lines only once those lines are in the container.
        requireView().findViewById<FrameLayout>(R.id.autoScanContainer).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.autoScanContainer).addView(scanInventory)
        // The denominator is the larger of discovered and expected: discovered 12 and expected 10
        // give 12 of 12, while 7 and 10 give 7 of 10. It is null when the scan has no pcu entry.
        val pcuExpected = scanData?.newDeviceScan?.pcu?.let {
            val discovered = scanData.newDeviceScan?.pcu?.discovered ?: 0
            val expected = scanData.newDeviceScan?.pcu?.expected ?: 0
            if (discovered > expected) scanData.newDeviceScan?.pcu?.discovered else scanData.newDeviceScan?.pcu?.expected
        }
        val acbExpected = scanData?.newDeviceScan?.acb?.let {
            val discovered = scanData.newDeviceScan?.acb?.discovered ?: 0
            val expected = scanData.newDeviceScan?.acb?.expected ?: 0
            if (discovered > expected) scanData.newDeviceScan?.acb?.discovered else scanData.newDeviceScan?.acb?.expected
        }

        val relayExpected = scanData?.newDeviceScan?.nsrb?.let {
            val discovered = scanData.newDeviceScan?.nsrb?.discovered ?: 0
            val expected = scanData.newDeviceScan?.nsrb?.expected ?: 0
            if (discovered > expected) scanData.newDeviceScan?.nsrb?.discovered else scanData.newDeviceScan?.nsrb?.expected
        }

        if (scanInventory != null) {
            // A positive string inverter count hides the microinverter result line.
            if(envoyLevelExpectedStringInverterCount > 0){
                requireView().findViewById<AppCompatTextView>(R.id.tvMiFinal).visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.tvMiFinal).text =
                getString(
                    R.string.scanning_micro_inv_status,
                    scanData?.newDeviceScan?.pcu?.discovered,
                    pcuExpected
                )
            requireView().findViewById<TextView>(R.id.tvAcbFinal).text =
                getString(
                    R.string.scanning_batteries_status,
                    scanData?.newDeviceScan?.acb?.discovered,
                    acbExpected
                )
            requireView().findViewById<TextView>(R.id.tvQrFinal).text =
                getString(
                    R.string.scanning_relays_status,
                    scanData?.newDeviceScan?.nsrb?.discovered,
                    relayExpected
                )
            // The battery and relay result lines are made visible when either count is above 0.
            // With both counts at 0, nothing here changes their visibility, so the layout's own
            // setting stays.
            if (shouldShowAcbField(acbExpected ?: 0, scanData?.newDeviceScan)) {
                requireView().findViewById<AppCompatTextView>(R.id.tvAcbFinal).visibility = View.VISIBLE
            }
           if (shouldShowTorriLiaField(relayExpected ?: 0, scanData?.newDeviceScan)) {
                requireView().findViewById<AppCompatTextView>(R.id.tvQrFinal).visibility = View.VISIBLE
            }
            // Done does not close the dialog: it shows the loader and asks the service for the
            // inventory.
            requireView().findViewById<AppCompatTextView>(R.id.tvDone).setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.scanLoader).visibility = View.VISIBLE
                sendBroadcast(
                    scanInventory.context,
                    PLSInstruction.FETCH_INVENTORY.name
                )
                timeCounter = 0
                Timber.i("Scan complete")
            }
        }
    }
    /**
     * True if devices of this kind are expected or any were found; for example, expected 0 and
     * discovered 2 still shows the line.
     */
    private fun shouldShowAcbField(expCount: Int, deviceScan: EnvoyScanResponse.NewDeviceScan?): Boolean {
        return  ((expCount > 0) || ((deviceScan?.acb?.discovered ?: 0) > 0))
    }
    private fun shouldShowTorriLiaField(expCount: Int, deviceScan: EnvoyScanResponse.NewDeviceScan?): Boolean {
        return  ((expCount > 0) || ((deviceScan?.nsrb?.discovered ?: 0) > 0))
    }

    /**
     * Any exception thrown while handling a broadcast is caught and logged, so one bad broadcast
     * does not affect the next. Examples are requireView() when the dialog has no view, or an
     * extra that cannot be parsed.
     */
    class ScanStatusReceiver(
        private val dialog: WeakReference<AdvancedAutoScanDialog>
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, data: Intent?) {
            try {
                dialog.get()?.apply {
                    data?.let { it ->
                        when (it.action) {
                            PLSAction.DATA.name -> {
                                // The DATA extra holds the scan response as JSON. Gson returns
                                // null for a missing extra, and onEnvoySCanResponse accepts null.
                                onEnvoySCanResponse(ServerHelper.gson.fromJson(it.getStringExtra(PLSAction.DATA.name), EnvoyScanResponse::class.java))
                            }

                            PLSAction.SCAN_TIMER.name -> {
                                val minutesLeft = it.getStringExtra(PLSAction.SCAN_TIMER.name)
                                // Ignores a missing timer value and the literal text null in any
                                // letter case, so NULL is skipped too.
                                if (minutesLeft != null && minutesLeft.lowercase() != "null") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvMinutesLeft).text =
                                        minutesLeft
                                }
                            }

                            PLSAction.STATUS_CODE.name -> {
                                val scanReport = it.getStringExtra(PLSAction.STATUS_CODE.name)
                                val enSystemJson = it.getStringExtra("EN_SYSTEM")
                                val scanData =
                                    ServerHelper.gson.fromJson(it.getStringExtra(PLSAction.DATA.name), EnvoyScanResponse::class.java)
                                val enSystem =
                                    ServerHelper.gson.fromJson(
                                        enSystemJson,
                                        EnSystem::class.java
                                    )
                                // An empty or unknown code makes valueOf throw
                                // IllegalArgumentException, which the catch below logs.
                                onStatusCodeReceive(PowerScanRepo.ScanStatusCodes.valueOf(scanReport.orEmpty()), scanData)
                            }

                            PLSAction.ENVOY_REPORT.name -> {
                                val enSystemJson = it.getStringExtra("EN_SYSTEM")
                                val enSystem =
                                    ServerHelper.gson.fromJson(
                                        enSystemJson,
                                        EnSystem::class.java
                                    )
                                // Closes the dialog first, then hands the system parsed from
                                // EN_SYSTEM to the listener as DIALOG_ACTIVE.
                                dismiss()
                                listener?.onDialogDismiss(enSystem, null, DialogStatus.DIALOG_ACTIVE, null)
                                requireView().findViewById<RelativeLayout>(R.id.scanLoader).visibility = View.GONE
                            }

                            PLSStatus.SCAN_STATUS.name -> {
                                val status = PLSStatus.SCAN_STATUS

                                requireView().findViewById<RelativeLayout>(R.id.scanLoader).visibility = View.GONE
                                // The status arrives as JSON under the action's own name and is
                                // parsed into a ScanningStatus. A missing extra becomes null,
                                // which checkStatus treats like an unknown state.
                                val statusJson = it.getStringExtra(status.name)
                                checkStatus(
                                    ServerHelper.gson.fromJson(
                                        statusJson,
                                        ScanningStatus::class.java
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
            }
        }
    }

    /**
     * Maps the service's state to a view or to closing the dialog. INIT, a null status and any
     * unlisted state all go to initConfigurations; SCAN_CLOSURE does nothing.
     */
    private fun checkStatus(scanStatus: ScanningStatus?) {
        Timber.i("Scan dialog Init Status : ${scanStatus?.serviceStatus?.name}")
        when (scanStatus?.serviceStatus?.name) {
            PLSStatus.INIT.name -> {
                initConfigurations()
            }

            PLSStatus.SCANNING.name -> {
                Timber.i("scanStatus.timeCounter -> ${scanStatus.data?.newDeviceScan?.remainingMinutes}")
                // Copies the service's duration, counter and system, so the progress view shows
                // the service's values rather than this dialog's defaults. For example, a counter
                // of 120 opens the progress view and a counter of 0 opens the complete view.
                defaultScanDuration = scanStatus.defaultScanDuration
                timeCounter = scanStatus.timeCounter
                enSystem = scanStatus.enSystem
                if (timeCounter > 0) {
                    addScannerView(scanStatus.data?.newDeviceScan, false)
                } else {
                    addScanCompleteView(scanStatus.data)
                }
            }

            PLSStatus.SCAN_COMPLETE.name -> {
                addScanCompleteView(scanStatus.data)
            }

            PLSStatus.SCAN_FAILED.name -> {
                // Failed and cancelled scans report the same error text and differ only in status.
                // In both cases the listener is told before dismiss() is called.
                listener?.onDialogDismiss(
                    scanStatus.enSystem, getString(R.string.plc_scan_inventory_failed_error_msg),
                    DialogStatus.DIALOG_ERROR, null
                )
                dismiss()
            }

            PLSStatus.SCAN_CANCELLED_BY_USER.name -> {
                listener?.onDialogDismiss(
                    scanStatus.enSystem, getString(R.string.plc_scan_inventory_failed_error_msg),
                    DialogStatus.DIALOG_CANCELLED, null
                )
                dismiss()
            }
            PLSStatus.SCAN_CLOSURE.name -> {

            }
            else -> {
                initConfigurations()
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initConfigurations() {

        // Stops a repeated INIT or unknown state from inflating the configuration view again and
        // attaching new handlers.
        if (currentView != CurrentView.SCAN_CONFIGURATION) {
            currentView = CurrentView.SCAN_CONFIGURATION
        } else {
            return
        }
        val scanConfig =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.view_auto_scan_config, requireView().findViewById<FrameLayout>(R.id.autoScanContainer), false)
        // Cancel closes the dialog without notifying the listener and clears the service's current
        // system id.
        scanConfig.findViewById<AppCompatTextView>(R.id.btCancel).setOnClickListener {
            dismiss()
            PLSService.currentSystemId = null
            Timber.i("Scan window dismissed")
        }

        scanConfig.findViewById<AppCompatTextView>(R.id.tvDuration).text =
            getString(R.string.mins, defaultScanDuration)
        // Each tap moves the duration by 5 minutes. Starting from 30, the plus button stops at 60
        // (55 becomes 60, then 60 stays), and the minus button stops at 10 (15 becomes 10, then 10
        // stays). The new value is broadcast even when it did not change.
        scanConfig.findViewById<ImageView>(R.id.ivPlus).setOnClickListener {
            if (defaultScanDuration < 60) {
                defaultScanDuration = (defaultScanDuration + 5)
            }
            scanConfig.findViewById<AppCompatTextView>(R.id.tvDuration).text =
                getString(R.string.mins, defaultScanDuration)
            // The service receives the duration as a string under the DURATION key.
            val data: MutableMap<String, Any?> = HashMap()
            data[PLSInstruction.DURATION.name] = defaultScanDuration.toString()
            sendBroadcast(
                scanConfig.context,
                PLSInstruction.DURATION.name,
                data
            )
        }
        scanConfig.findViewById<ImageView>(R.id.ivMinus).setOnClickListener {
            if (defaultScanDuration > 10) {
                defaultScanDuration = (defaultScanDuration - 5)
            }
            scanConfig.findViewById<AppCompatTextView>(R.id.tvDuration).text =
                getString(R.string.mins, defaultScanDuration)
            val data: MutableMap<String, Any?> = HashMap()
            data[PLSInstruction.DURATION.name] = defaultScanDuration.toString()
            sendBroadcast(
                scanConfig.context,
                PLSInstruction.DURATION.name,
                data
            )
        }
        scanConfig.findViewById<AppCompatButton>(R.id.btStartScan).setOnClickListener {
            // 30 minutes gives 30 * 60 / 10 = 180.
            timeCounter = defaultScanDuration * 60 / 10
            // The progress view is shown before SCAN_START is sent, with no discovered counts yet
            // and the refresh button hidden for refreshDelay. This does not happen if enSystem is
            // null.
            addScannerView(null, true)
            Timber.i("Starting scan process")
            sendBroadcast(
                scanConfig.context,
                PLSInstruction.SCAN_START.name
            )
        }
        // The configuration view is swapped in only after its handlers are set, and it replaces
        // whatever view was shown before.
        requireView().findViewById<FrameLayout>(R.id.autoScanContainer).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.autoScanContainer).addView(scanConfig)
    }

    /**
     * Builds the progress view. Expected counts come from SystemUtils.getNonEnsembleCount for the
     * system and the connected envoy serial number. Discovered counts come from deviceScan, or 0
     * when it is absent. Like the other builders, it returns early when there is no system or when
     * this view is already showing. Later updates arrive through onEnvoySCanResponse.
     */
    @SuppressLint("SetTextI18n")
    private fun addScannerView(
        deviceScan: EnvoyScanResponse.NewDeviceScan? = null,
        refreshScreenAfterFiveSeconds: Boolean = false
    ) {
        if (enSystem == null) return
        if (currentView != CurrentView.SCAN_PROGRESS) {
            currentView = CurrentView.SCAN_PROGRESS
        } else {
            return
        }
        val scanProgress =
            LayoutInflater.from(requireContext()).inflate(R.layout.view_autoscan_progress, requireView().findViewById<FrameLayout>(R.id.autoScanContainer), false)

         // Reads the field once into a local; the null check above is what the !! below relies on.
         val enSystem = enSystem
        val powerManager = PreferencesManager.getInstance(context)
        val (pcuCount, acbCount, relayCount) = SystemUtils.getNonEnsembleCount(
            enSystem!!,
            powerManager?.connectedEnvoySerialNumber
        )
        requireView().findViewById<FrameLayout>(R.id.autoScanContainer).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.autoScanContainer).addView(scanProgress)

        if (scanProgress != null) {
            if(envoyLevelExpectedStringInverterCount > 0){
                scanProgress.findViewById<AppCompatTextView>(R.id.tvMicroInverters).visibility = View.GONE
            }
            // Starts with the full chosen duration; replaced below by the service's remaining
            // minutes when the update carries them.
            scanProgress.findViewById<AppCompatTextView>(R.id.tvMinutesLeft).text =
                getString(R.string.mins, defaultScanDuration)
            scanProgress.findViewById<TextView>(R.id.tvMicroInverters).text =
                getString(R.string.scanning_micro_inv_status, deviceScan?.pcu?.discovered ?: 0, pcuCount)
            scanProgress.findViewById<TextView>(R.id.tvBatteries).text =
                getString(
                    R.string.scanning_batteries_status,
                    deviceScan?.acb?.discovered ?: 0,
                    acbCount
                )
            scanProgress.findViewById<TextView>(R.id.tvRelays).text =
                getString(
                    R.string.scanning_relays_status,
                    deviceScan?.nsrb?.discovered ?: 0,
                    relayCount
                )
            val context = scanProgress.context
            // All three lines start grey (black_38); onEnvoySCanResponse recolours each one once
            // its discovered count is above 0.
            scanProgress.findViewById<AppCompatTextView>(R.id.tvMicroInverters)
                .setTextColor(ContextCompat.getColor(context, R.color.black_38));
            scanProgress.findViewById<AppCompatTextView>(R.id.tvBatteries)
                .setTextColor(ContextCompat.getColor(context, R.color.black_38));
            scanProgress.findViewById<AppCompatTextView>(R.id.tvRelays)
                .setTextColor(ContextCompat.getColor(context, R.color.black_38));
            if (deviceScan?.remainingMinutes != null) {
                scanProgress.findViewById<AppCompatTextView>(R.id.tvMinutesLeft).text =
                    getString(R.string.mins, deviceScan?.remainingMinutes)
            }
            // Unlike in the complete view, these lines are hidden explicitly when nothing is
            // expected or found; for example, acbCount 0 with 0 discovered hides the battery line.
            if (shouldShowAcbField(expCount = acbCount, deviceScan = deviceScan)) {
                scanProgress.findViewById<AppCompatTextView>(R.id.tvBatteries).visibility = View.VISIBLE
            }else{
                scanProgress.findViewById<AppCompatTextView>(R.id.tvBatteries).visibility = View.GONE

            }
            if (shouldShowTorriLiaField(expCount = relayCount, deviceScan = deviceScan)) {
                scanProgress.findViewById<AppCompatTextView>(R.id.tvRelays).visibility = View.VISIBLE
            }else{
                scanProgress.findViewById<AppCompatTextView>(R.id.tvRelays).visibility = View.GONE
            }
            // Refresh only sends an instruction. The view changes only when a later DATA broadcast
            // reaches onEnvoySCanResponse.
            scanProgress.findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener {
                Timber.i("Refreshing scan")
                sendBroadcast(
                    scanProgress.context,
                    PLSInstruction.SCAN_REFRESH.name,
                    null
                )
            }

            // Hide refresh on a fresh scan and bring it back after the refresh delay
            if (refreshScreenAfterFiveSeconds) {
                // checkStatus passes false, so a dialog reopened while a scan is running leaves
                // the button as laid out.
                scanProgress.findViewById<AppCompatTextView>(R.id.tvRefresh)?.visibility = View.GONE
                // Posts to the main looper with the 5000 ms delay; the callback keeps a reference
                // to scanProgress until it runs.
                Handler(Looper.getMainLooper()).postDelayed({
                    showRefreshButton(scanProgress)
                }, refreshDelay)
            }
            scanProgress.findViewById<AppCompatTextView>(R.id.tvMinimize).setOnClickListener {
                Timber.i("Minimising scan")
                // Passes the current minutes-left label text as timeLeft, then closes. No stop
                // instruction is sent from here.
                listener?.onDialogDismiss(this.enSystem, null, DialogStatus.DIALOG_MINIMISED, scanProgress.findViewById<AppCompatTextView>(R.id.tvMinutesLeft).text.toString())
                dismiss()
            }

            scanProgress.findViewById<AppCompatTextView>(R.id.tvStopScan).setOnClickListener {
                // Stop leaves the dialog open with the loader showing. The dialog changes only
                // when a later broadcast arrives, for example a SCAN_STATUS handled by
                // checkStatus.
                requireView().findViewById<RelativeLayout>(R.id.scanLoader).visibility = View.VISIBLE
                sendBroadcast(
                    scanProgress.context,
                    PLSInstruction.SCAN_STOP.name, data = null
                )
                Timber.i("Stopping scan")
            }
        }
    }

    /**
     * Called from the delayed post to show the refresh button again.
     */
    private fun showRefreshButton(
        scanProgress: View
    ) {
        scanProgress.findViewById<AppCompatTextView>(R.id.tvRefresh)?.visibility = View.VISIBLE

    }
}

/**
 * The broadcast forms this dialog uses besides the map form: no data, null, or values that may be
 * null (sent as "null", the text the map form writes for them).
 */
private fun sendBroadcast(context: Context?, action: String, data: Map<String, Any?>? = null) =
    Utility.sendBroadcast(context, action, HashMap<String, Any>().apply {
        // Each null value is sent as the text null and other values as given. A null map sends an
        // empty map, so Utility.sendBroadcast always gets a non-null map.
        data?.forEach { (key, value) -> put(key, value ?: "null") }
    })
