/*
 * Runs a step-by-step wizard for setting up a production meter, with live power readings, phase
 * checks, CT polarity flipping and an optional live status panel. A DorveRaConfigViewModel created
 * in onCreate holds the meter, the readings and the current step as LiveData, and onCreate
 * registers an observer on each of them. The public handle and show methods take those values and
 * update views, dialogs and the fragment in layoutInstallFrame. Between onResume and onPause a
 * Handler re-fetches meters and inverter status every 5 seconds. Closing either disables the meter
 * first or finishes at once, and returns mode, phase and enabled state as result extras.
 */
package com.dalvaza.installer.view.systems.meter.production

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.view.custom.LiveStatusView
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryActivity
import com.dalvaza.installer.view.systems.meter.CircuitSwitchOffFragment
import com.dalvaza.installer.view.systems.meter.CircuitSwitchOnFragment
import com.dalvaza.installer.view.systems.meter.EnableMeterFragment
import com.dalvaza.installer.view.systems.meter.FailedErrorFragment
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.SelectPhaseFragment
import com.dalvaza.installer.view.meter.SuccessErrorFragment
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber
import dorvera.DorveRaClickListener
import dorvera.DorveRaObserver
import dorvera.DorveRaViewModelObserver

/**
 * MainScope supplies the coroutine scope, so the launch in saveMeterToDb starts on the main
 * dispatcher and is tied to this activity instance.
 */
class DorveRaConfigActivity : BaseActivity(), CoroutineScope by MainScope() {
    /**
     * Comes from the "SYSTEM" intent extra, with the site from SiteDataManager as a fallback when
     * reading the extra throws; every use goes through a null-safe call.
     */
    private var system: EnSystem? = null
    /**
     * Assigned in onCreate. Every method reaches it through ?., so a call made before onCreate
     * does nothing and returns no value.
     */
    var dorveRaConfigViewModel: DorveRaConfigViewModel? = null
        private set
    /**
     * Read from the intent on first launch or from the saved state on recreation. When it is
     * EXPERT, handleMeterReadings also forwards readings to the expert fragment.
     */
    var meterEnablingType: MeterEnumData.MeterEnablingMode? = null
        private set
    /**
     * Passed to the ViewModel through setPhaseMode, saved across recreation, and logged as
     * "selected_phase" by setUpEvent.
     */
    private var meterPhaseType: MeterEnumData.PhaseType? = null
    /**
     * Holds exactly the three phase text views, filled in onCreate. A phase list with more than
     * three entries would throw ArrayIndexOutOfBoundsException when the update methods index into
     * it.
     */
    private lateinit var tvPhasesArray: Array<TextView>
    /**
     * The no-argument constructor binds to the looper of the creating thread, so autoRefresh runs
     * on the main thread.
     */
    private val handler = Handler()
    /**
     * Holds whichever AlertDialog was shown last, either the skip-wizard question or the enable
     * confirmation, so showSkipWizardIfNeeded can test isShowing before opening another.
     */
    private var skipWizardDialog: AlertDialog? = null
    /**
     * Changed only through setGuidedWorkFlow, and sent back to the caller as
     * "ENABLE_GUIDED_WORKFLOW" by exitScreen.
     */
    private var isGuidedWorkFlowEnabled = false
    /**
     * Makes sure only the first disabled meter response triggers an automatic enable. Later
     * disabled responses, for example from polling, are left alone.
     */
    private var triedEnablingMeter = false
    /**
     * Built by envoyDisconnectedDialog in onCreate and reused on every disconnect.
     * updateSelroBexStatus reads it inside a try block, so an access before it is built is caught
     * and logged instead of crashing.
     */
    private lateinit var envoyDisconnectedStatusDialog: ErrorDialogFragment
    /**
     * Keeps repeated disconnect callbacks from stacking dialogs. It is cleared by the OK button or
     * by a reconnect that dismisses the dialog.
     */
    private var isEnvoyDisconnectionDialogShownAlready = false
    /**
     * Set from outside through setAllCheckBoxSelected. While it is false on either circuit switch
     * step, handlePhaseError clears the phase error instead of showing it.
     */
    private var isAllCheckBoxSelected = false
    /**
     * Together with the next flag, limits each flip request to one success toast and one failure
     * toast. showPolarityReverseDialog resets both when a new flip starts.
     */
    private var isPolaritySuccessToastShown = false
    private var isPolarityErrorToastShown = false

    /**
     * True from the moment a flip is confirmed until handlePolarityFlipResult gets an answer.
     * While it is true, showDialogForMessage returns early so other messages cannot replace or
     * hide the "flipping polarity" loader.
     */
    private var polarityFlipRequestSent = false
    /**
     * Polarity endpoints of the channels whose active power is below -10, collected by
     * updatePhasePowerViewForPolarityOrZero and sent to reversePolarityCT when a flip is
     * confirmed.
     */
    private var phaseErrorInChannel: ArrayList<String>? = null
    /**
     * Public so other code can see that the gateway error dialog is open. It is set before show
     * and cleared by the dialog's negative button.
     */
    var isApiFailureDialogShown: Boolean = false
    /**
     * Kept as one instance because removeCallbacks only cancels a Runnable that is the same object
     * that was posted.
     */
    private val autoCompleteRunnable = Runnable { autoRefresh() }

    /**
     * Created once in onCreate and reused by showGatewayError, which checks isVisible and isAdded
     * on it before showing it again.
     */
    private lateinit var errorDialog: ErrorDialogFragment

    // Polls the meter state every 5 seconds while connected to the Envoy
    private fun autoRefresh() {
        // The next run is posted before any work is done, so polling keeps going every 5000 ms
        // even while disconnected. Only onPause, closeActivity and the ENABLE_METER and
        // FAILED_METER steps remove it.
        handler.postDelayed(autoCompleteRunnable, 5000)
        // A null or false connection flag skips this round's fetches, but the loop stays scheduled
        // and tries again on the next tick.
        if (dorveRaConfigViewModel?.isPhoneEnvoyConnected?.value == true) {
            dorveRaConfigViewModel?.getMeters(
                isRefresh = true,
                showLoader = false
            )
            dorveRaConfigViewModel?.getProductionInverterStatus(
                this
            )

            // Live status is refreshed only while the expanded panel is visible;
            // collapseLiveStatus sets it to GONE and stops these refreshes.
            if (findViewById<RelativeLayout>(R.id.liveStatusView).visibility == View.VISIBLE) {
                fetchLiveStatus()
            }
        }
    }

    /**
     * Returns early when the ViewModel or the loaded meter is null. Otherwise it sets the enabled
     * flag and copies the selected phase into phaseCount before calling updateMeter. For example,
     * a selected phase value of 3 sets phaseCount to 3, and a null selection keeps the meter's
     * current count.
     */
    private fun changeStatusOfDorveRa(isEnable: Boolean) {
        dorveRaConfigViewModel ?: return
        val meter = dorveRaConfigViewModel?.currentMeter?.value ?: return
        dorveRaConfigViewModel?.run {
            meter.setEnabled(isEnable)
            meter.phaseCount = selectedPhase?.value?.value ?: meter.phaseCount
            // Only a disable gets a completion callback, and that callback ends the screen with
            // METER_ENABLED false. An enable passes null, so the wizard stays open.
            val callBack: ((status: Boolean?, error: Any?) -> Unit)? = if (!isEnable) {
                { status: Boolean?, error: Any? ->
                    Timber.i("#dorveRa: Closing Production meter wizard after disabling meter")
                    exitScreen(false)
                }
            } else null
            // Adapts the Kotlin lambda to the CallCompleteListener type that updateMeter takes; a
            // null callback stays null.
            updateMeter(meter, completeListener = callBack?.let { cb -> CallCompleteListener<Any> { status, error -> cb(status, error) } })
        }
    }

    /**
     * The connection is re-checked only when location permission is granted and GPS is on. If
     * either is missing, or the permission was skipped, a "location unavailable" toast is shown
     * and checkSelroBex is not called.
     */
    private fun checkApMode() {
        PermissionUtility.checkLocationPermissions(
            this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(
                    isPermissionGranted: Boolean,
                    isPermissionSkipped: Boolean
                ) {
                    if (isPermissionGranted && Utility.isGPSEnabled(
                            this@DorveRaConfigActivity
                        )
                    ) {
                        dorveRaConfigViewModel?.checkSelroBex()
                    } else {
                        Utility.showToast(
                            this@DorveRaConfigActivity,
                            getString(R.string.location_unavailable)
                        )
                    }
                }
            })
    }

    /**
     * Only configures the dialog and does not show it; updateSelroBexStatus decides when to show
     * it. Because it is not cancelable, only OK dismisses it and clears the shown-already flag.
     */
    private fun envoyDisconnectedDialog() {
        envoyDisconnectedStatusDialog = ErrorDialogFragment()

        envoyDisconnectedStatusDialog.mTitle = getString(R.string.envoy_error)
        envoyDisconnectedStatusDialog.mDescription = getString(R.string.error_envoy_not_connected)

        envoyDisconnectedStatusDialog.isCancelable = false
        envoyDisconnectedStatusDialog.mPositiveButton = getString(R.string.ok)
        envoyDisconnectedStatusDialog.setPositiveClickListener(object :
            ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
                envoyDisconnectedStatusDialog.dismiss()
                isEnvoyDisconnectionDialogShownAlready = false

            }

        })

    }

    /**
     * Builds the result Intent from current state. PHASE falls back to 1 when no phase is
     * selected, and METER_TYPE is always the production constant. finish runs right after
     * setResult.
     */
    private fun exitScreen(isEnable: Boolean) {
        val intent = Intent()
        intent.putExtra("ENABLE_GUIDED_WORKFLOW", isGuidedWorkFlowEnabled)
        intent.putExtra("METER_TYPE", MeterUtils.PRODUCTION)
        intent.putExtra("METER_ENABLED", isEnable)
        intent.putExtra(
            "PHASE",
            dorveRaConfigViewModel?.selectedPhase?.value?.value ?: 1
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Tagged AUTO because it runs from polling, from expanding the panel and at startup.
     * retryLiveStatus uses USER instead.
     */
    private fun fetchLiveStatus() {
        dorveRaConfigViewModel?.fetchLiveStatus(LiveStatusUtil.LOADING_SOURCE.AUTO)
        // Grid relay status is fetched only for ensemble systems that have an solrovo entry.
        // handleLiveStatusResponse reads it to derive the relay state.
        if (system?.isEnsembleSystem(this) == true && system!!.solroVo?.isNotEmpty() == true) {
            dorveRaConfigViewModel?.fetchGridRelayStatus()
        }
    }

    /**
     * Each access builds a new builder and underlines the full "refer the diagram" text from index
     * 0 to its length.
     */
    private val spannableStringBuilder: SpannableStringBuilder
        get() {
            val ssBuilder = SpannableStringBuilder(getString(R.string.refer_the_diagram))
            ssBuilder.setSpan(
                UnderlineSpan(),  // used to underline
                0,  // start
                ssBuilder.length,  // end
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return ssBuilder
        }

    /**
     * Battery visibility ends up decided by the shouldHideBatteryInLiveStatus check, because it
     * runs after the solar-only check and overwrites its result. Production is hidden only for
     * no-PV systems.
     */
    private fun hideShowLiveStatusComponents() {
        findViewById<LiveStatusView>(R.id.liveStatusViewInner).run {
            if (system?.isSolarOnlySystem(context) == true) {
                hideBattery()
            } else {
                showBattery()
            }
            if (system?.shouldHideBatteryInLiveStatus(
                    this@DorveRaConfigActivity,
                    SiteDataManager.getInstance().connectedEnvoySerial
                ) == true
            ) {
                hideBattery()
            } else {
                showBattery()
            }
            if (system?.isNoPVSystem == true) {
                hideProduction()
            } else {
                showProduction()
            }
        }
    }

    /**
     * A missing "SYSTEM" extra gives null rather than the fallback; only an exception thrown while
     * reading the extra uses SiteDataManager's site.
     */
    private fun initDataFromArguments(savedInstanceState: Bundle?) {
        system = try {
            intent?.getParcelableExtra("SYSTEM")
        } catch (e: Exception) {
            SiteDataManager.getInstance().site
        }

        // A null bundle means a first launch, so the values come from the intent. On recreation
        // the bundle written by onSaveInstanceState, with the same three keys, takes over. An
        // absent or wrong-typed value becomes null through as?.
        if (savedInstanceState == null) {
            meterEnablingType =
                intent?.extras?.getSerializable("METER_MODE") as? MeterEnumData.MeterEnablingMode
            meterPhaseType =
                intent?.extras?.getSerializable("PHASE") as? MeterEnumData.PhaseType
            setGuidedWorkFlow(intent?.extras?.getBoolean("ENABLE_GUIDED_WORKFLOW") == true)
        } else {
            meterEnablingType =
                savedInstanceState.getSerializable("METER_MODE") as? MeterEnumData.MeterEnablingMode
            meterPhaseType =
                savedInstanceState.getSerializable("PHASE") as? MeterEnumData.PhaseType
            setGuidedWorkFlow(savedInstanceState.getBoolean("ENABLE_GUIDED_WORKFLOW"))
        }
    }

    /**
     * Rebuilds the "higher than expected" text from the same meter reading and expected total that
     * produced the error, then matches it by exact string equality. A missing expected total
     * counts as 0F. The result is true only on the CIRCUIT_SWITCH_ON step.
     */
    private fun isProductionReadingHigher(errorString: String): Boolean {
        val reading =
            MeterUtils.getErrorText(
                applicationContext,
                R.string.production_readings_may_be_higher_than_expected_check_the_following,
                dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower,
                dorveRaConfigViewModel?.totalPowerProduction?.value?.first?.toFloat() ?: 0F,
                R.string.you_can_also_scroll_down_to_skip
            )
        val currentStep: MeterEnumData.ProductionScreen? =
            dorveRaConfigViewModel?.currentStep?.value
        return reading == errorString && currentStep == MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON
    }

    /**
     * Same check as isProductionReadingHigher but for the "lower than expected" text. A changed
     * format or a reading that moves between the two builds breaks the match, and the result is
     * then false.
     */
    private fun isProductionReadingLower(errorString: String): Boolean {
        val reading =
            MeterUtils.getErrorText(
                applicationContext,
                R.string.production_readings_are_lower_than_expected_the_cumulated_plc_reported_value_is_check_the_following_then_tap_try_again,
                dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower,
                dorveRaConfigViewModel?.totalPowerProduction?.value?.first?.toFloat() ?: 0F,
                R.string.you_can_also_scroll_down_to_skip
            )
        val currentStep = dorveRaConfigViewModel?.currentStep?.value
        return reading == errorString && currentStep == MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON
    }



    /**
     * Opens the production CT wiring diagram with a Close button. It is reached from the
     * tvReferDiagram click listener set in onCreate.
     */
    fun showReferDiagram(view: View) {
        DialogUtils.showReferDiagram(
            this,
            layoutInflater,
            getString(R.string.production_CT),
            R.drawable.group_7,
            buttonText = getString(R.string.close)
        )
    }

    /**
     * A null connection state is ignored; true or false is passed on to update the ribbon and the
     * disconnect dialog.
     */
    fun handleSelroBex(isPhoneEnvoyConnected: Boolean?) {
        isPhoneEnvoyConnected?.let {
            updateSelroBexStatus(it)
        }
    }

    /**
     * On either circuit switch step, the error is cleared and the polarity header hidden until
     * every checkbox is selected. On other steps, or once all boxes are checked, the error is
     * stored and the views are updated.
     */
    fun handlePhaseError(it: DorveRaConfigViewModel, error: String?) {

        if ((it.currentStep.value == MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_OFF || it.currentStep.value == MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON) && !isAllCheckBoxSelected) {
            it.phaseError.value = null
            findViewById<LinearLayout>(R.id.llPolarityIssueHeader).visibility = View.GONE
        } else {
            it.phaseError.value = error
            // Both "readings are negative" messages redraw the phase tiles from the polarity phase
            // data, which also rebuilds phaseErrorInChannel for a later flip.
            if (error == getString(R.string.production_readings_are_negative_check_the_following_then_tap_try_again) || error == getString(
                    R.string.production_readings_are_negative_to_resolve_the_issue_either
                )
            ) {
                updatePhasePowerViewForPolarityOrZero(it.phasePowersForPolarity.value)
            }
            // Only the "to resolve the issue either" message can show the polarity header. It
            // stays hidden when isPolarityCTAvailable is false; a null value counts as available
            // and shows the header.
            if (error == getString(R.string.production_readings_are_negative_to_resolve_the_issue_either)) {
                if (it.isPolarityCTAvailable.value == false) {
                    findViewById<LinearLayout>(R.id.llPolarityIssueHeader).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llPolarityIssueHeader).visibility = View.VISIBLE

                    //Handling top header of polarity view
                    findViewById<View>(R.id.polarityIssueHeaderTop)
                        .findViewById<AppCompatTextView>(R.id.tvText).apply {
                            text = Utility.getHtmlSpan(getString(R.string.tap_here_to_switch_the_polarity_in_envoy))
                            setOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 5))
                        }

                    //Handling bottom header of polarity view
                    findViewById<View>(R.id.polarityIssueHeaderBottom)
                        .findViewById<AppCompatTextView>(R.id.tvText).text =
                        getString(R.string.check_the_following_rewire_the_ct_accordingly_and_tap_try_again)
                }
            } else {
                findViewById<LinearLayout>(R.id.llPolarityIssueHeader).visibility = View.GONE
            }
        }

    }

    /**
     * Confirming resets both toast flags, then sets polarityFlipRequestSent before showing the
     * loader so showDialogForMessage cannot hide it. It then sends the channels collected in
     * phaseErrorInChannel, which may be null if no polarity data was drawn. Cancel only logs.
     */
    fun showPolarityReverseDialog(view: View) {
        DialogUtils.displayConfirmation(
            context = this,
            message = getString(R.string.production_ct_polarity_reverse_dialog_message),
            positiveListener = DialogInterface.OnClickListener { di, i ->
                isPolaritySuccessToastShown = false
                isPolarityErrorToastShown = false
                Timber.i("#dorveRa: Flip polarity update clicked")
                polarityFlipRequestSent = true
                DialogUtils.showDialog(
                    this,
                    true,
                    getString(R.string.flipping_polarity)
                )
                dorveRaConfigViewModel?.reversePolarityCT(phaseErrorInChannel)
            },
            negativeListener = DialogInterface.OnClickListener { di, i ->
                Timber.i("#dorveRa: Flip polarity cancel clicked")
            },
            positiveText = getString(R.string.update).uppercase(Locale.getDefault()),
            negativeText = getString(R.string.cancel).uppercase(Locale.getDefault()),
            cancelable = false
        )
    }

    /**
     * Logs a failed-step event when a report is given. Computing the combined error also refreshes
     * the combined production block. The result is one of three states: orange warning for "higher
     * than expected", red error for every other report or combined error, or everything hidden
     * when neither is present.
     */
    fun updateReadingReport(reportString: String?) {
        reportString?.let { error ->
            nextStepEvent("production_next_step_failed", error)
        }
        val isShowCombinedError: Boolean = shouldShowCombinedProductionError()

        findViewById<AppCompatTextView>(R.id.tvReadingReport).let { readingReportView ->
            if (reportString != null || isShowCombinedError) {
                readingReportView.text = MeterUtils.constructErrorMessage(
                    this,
                    reportString,
                    dorveRaConfigViewModel?.currentMeter?.value,
                    dorveRaConfigViewModel?.systemData?.value,
                    isShowCombinedError,
                    dorveRaConfigViewModel?.currentStep?.value == MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON
                )
                readingReportView.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivErrorIndication)?.visibility = View.VISIBLE
                // The "higher" case uses an orange icon and text and lists non-communicating
                // microinverters, because missing inverter data can explain the gap.
                if (reportString != null && isProductionReadingHigher(reportString)) {
                    setReferDiagramVisibility(View.VISIBLE)
                    findViewById<AppCompatImageView>(R.id.ivErrorIndication)?.setImageResource(R.drawable.ic_exclamation_orange)
                    findViewById<AppCompatTextView>(R.id.tvReadingReport)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.orange
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.tvNonCommInverter).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.nonCommDivider).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvNonCommInverter).run {
                        val nonCommunicatingPcuList: ArrayList<InventoryResponse.InventoryDevice> =
                            ArrayList()
                        // Only MICROINVERTER groups in the non-ensemble inventory are scanned, and
                        // only devices whose isCommunicating is exactly false are counted; null is
                        // not counted.
                        SiteDataManager.getInstance().nonEnsembleInventory?.forEach {
                            if (it.deviceType == DeviceType.MICROINVERTER) {
                                it.devices?.forEach {
                                    if (it.isCommunicating == false) {
                                        nonCommunicatingPcuList.add(it)
                                    }
                                }
                            }
                        }
                        // With no silent inverters the row and its divider are hidden. Otherwise
                        // the plural text gets the count twice, for example 2 picks the plural
                        // form and shows "2".
                        if (nonCommunicatingPcuList.isEmpty()) {
                            visibility = View.GONE
                            this@DorveRaConfigActivity.findViewById<View>(R.id.nonCommDivider).visibility = View.GONE
                        } else {
                            text = Utility.getHtmlSpan(
                                resources.getQuantityString(
                                    R.plurals.microinverters_not_communicating,
                                    nonCommunicatingPcuList.size,
                                    nonCommunicatingPcuList.size
                                )
                            )
                        }
                        // The listener is attached even when the row is hidden, and it captures
                        // this call's list, so a click shows the serial numbers found at this
                        // moment.
                        setOnClickListener {
                            showNonCommunicatingInverters(nonCommunicatingPcuList)
                        }
                    }
                    findViewById<AppCompatTextView>(R.id.tvProductionReading)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.greyish_brown
                        )
                    )
                } else {
                    // The "lower than expected" report also shows the diagram link; any other red
                    // report hides it.
                    if (reportString != null && isProductionReadingLower(reportString)) {
                        setReferDiagramVisibility(View.VISIBLE)
                    } else {
                        setReferDiagramVisibility(View.GONE)
                    }
                    findViewById<AppCompatImageView>(R.id.ivErrorIndication)?.setImageResource(R.drawable.ic_exclamation)
                    findViewById<AppCompatTextView>(R.id.tvReadingReport)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.lightish_red
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.tvNonCommInverter).visibility =
                        View.GONE
                    findViewById<View>(R.id.nonCommDivider).visibility = View.GONE
                    // The outer condition already holds inside this branch, so this always picks
                    // lightish_red.
                    findViewById<AppCompatTextView>(R.id.tvProductionReading)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            if (reportString != null || isShowCombinedError) {
                                R.color.lightish_red
                            } else {
                                R.color.greyish_brown
                            }
                        )
                    )
                }
            } else {
                // With no report and no combined error, every error view returns to its neutral
                // state and the reading goes back to grey.
                findViewById<AppCompatTextView>(R.id.tvProductionReading)?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.greyish_brown
                    )
                )
                findViewById<AppCompatTextView>(R.id.tvNonCommInverter).visibility = View.GONE
                findViewById<View>(R.id.nonCommDivider).visibility = View.GONE
                readingReportView.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.ivErrorIndication)?.visibility = View.GONE
                setReferDiagramVisibility(View.GONE)
            }
        }
    }

    /**
     * Only serial numbers are passed to the dialog, in the same order as the list.
     */
    private fun showNonCommunicatingInverters(nonCommunicatingPcus: ArrayList<InventoryResponse.InventoryDevice>) {
        DialogUtils.displayNonCommunicationInvertersDialog(this, nonCommunicatingPcus.map { it.serialNumber })
    }

    /**
     * Shows an informational, non-error report in grey. The error icon is hidden in both branches,
     * and null hides the text.
     */
    fun showReadingReport(readingReport: String?) {
        findViewById<AppCompatTextView>(R.id.tvReadingReport).let { readingReportView ->
            if (readingReport != null) {
                readingReportView.text = readingReport
                readingReportView.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivErrorIndication)?.visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvReadingReport)?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.greyish_brown
                    )
                )
            } else {
                readingReportView.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.ivErrorIndication)?.visibility = View.GONE
            }
        }
    }

    /**
     * A null response is ignored. An enabled meter logs a setup event and saves an ENABLED
     * production Meter whose id is the current time in milliseconds, for example "1700000000000".
     */
    fun handleMeterResponse(it: MeterResponse?) {
        if (it != null) {
            if (it.isEnabled) {
                setUpEvent("set_up_consumption_meter", "enabled")
                saveMeterToDb(
                    Meter(
                        System.currentTimeMillis().toString(),
                        status = EnStatus.ENABLED.name,
                        type = "production",
                        mSystemId = system?.systemId
                    )
                )
            } else {
                // The flag is set after the first disabled response whether or not the enable ran,
                // so later disabled responses never trigger another automatic enable.
                if (!triedEnablingMeter) {
                    Timber.i("#dorveRa: Enabling production meter initially")
                    changeStatusOfDorveRa(true)
                }
                triedEnablingMeter = true
            }
        }
    }

    /**
     * Opens the question only for an explicit true, and only when no stored dialog is showing, so
     * repeated emissions do not stack dialogs.
     */
    fun showSkipWizardIfNeeded(showSkipWizard: Boolean?) {
        if (showSkipWizard == true && skipWizardDialog?.isShowing != true) {
            showSkipWizardDialog()
        }
    }

    /**
     * A null message hides the loader and any text shows it. While a flip request is pending,
     * every call is dropped so the flip loader stays until its result arrives.
     */
    fun showDialogForMessage(message: String?) {
        if (polarityFlipRequestSent) {
            return
        }
        DialogUtils.showDialog(
            this,
            show = message != null,
            message = message
        )
    }

    /**
     * A null message is ignored. The dialog is shown only when four checks all pass: the reused
     * instance is neither visible nor added, no fragment has the tag, and the flag is clear.
     * Exceptions, such as showing after state has been saved, are logged and not rethrown.
     */
    fun showGatewayError(it: String?) {
        it?.let {
            setUpEvent("set_up_production_meter_error", "disabled")
            try {
                val fragInstance =
                    supportFragmentManager.findFragmentByTag("GATEWAY_ERR_DIALOG_TAG")

                val shouldShowError =
                    !errorDialog.isVisible && !errorDialog.isAdded && fragInstance == null && !isApiFailureDialogShown

                if (shouldShowError) {
                    // The flag is set before show, so a second error that arrives before the show
                    // transaction commits is still blocked.
                    isApiFailureDialogShown = true
                    supportFragmentManager.executePendingTransactions()
                    errorDialog.run {
                        mTitle = getString(R.string.envoy_error)
                        mDescription = it
                        mNegativeButton = getString(R.string.ok)
                        mNegativeButtonColor = R.color.dusty_orange
                        setNegativeClickListener { isApiFailureDialogShown = false }
                        show(supportFragmentManager, "GATEWAY_ERR_DIALOG_TAG")
                    }
                }
            } catch (e: Exception) {
                Timber.i("#dorveRa: " + "Exception: ${e.localizedMessage}")
            }
        }
    }

    /**
     * A manual refresh that logs the current step, then makes the same meter and inverter fetches
     * as autoRefresh without the loader. Unlike autoRefresh, it does not check the connection flag
     * first.
     */
    fun onRefreshMeterReading(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "current_step",
            dorveRaConfigViewModel?.currentStep?.value?.toString()
        )

        logEvent("refreh_meter_reading_tapped", bundle)
        dorveRaConfigViewModel?.getMeters(
            isRefresh = true,
            showLoader = false
        )

        dorveRaConfigViewModel?.getProductionInverterStatus(
            this
        )
    }

    /**
     * Hides the expanded panel and its header and shows the collapsed entry, which also stops
     * autoRefresh from fetching live status.
     */
    fun collapseLiveStatus(it: View) {
        findViewById<RelativeLayout>(R.id.liveStatusView).visibility = View.GONE
        findViewById<View>(R.id.tvLiveStatus).visibility = View.GONE
        findViewById<View>(R.id.tvLiveStatusInner).visibility = View.VISIBLE
    }

    /**
     * The retry fetches only while connected and clears the error layout first. Otherwise it asks
     * the user to connect in AP mode.
     */
    fun retryLiveStatus(it: View) {
        Timber.i("#dorveRa: Live status try again.. in Production Meter")
        if (dorveRaConfigViewModel?.isPhoneEnvoyConnected?.value == true) {
            showLiveStatusErrorUI(false)
            dorveRaConfigViewModel?.fetchLiveStatus(LiveStatusUtil.LOADING_SOURCE.USER)
        } else {
            showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status))
        }
    }

    /**
     * Mirrors collapseLiveStatus and fetches at once instead of waiting for the next poll.
     */
    fun expandLiveStatus(it: View) {
        findViewById<RelativeLayout>(R.id.liveStatusView).visibility = View.VISIBLE
        findViewById<View>(R.id.tvLiveStatusInner).visibility = View.GONE

        findViewById<View>(R.id.tvLiveStatus).visibility = View.VISIBLE
        fetchLiveStatus()
    }

    /**
     * For each non-null step: logs success, hides the info block, advances the step view, hides
     * the combined block, and then swaps in the step's fragment. Only CIRCUIT_SWITCH_OFF turns the
     * combined production block back on.
     */
    fun handleProductionScreen(viewModel: DorveRaConfigViewModel, step: MeterEnumData.ProductionScreen?) {
        step?.let {
            nextStepEvent("production_next_step_success")
            findViewById<View>(R.id.production_info)?.visibility = View.GONE
            updateProgress(it)
            showCombinedPowerProduction(false)

            val fragment = when (it) {
                MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_OFF -> {
                    showCombinedPowerProduction(true)
                    updateCombinedPowerProduction()
                    findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.VISIBLE
                    updatePhasePowerView(viewModel.phasePowers.value)
                    CircuitSwitchOffFragment.newInstance()
                }

                MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON -> {
                    showProgressBar()

                    findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.VISIBLE
                    updatePhasePowerView(viewModel.phasePowers.value)
                    CircuitSwitchOnFragment.newInstance()
                }

                MeterEnumData.ProductionScreen.ENABLE_EXPERT -> {
                    hideProgressBar()

                    findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.GONE
                    findViewById<View>(R.id.tvNonCommInverter).visibility = View.GONE
                    findViewById<View>(R.id.nonCommDivider).visibility = View.GONE

                    EnableMeterFragment.newInstance(
                        MeterUtils.PRODUCTION,
                        viewModel.selectedPhase.value
                    )
                }

                // The final step marks the meter enabled in the ViewModel and stops polling, so no
                // later refresh sends the wizard back.
                MeterEnumData.ProductionScreen.ENABLE_METER -> {
                    findViewById<View>(R.id.powerDetailsView).visibility = View.GONE
                    dorveRaConfigViewModel?.updateMeterEnabled(MeterUtils.PRODUCTION)
                    handler.removeCallbacks(autoCompleteRunnable)
                    hideProgressBar()
                    SuccessErrorFragment.newInstance(
                        "PRODUCTION_METER",
                        true
                    )
                }

                // A failure also stops polling and hides live readings before the failure fragment
                // is shown.
                MeterEnumData.ProductionScreen.FAILED_METER -> {
                    findViewById<View>(R.id.powerDetailsView).visibility = View.GONE
                    handler.removeCallbacks(autoCompleteRunnable)
                    hideProgressBar()
                    FailedErrorFragment.newInstance(
                        "PRODUCTION_METER"
                    )
                }
            }
            // The when covers every step, so a fragment is always built; replaceFragment then sets
            // the power details visibility for it.
            fragment?.let { replaceFragment(it) }
        }
    }

    /**
     * Runs only when the pair's flag is true; a null pair or a false flag leaves the views as they
     * are.
     */
    fun handleMeterReadings(meterReadingResponse: Pair<Boolean, MeterReadingsResponse>?) {
        if (meterReadingResponse?.first == true) {
            meterReadingResponse.second?.run {
                // In expert mode, readings are forwarded to the fragment tagged
                // "EnableMeterFragment". addFragment tags fragments with their simple class name.
                // A reading arriving before that fragment is added is not forwarded.
                if (meterEnablingType == MeterEnumData.MeterEnablingMode.EXPERT) {
                    val fragment =
                        this@DorveRaConfigActivity.supportFragmentManager.findFragmentByTag(
                            "EnableMeterFragment"
                        ) as? MeterBaseFragment
                    fragment?.channelData(this)
                }
                updatePowerDetailsView(this)
            }
        }
    }

    /**
     * Public entry point for phase data, since updatePhasePowerView itself is private.
     */
    fun forwardUpdatePhasePowerView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        this.updatePhasePowerView(phasePowers)
    }

    /**
     * A null state is ignored. The spinner is shown only for LOADING_PROGRESS and every other
     * state hides it.
     */
    fun handleLiveStatusProgress(
        liveStatusProgressState: LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE?
    ) {
        liveStatusProgressState?.run {
            Timber.i("#dorveRa: " + "Live status detail fetch progress : ${this.toJson()}")
            showLiveStatusProgressbar(this == LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS)
        }
    }

    /**
     * A null error is ignored; otherwise showError chooses toast, on-screen UI or nothing based on
     * error.show.
     */
    fun handleError(error: com.dalvaza.installer.model.data.Error?) {
        error?.run {
            showError(this)
        }
    }

    /**
     * A null result leaves the flip pending. Any non-null result clears the pending flag, hides
     * the loader, and shows at most one toast of each kind per flip request.
     */
    fun handlePolarityFlipResult(isPolarityFlipped: Boolean?) {
        isPolarityFlipped?.let {
            polarityFlipRequestSent = false
            DialogUtils.showDialog(
                this,
                false
            )
            if (it) {
                if (!isPolaritySuccessToastShown) {
                    Utility.showToast(
                        this,
                        getString(R.string.production_polarity_ct_reverse_success),
                        Toast.LENGTH_SHORT
                    )
                    isPolaritySuccessToastShown = true
                }
            } else {
                if (!isPolarityErrorToastShown) {
                    Utility.showToast(
                        this,
                        getString(R.string.polarity_ct_reverse_failed),
                        Toast.LENGTH_SHORT
                    )
                    isPolarityErrorToastShown = true
                }
            }
        }
    }

    /**
     * A null grid relay status is turned into the text "null" by toString before getRelayStatus
     * reads it. Exceptions thrown while drawing are logged and the rest of the screen keeps
     * working.
     */
    fun handleLiveStatusResponse(liveStatusResponse: LiveStatusResponse?) {
        liveStatusResponse?.let {
            Timber.i("#dorveRa: " + "Live data Response : ${it.toJson()}")
            showLiveStatusErrorUI(false)
            val relayStatus = DeviceUtils.getRelayStatus(
                adminStatus = dorveRaConfigViewModel?.gridRelayStatus?.value?.gridRelayAdminState.toString(),
                operationStatus = dorveRaConfigViewModel?.gridRelayStatus?.value?.gridRelayOperationState.toString()
            )
            try {
                LiveStatusUtil.liveStatusUiUpdate(
                    it,
                    WeakReference(findViewById<LiveStatusView>(R.id.liveStatusViewInner)),
                    relayStatus,
                    (system?.isEnsembleSystem(this) == true),
                    system?.isConnectedEnvoyHasSolrovo(
                        SiteDataManager.getInstance().connectedEnvoySerial
                    ) == true,
                    isEnchargeOnly = system?.isEmeaSystem(this) == true,
                    hideBattery = system?.shouldHideBatteryInLiveStatus(
                        this,
                        SiteDataManager.getInstance().connectedEnvoySerial
                    ) == true,
                    isGeneratorPresent = system?.isGeneratorPresent(this) == true,
                    hideProduction = system?.isNoPVSystem == true
                )
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
            }
        }
    }

    /**
     * Toolbar close and screen-navigation close both exit without enabling and turn the guided
     * workflow off.
     */
    fun closeActivityFromToolbar(view: View?) {
        closeActivity(false, false)
    }

    fun closeFromScreenNavigation(it: View?) {
        closeActivity(false, false)
    }

    /**
     * Yes on the enable confirmation enables the meter and jumps to the last step; the dialog
     * arguments are not used.
     */
    private fun showAlerDialogConfirm(ind: DialogInterface, invokedFromvc: Int) {
        moveToLastStep()
    }

    /**
     * Choosing to follow the wizard starts phase power validation instead of enabling at once.
     */
    private fun onSkipWizardYes(it: DialogInterface, view: Int) {
        dorveRaConfigViewModel?.validatePhasePower(this@DorveRaConfigActivity)

    }

    private fun openPhaseConfirmDialog(it: DialogInterface, view: Int) {
        showAlerDialog()

    }

    /**
     * Shows the block by default; the check below can hide it again in the same call.
     */
    private fun showCombinedPowerProduction(show: Boolean = true) {
        findViewById<ConstraintLayout>(R.id.clCombinedPowerProductionContainer).visibility =
            if (show) View.VISIBLE else View.GONE
        // The combined production block is hidden whenever non-Dalvaza PV is present, because
        // inverter totals would not cover all production.
        if (dorveRaConfigViewModel?.systemData?.value?.isSystemHasNonDalvazaPvAdded(
                this,
                PreferencesManager.getInstance(this)?.connectedEnvoySerialNumber,
                null
            ) == true
        ) {
            findViewById<ConstraintLayout>(R.id.clCombinedPowerProductionContainer).visibility =
                View.GONE
        }
    }

    /**
     * TOAST shows the message. ONSCREEN shows the live status error layout only for the live
     * status fetch error text. NONE always shows that layout. Any other value only logs.
     */
    private fun showError(error: com.dalvaza.installer.model.data.Error) {
        Timber.i("#dorveRa: " + "showError : " + error.message + " Type : " + error.show)
        when (error.show) {
            ErrorShow.TOAST -> Utility.showToast(this, error.message)
            ErrorShow.ONSCREEN -> {
                if (error.message == getString(R.string.error_live_status_fetch)) {
                    showLiveStatusErrorUI(true)
                }
            }
            ErrorShow.NONE -> {
                error.message
                getString(R.string.envoy_connection_failed)
                showLiveStatusErrorUI(true)
            }
            else -> Timber.i("#dorveRa: Do nothing")
        }
    }

    /**
     * The error state uses INVISIBLE for the live view rather than GONE, so its space stays
     * reserved while the error layout covers it.
     */
    private fun showLiveStatusErrorUI(showUI: Boolean) {
        if (showUI) {
            (findViewById<LiveStatusView>(R.id.liveStatusViewInner))?.visibility = View.INVISIBLE
            (findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout)).visibility = View.VISIBLE
        } else {
            (findViewById<LiveStatusView>(R.id.liveStatusViewInner))?.visibility = View.VISIBLE
            (findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout)).visibility = View.GONE
        }
    }

    /**
     * A null progress bar is skipped through ?.
     */
    private fun showLiveStatusProgressbar(showProgress: Boolean) {
        findViewById<ProgressBar>(R.id.liveStatusProgressbar)?.visibility =
            if (showProgress) View.VISIBLE else View.GONE
    }

    /**
     * Shows skip wizard dialog
     */
    private fun showSkipWizardDialog() {
        // Stored so showSkipWizardIfNeeded can test isShowing. It is not cancelable, so one of the
        // two buttons must be tapped, and the popup is logged for activation tracking.
        skipWizardDialog = AlertDialog.Builder(this)
            .setTitle(null)
            .setMessage(getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
            .setPositiveButton(
                getString(R.string.yes)
            ) { dialog, which -> onSkipWizardYes(dialog, which) }
            .setNegativeButton(
                getString(R.string.no_im_an_expert)
            ) { dialog, which -> openPhaseConfirmDialog(dialog, which) }
            .setCancelable(false)
            .show()
        ActivationLogUtils.logInfoPopupEvent(this,getString(R.string.enable_production_meter),getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
    }

    /**
     * Formats the meter's combined reading and the inverter count from the second value of
     * totalPowerProduction, with 0 when that is missing. The non-Dalvaza PV check here passes null
     * where showCombinedPowerProduction passes the connected serial.
     */
    private fun updateCombinedPowerProduction() {
        findViewById<AppCompatTextView>(R.id.tvCombinedPowerProduction).text = String.format(
            getString(R.string.combined_power_production),
            MeterUtils.getReadings(
                this,
                dorveRaConfigViewModel?.currentMeterReading?.value?.second
            )
        )

        val microInverterCount =
            dorveRaConfigViewModel?.totalPowerProduction?.value?.second?.toInt() ?: 0
        findViewById<AppCompatTextView>(R.id.tvMicroInverters).text = String.format(
            getString(R.string.microinverters_count),
            microInverterCount
        )

        if (dorveRaConfigViewModel?.systemData?.value?.isSystemHasNonDalvazaPvAdded(this@DorveRaConfigActivity, null, null) == true) {
            findViewById<ConstraintLayout>(R.id.clCombinedPowerProductionContainer).visibility =
                View.GONE
        }
    }


    /**
     * Updates the ribbon first. A disconnect shows the live status error, then the disconnect
     * dialog once. A reconnect dismisses the dialog only if it is visible. Failures are logged,
     * not rethrown.
     */
    private fun updateSelroBexStatus(isConnected: Boolean) {
        findViewById<ConnectionRibbonView>(R.id.connectionRibbonView).updateStatus(
            isConnected
        )
        try {
            val fragInstance =
                supportFragmentManager.findFragmentByTag("ENV_ERR_DIALOG_TAG")
            Timber.i("#dorveRa: " + """
                    isVisible: ${envoyDisconnectedStatusDialog.isVisible}
                    isAdded: ${envoyDisconnectedStatusDialog.isAdded}
                    isEnvoyDisconnectionDialogShownAlready: $isEnvoyDisconnectionDialogShownAlready
                    fragInstance: ${fragInstance == null}
                    isConnected: $isConnected
                """.trimIndent())
            if (isConnected) {
                if (envoyDisconnectedStatusDialog.isVisible) {
                    // Pending transactions are run before dismiss so the dialog's show transaction
                    // has been committed.
                    supportFragmentManager.executePendingTransactions()
                    envoyDisconnectedStatusDialog.dismiss()
                    isEnvoyDisconnectionDialogShownAlready = false
                }
            } else {
                showError(
                    com.dalvaza.installer.model.data.Error(
                        getString(R.string.error_live_status_fetch),
                        Exception(
                            getString(R.string.error_live_status_fetch)
                        ),
                        ErrorShow.ONSCREEN,
                        ErrorType.ENVOY
                    )
                )
                // All four checks must pass, so one disconnect dialog is shown per outage even
                // when callbacks repeat.
                if (!envoyDisconnectedStatusDialog.isVisible && fragInstance == null
                    && !envoyDisconnectedStatusDialog.isAdded
                    && !isEnvoyDisconnectionDialogShownAlready) {
                    supportFragmentManager.executePendingTransactions()
                    envoyDisconnectedStatusDialog.show(
                        supportFragmentManager,
                        "ENV_ERR_DIALOG_TAG"
                    )
                    isEnvoyDisconnectionDialogShownAlready = true
                }
            }
        } catch (e: Exception) {
            Timber.i("#dorveRa: " + "exception while showing dialog: $e")
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    /**
     * The third toolbar option, video help, appears only when the "ITK_GTM_VIDEO" AB gate is on;
     * otherwise it is hidden.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        findViewById<EnToolbar>(R.id.tbMeterConfig).run {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            if (!AbGatingManager.isAbGatedFor(
                    this@DorveRaConfigActivity,
                    "ITK_GTM_VIDEO"
                )
            ) {
                setOption_3_Visibility(false)
            } else {
                setOption_3(DorveRaClickListener(this@DorveRaConfigActivity, 6))
            }
            setNavigationOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 7))
        }
    }

    /**
     * A non-null result from checkAPMode means the phone is on the device's AP network, where
     * videos cannot be played, so a toast is shown instead of opening the library.
     */
    fun openVideoLibrary(view: View) {
        val apConnected =
            EnvoyHelper.checkAPMode(
                this@DorveRaConfigActivity,
                system?.envoys
            )
        if (apConnected != null) {
            Utility.showSingleToast(
                context = this@DorveRaConfigActivity,
                message = getString(R.string.video_not_available_in_ap_mode)
            )
        } else {
            val intent =
                Intent(this@DorveRaConfigActivity, VideoLibraryActivity::class.java)
            intent.putExtra("tag_code", DefaultTagMappingEnum.PRODUCTION_METER.id)
            startActivity(intent)
        }

    }

    /**
     * A null pair or the ENABLE_EXPERT step hides the tiles. Otherwise each entry's text goes to
     * its tile, and its Boolean chooses the invalid drawable (true) or the valid drawable (false).
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updatePhasePowerView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        if (phasePowers == null || dorveRaConfigViewModel?.currentStep?.value == MeterEnumData.ProductionScreen.ENABLE_EXPERT
        ) {
            findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.VISIBLE

            // The index is the tile slot, so entry 0 fills tvPhase1 and entry 2 fills tvPhase3.
            phasePowers.second.forEachIndexed { index, phasePower ->
                val phaseView = tvPhasesArray[index]
                phaseView.background = getDrawable(
                    if (phasePower.second) R.drawable.shape_phase_power_invalid
                    else R.drawable.shape_phase_power_valid
                )
                phaseView.text = phasePower.first
            }
        }
    }

    /**
     * Draws the tiles like updatePhasePowerView and also rebuilds phaseErrorInChannel. Only
     * invalid tiles whose channel's active power is below -10 are collected. For example, channel
     * 2 at -25.5 adds MeterUtils.getPolarityEndPoints(1); -5 is shown red but not added; a missing
     * reading counts as 0 and is not added.
     */
    private fun updatePhasePowerViewForPolarityOrZero(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        if (phasePowers?.second == null || dorveRaConfigViewModel?.currentStep?.value == MeterEnumData.ProductionScreen.ENABLE_EXPERT
        ) {
            findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.GONE
        } else {
            // The existing list is cleared and reused, or created on first use, so it holds only
            // this reading's channels.
            phaseErrorInChannel?.run {
                clear()
            } ?: run {
                phaseErrorInChannel = ArrayList()
            }
            findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.VISIBLE
            phasePowers.second.forEachIndexed { index, phasePower ->
                val channelData =
                    dorveRaConfigViewModel?.currentMeterReading?.value?.second?.channels?.get(
                        index
                    )
                val phaseView = tvPhasesArray[index]
                phaseView.background = ContextCompat.getDrawable(
                    phaseView.context, if (phasePower.second) {
                        Timber.i("#dorveRa: " + "Channel ${index + 1} activePower is ${channelData?.activePower?.toString()}")
                        if ((channelData?.activePower ?: 0F) < -10F) {
                            phaseErrorInChannel?.add(
                                MeterUtils.getPolarityEndPoints(
                                    index
                                )
                            )
                        }
                        R.drawable.shape_phase_power_invalid
                    }
                    else R.drawable.shape_phase_power_valid
                )

                phaseView.text = phasePower.first

            }
        }
    }

    /**
     * A null step counts as CIRCUIT_SWITCH_ON, so details stay visible. They are hidden on the
     * final and failed steps. The timestamp is the device's time when the reading is drawn, not a
     * time taken from the response.
     */
    private fun updatePowerDetailsView(meterReadingsResponse: MeterReadingsResponse) {
        val currentStep =
            dorveRaConfigViewModel?.currentStep?.value
                ?: MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON

        findViewById<View>(R.id.powerDetailsView).visibility =
            if (currentStep == MeterEnumData.ProductionScreen.ENABLE_METER || currentStep == MeterEnumData.ProductionScreen.FAILED_METER)
                View.GONE else View.VISIBLE

        // Update time stamp
        findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = DateUtils.DateFormat.get(
            "dd MMM yyyy, hh:mm:ss a"
        ).format(
            Date()
        )
        findViewById<AppCompatTextView>(R.id.tvProductionReading).run {
            text = MeterUtils.getReadings(this@DorveRaConfigActivity, meterReadingsResponse)
            setTextColor(ContextCompat.getColor(this@DorveRaConfigActivity, R.color.greyish_brown))
        }
    }

    /**
     * The step view is 1-based, so a step whose int is 0 is shown as step 1.
     */
    private fun updateProgress(step: MeterEnumData.ProductionScreen) {
        findViewById<HorizontalStepView>(R.id.hProgressView).setCurrentStep(
            step.int + 1
        )
    }

    /**
     * Replaces the content of layoutInstallFrame and adds the change to the back stack, tagged
     * with the simple class name. executePendingTransactions commits at once, so findFragmentByTag
     * in handleMeterReadings finds it right away.
     */
    fun addFragment(fragment: Fragment?) {
        fragment?.let {
            val fmTransaction = supportFragmentManager.beginTransaction()
            fmTransaction.setCustomAnimations(
                R.anim.right_to_left,
                0,
                0,
                R.anim.scale_down
            )
            fmTransaction.addToBackStack(null)
            fmTransaction.replace(
                R.id.layoutInstallFrame,
                fragment,
                fragment.javaClass.simpleName
            )
            fmTransaction.commit()
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * Order matters: it stores the guided flag used by exitScreen, stops polling and clears the
     * skip-wizard flag before deciding how to exit.
     */
    fun closeActivity(meterEnabled: Boolean, isGuidedWorkFlowEnabled: Boolean) {
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        handler.removeCallbacks(autoCompleteRunnable)
        // Setting false keeps the showSkipWizard observer from reopening the question while the
        // screen closes.
        dorveRaConfigViewModel?.showSkipWizard?.value = false
        val isApModeConnected = dorveRaConfigViewModel?.isPhoneEnvoyConnected?.value

        //Disabling the meter if its not in Enable meter screen to discard the config change
        Timber.i("#dorveRa: closeActivity: isApModeConnected = $isApModeConnected")
        // When aborting in AP mode before the ENABLE_METER step with a loaded meter, the meter is disabled instead of
        // exiting at once. The disable callback in changeStatusOfDorveRa then calls
        // exitScreen(false). When not connected, or already on ENABLE_METER, the screen exits
        // directly with meterEnabled.
        if (isApModeConnected == true && dorveRaConfigViewModel?.currentStep?.value != MeterEnumData.ProductionScreen.ENABLE_METER && dorveRaConfigViewModel?.currentMeter?.value != null) {
            Timber.i("#dorveRa: Disabling production meter on abort: ${dorveRaConfigViewModel?.currentStep?.value}")
            changeStatusOfDorveRa(
                isEnable = false
            )
        } else {
            Timber.i("#dorveRa: Closing Production meter wizard after enabling / in non ap mode")
            exitScreen(meterEnabled)
        }
    }

    /**
     * Like changeStatusOfDorveRa but with no exit callback. shouldMoveToLastStep is passed to
     * updateMeter, and the confirmation dialog's Yes path sets it to true.
     */
    fun enableMeter(isEnabled: Boolean, shouldMoveToLastStep: Boolean = false) {
        dorveRaConfigViewModel ?: return
        val meter = dorveRaConfigViewModel?.currentMeter?.value ?: return
        dorveRaConfigViewModel?.run {
            meter.setEnabled(isEnabled)
            meter.phaseCount = selectedPhase?.value?.value ?: meter.phaseCount
            updateMeter(
                meter, shouldMoveToLastStep
            )
        }
    }

    /**
     * Swaps the back arrow for a close icon, used on screens where going back makes no sense.
     */
    fun enableScreenNavigationBar(title: String) {
        findViewById<EnToolbar>(R.id.tbMeterConfig)?.run {
            addHeaderTitles(title, null)
            setNavigationVisibility(View.GONE)
            setOption_1_Visibility(true)
            setOption_1(R.drawable.ic_close, DorveRaClickListener(this@DorveRaConfigActivity, 8))
        }
    }

    /**
     * Logs the current step and reading twice: to the activation log as an in-progress
     * configuration event, carrying the error text when present, and to analytics under eventName.
     */
    fun nextStepEvent(eventName: String, errorText: String? = null) {
        val bundle = Bundle()
        bundle.putString(
            "current_step",
            dorveRaConfigViewModel?.currentStep?.value.toString()
        )
        bundle.putString(
            "active_power",
            MeterUtils.getReadings(
                this,
                dorveRaConfigViewModel?.currentMeterReading?.value?.second
            )?.toString()
        )

        ActivationLogUtils.logMeterConfigurationEvent(
            this,
            1,
            "in_progress",
            dorveRaConfigViewModel?.currentStep?.value?.int,
            dorveRaConfigViewModel?.currentMeterReading?.value?.second,
            errorText
        )
        logEvent(eventName, bundle)
    }

    /**
     * Every connectivity change re-runs the permission-gated connection check.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        this.checkApMode()
    }

    /**
     * Order matters: the layout is set before findViewById, arguments are read before the toolbar
     * and guided-flow log, and both error dialogs are built before observers can fire.
     * tvPhasesArray is also assigned before any phase observer runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_configuration)
        initDataFromArguments(savedInstanceState)
        updateNavigationBar(getString(R.string.set_up_production_meter))
        if (isGuidedWorkFlowEnabled)
            Timber.i("#dorveRa: #enableGuidedWorkFlow DorveRaConfigActivity launched")
        envoyDisconnectedDialog()
        errorDialog = ErrorDialogFragment()
        val bundle = SystemHelpers.createStringBundle(
            "state",
            "initiated"
        )
        AnalyticsUtil.getInstance().logEvent(
            applicationContext,
            "set_up_production_meter",
            bundle
        )
        // ViewModelProvider keeps the same ViewModel across recreation, so fetches and LiveData
        // survive rotation.
        dorveRaConfigViewModel = ViewModelProvider(this)[DorveRaConfigViewModel::class.java]
        system?.run {
            dorveRaConfigViewModel?.updateSystemData(system = this)
        }
        tvPhasesArray = arrayOf(
            findViewById(R.id.tvPhase1),
            findViewById(R.id.tvPhase2),
            findViewById(R.id.tvPhase3)
        )

        findViewById<AppCompatTextView>(R.id.tvReferDiagram)?.text = spannableStringBuilder
        findViewById<AppCompatTextView>(R.id.tvReferDiagram)?.setOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 0))

        // The collapsed live status entry is shown only when the system allows live status for the
        // firmware version the ViewModel holds at this moment.
        findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).visibility =
            if (system?.shouldShowLiveStatusInMeters(dorveRaConfigViewModel?.currentEnvoyFirmwareVersion?.value) == true) View.VISIBLE
            else View.GONE
        hideShowLiveStatusComponents()

        dorveRaConfigViewModel?.run {
            setMeterEnablingMode(meterEnablingType)
            setPhaseMode(meterPhaseType)
            system?.run {
                setEnvoysList(system!!.envoys)
            }
            // Starts the first fetch at once, since the polling Runnable waits 5 seconds after
            // onResume.
            getMeters(isRefresh = true, showLoader = false)
            getProductionInverterStatus(
                this@DorveRaConfigActivity
            )
            fetchLiveStatus(LiveStatusUtil.LOADING_SOURCE.AUTO)

            // Hides the third phase tile on systems where isSystem30AndEnsemble is true, leaving
            // two tiles.
            if (system?.isSystem30AndEnsemble(this@DorveRaConfigActivity) == true) {
                findViewById<TextView>(R.id.tvPhase3).visibility = View.GONE
            }

            // Each observer uses the activity as lifecycle owner, so updates arrive only while the
            // activity is started and stop when it is destroyed.
            currentMeter.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 6))
            loading.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 7))
            mErrorMessage.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 8))
            isPhoneEnvoyConnected.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 9))
            currentStep.observe(this@DorveRaConfigActivity, DorveRaViewModelObserver(this@DorveRaConfigActivity, this@run))
            currentMeterReading.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 10))
            phasePowers.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 11))
            initialPhaseError.observe(this@DorveRaConfigActivity, DorveRaViewModelObserver(this, this@DorveRaConfigActivity))
            phaseError.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 12))
            phaseDesc.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 0))
            showSkipWizard.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 1))

            productionStatusResponse.observe(this@DorveRaConfigActivity) { productionStatusList ->
                productionStatusList.forEach { status -> status.lastReportWatts?.toInt() }
            }

            isPolarityCTReversed.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 2))
            liveStatus.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 3))
            error.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 4))
            liveStatusProgressStatus.observe(this@DorveRaConfigActivity, DorveRaObserver(this@DorveRaConfigActivity, 5))

        }
        // Click listeners for reload, live status header, retry and collapsed entry; the retry
        // button may be absent, hence the ?. call.
        findViewById<ImageView>(R.id.ivReload).setOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 1))

        findViewById<AppCompatTextView>(R.id.tvLiveStatus).setOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 2))

        findViewById<Button>(R.id.buttonLiveStatusRetry)?.setOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 3))

        findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).setOnClickListener(DorveRaClickListener(this@DorveRaConfigActivity, 4))

    }

    /**
     * Uses the same three keys that initDataFromArguments reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("METER_MODE", meterEnablingType)
        outState.putSerializable("PHASE", meterPhaseType)
        outState.putBoolean("ENABLE_GUIDED_WORKFLOW", isGuidedWorkFlowEnabled)
    }

    /**
     * Polling runs only while the activity is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(autoCompleteRunnable)
    }

    override fun onResume() {
        super.onResume()
        // The first polled refresh runs 5 seconds after each resume.
        handler.postDelayed(autoCompleteRunnable, 5000)
    }

    /**
     * Sets phaseCount on the loaded meter only; nothing changes when no meter is loaded, and
     * nothing is saved until updateMeter runs.
     */
    fun setMeterPhase(phase: Int) {
        dorveRaConfigViewModel?.currentMeter?.value?.phaseCount = phase
    }

    /**
     * Set upevents
     *
     * @param eventName
     */

    fun setUpEvent(eventName: String, state: String? = null) {
        // "state" is added only when given, while "selected_phase" is always written and may be
        // null.
        val bundle = Bundle()
        if (state != null) {
            bundle.putString(
                "state",
                state
            )
        }
        bundle.putString(
            "selected_phase",
            meterPhaseType?.value?.toString()
        )

        logEvent(eventName, bundle)
    }

    @SuppressLint("InflateParams")
    fun showAlerDialog() {
        val titleLayout: View? = layoutInflater.inflate(R.layout.layout_meter_dialog_title, null)
        val tvTitle: TextView? = titleLayout?.findViewById(R.id.tvTitle)
        tvTitle?.text = getString(R.string.production_enable_meter)
        titleLayout?.findViewById<TextView>(R.id.tvPhase)
            ?.text = String.format(
                getString(R.string.phases),
                MeterUtils.getPhaseText(
                    (dorveRaConfigViewModel?.selectedPhase?.value?.value ?: 1)
                )
            )
        titleLayout?.findViewById<TextView>(R.id.tvPhaseDescription)?.text =
            getString(R.string.are_you_sure_want_to_enable_the_production_meter)

        skipWizardDialog = AlertDialog.Builder(this)
            .setCustomTitle(titleLayout)
            .setPositiveButton(
                R.string.yes
            ) { dialog, which -> showAlerDialogConfirm(dialog, which) }
            .setNegativeButton(R.string.cancel, null)
            .setCancelable(false)
            .show()
        ActivationLogUtils.logInfoPopupEvent(this,getString(R.string.production_enable_meter),getString(R.string.are_you_sure_want_to_enable_the_production_meter))
    }

    /**
     * Same effect as setMeterPhase.
     */
    fun updateMeterPhase(phase: Int) {
        dorveRaConfigViewModel?.currentMeter?.value?.phaseCount =
            phase
    }

    /**
     * Hides the whole step view; showProgressBar is the only way to show it again.
     */
    private fun hideProgressBar() {
        findViewById<HorizontalStepView>(R.id.hProgressView).visibility = View.GONE
    }

    /**
     * Enables the meter and asks updateMeter to move to the last step.
     */
    private fun moveToLastStep() {
        enableMeter(true, true)
    }

    private fun setReferDiagramVisibility(visibility: Int) {
        findViewById<AppCompatTextView>(R.id.tvReferDiagram)?.visibility = visibility
    }

    private fun showProgressBar() {
        findViewById<HorizontalStepView>(R.id.hProgressView).visibility = View.VISIBLE
    }

    /**
     * Phase selection and success screens hide live power details; every other fragment shows
     * them.
     */
    private fun replaceFragment(fragment: Fragment) {
        findViewById<View>(R.id.powerDetailsView).visibility =
            if (fragment is SelectPhaseFragment || fragment is SuccessErrorFragment)
                View.GONE else View.VISIBLE
        addFragment(fragment)
    }

    private fun saveMeterToDb(meter: Meter) {
        val databaseHelper: DatabaseHelper = DatabaseHelper.getInstance(applicationContext)
        // The save runs in a coroutine on MainScope and is skipped when no system is set.
        launch {
            system?.run {
                DatabaseUtil().saveOrUpdateMeterToDb(
                    systemId,
                    meter,
                    databaseHelper
                )
            }
        }
    }

    private fun setGuidedWorkFlow(enableGuidedWorkFlow: Boolean) {
        // The log shows whether the value changed; the flag is always overwritten with the new
        // value.
        val curState = if (enableGuidedWorkFlow) "ON!!" else "OFF!!"
        if (isGuidedWorkFlowEnabled != enableGuidedWorkFlow) {
            Timber.i(
                "#dorveRa: " + "#statechange #enableGuidedWorkFlow turned: $curState"
            )
        } else {
            Timber.i(
                "#dorveRa: " + "#enableGuidedWorkFlow No change in state. It is currently : $curState"
            )
        }
        isGuidedWorkFlowEnabled = enableGuidedWorkFlow
    }

    /**
     * Refreshes the combined block as a side effect. Outside both circuit switch steps, including
     * a null step, it reports an error when reported and expected production differ by more than
     * 10. For example, 480 against 500 gives 20, which is true; 495 against 500 gives 5, which is
     * false.
     */
    private fun shouldShowCombinedProductionError(): Boolean {
        updateCombinedPowerProduction()
        if (dorveRaConfigViewModel != null && dorveRaConfigViewModel?.currentStep?.value != MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_OFF && dorveRaConfigViewModel?.currentStep?.value != MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON) {
            val reportedProduction = dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower ?: 0F
            val expectedProduction = dorveRaConfigViewModel?.totalPowerProduction?.value?.first?.toFloat()?: 0F
            return kotlin.math.abs(reportedProduction - expectedProduction) > 10F
        }
        return false
    }

    fun isEnsembleSystem(): Boolean {
        // Reads from the ViewModel's system data, not the system field, and returns false when
        // either is missing.
        return dorveRaConfigViewModel?.systemData?.value?.isEnsembleSystem(this) ?: false
    }

    override fun onBackPressed() {
        // Back works like the close buttons, so it may disable the meter before exiting.
        closeActivity(false, false)
    }

    fun setAllCheckBoxSelected(isAllCheckBoxSelected: Boolean) {
        // Controls whether handlePhaseError shows or clears errors on the circuit switch steps.
        this.isAllCheckBoxSelected = isAllCheckBoxSelected
    }

}
