/*
 * Runs a storage meter setup wizard. It reads the system, meter mode, phase and guided-workflow
 * flag from the intent or from saved state, and creates ZalriZoConfigViewModel. It then observes
 * that view model's LiveData to swap step fragments, redraw the storage reading, per-phase powers,
 * live status and polarity header, and raise error, disconnection and firmware dialogs. A
 * main-looper Handler runs autoRefresh every 5 seconds while the activity is resumed. It stops on
 * pause, on step 3 and above, and on close. onCreate must run initUI before initialiseObservers,
 * because the view model, dialogs and tvPhasesArray are created there. closeActivity ends the
 * screen with an OK result carrying the meter type, enabled flag and guided-workflow flag.
 */
package com.dalvaza.installer.view.systems.meter.storage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingStatus
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.MeterEnumData.MeterEnablingMode
import com.dalvaza.installer.model.data.MeterEnumData.PhaseType
import com.dalvaza.installer.model.data.MeterEnumData.StorageScreen
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.ItkCommissioningState
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil.LOADING_SOURCE
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.view.custom.LiveStatusView
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryActivity
import com.dalvaza.installer.view.systems.meter.EnableMeterFragment
import com.dalvaza.installer.view.systems.meter.FailedErrorFragment
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.SelectPhaseFragment
import com.dalvaza.installer.view.meter.SuccessErrorFragment
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Delegating CoroutineScope to MainScope makes the launch call in saveMeterToDb run on the main
 * dispatcher, tied to this scope.
 */
class ZalriZoConfigActivity : BaseActivity(), CoroutineScope by MainScope() {
    /**
     * Null until initUI assigns it. Every use goes through a safe call, so anything that runs
     * earlier does nothing instead of throwing.
     */
    var zalriZoConfigViewModel: ZalriZoConfigViewModel? = null
        private set
    /**
     * Lateinit and built once in envoyDisconnectedDialog during initUI. updateSelroBexStatus reads
     * its isVisible and isAdded, so connection updates must not arrive before initUI.
     */
    private lateinit var envoyDisconnectedStatusDialog: ErrorDialogFragment
    /**
     * Public guard that allows only one API error dialog at a time. It is set just before the
     * dialog is shown and cleared only by that dialog's OK button.
     */
    var isApiFailureDialogShown = false
    private var meterPhaseType: PhaseType? = null
    /**
     * Set when the disconnection dialog is shown and cleared when it is dismissed. Repeated "not
     * connected" emissions therefore add no second copy.
     */
    private var isEnvoyDisconnectionDialogShownAlready = false
    private var system: EnSystem? = null
    private var meterEnablingType: MeterEnablingMode? = null

    private var skipWizardDialog: AlertDialog? = null
    private lateinit var errorDialog: ErrorDialogFragment
    /**
     * True from the moment the user confirms a flip until isPolarityCTReversed emits. During that
     * window the loading observer ignores updates, so the "flipping polarity" progress dialog is
     * not replaced or hidden.
     */
    private var polarityFlipRequestSent = false

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The runnable calls autoRefresh, which posts this same runnable again. That self-posting is
     * what produces the 5-second polling loop.
     */
    private val autoCompleteRunnable: Runnable = Runnable { autoRefresh() }
    /**
     * Holds the three phase labels in order, indexed 0 to 2 to match the positions in the
     * phasePowers list and the reading's channels.
     */
    private lateinit var tvPhasesArray: Array<TextView>

    /**
     * Keeps the ESS firmware-update popup from being shown again until its button is pressed.
     */
    private var isESSProgressPopUpShown = false
    private var isGuidedWorkFlowEnabled = false
    /**
     * This flag and the next one allow each flip result toast only once per attempt. Both are
     * reset when the user confirms a new flip.
     */
    private var isPolaritySuccessToastShown = false
    private var isPolarityErrorToastShown = false

    /**
     * Re-posts itself before doing any work, so polling continues even when the phone is not
     * connected. Only a connected value of exactly true triggers work; null counts as
     * disconnected.
     */
    private fun autoRefresh() {
        handler.postDelayed(autoCompleteRunnable, 5000L)
        if (zalriZoConfigViewModel?.isPhoneEnvoyConnected()?.value == true) {
            zalriZoConfigViewModel?.getMeters(true, false)
            // Live status is polled only while its panel is expanded. Collapsing the panel with
            // tvLiveStatus stops the live status polling but not the meter polling.
            val powerDetailsView = findViewById<RelativeLayout>(R.id.liveStatusView)
            if (powerDetailsView.visibility == View.VISIBLE) {
                fetchLiveStatus()
            }
        }
    }

    /**
     * Ignores both arguments: any connectivity change leads to the same location-gated check.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        checkApMode()
    }

    private fun checkApMode() {
        // checkSelroBex is called only when location permission is granted and GPS is on. A denied
        // or skipped permission, or GPS off, shows the location toast instead.
        PermissionUtility.checkLocationPermissions(this, object :
            PermissionUtility.PermissionStatusListener {
            override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
                if (isPermissionGranted && Utility.isGPSEnabled(this@ZalriZoConfigActivity)) {
                    zalriZoConfigViewModel?.checkSelroBex()
                } else {
                    Utility.showToast(this@ZalriZoConfigActivity, this@ZalriZoConfigActivity.getString(R.string.location_unavailable))
                }
            }
        })
    }

    /**
     * Shows or hides the polarity issue header for the given phase error message.
     * @param errorMessage Phase error message, or null when there is no error.
     **/
    private fun checkForPolarityFlip(errorMessage: String?) {
        errorMessage?.let { msg ->
            val logs = """
                Header error message: $msg
                Is Polarity Flip supported: ${zalriZoConfigViewModel?.isPolarityCTAvailable?.value}
            """.trimIndent()
            Timber.i("#zalriZo: $logs")
            // The header only reacts to this one negative-readings message. Any other non-null
            // message hides it and returns. Availability is tested with "== false", so a null
            // isPolarityCTAvailable still shows the header.
            if (msg == this.getString(R.string.storage_readings_are_negative_to_resolve_the_issue_either)) {
                findViewById<LinearLayout>(R.id.llPolarityIssueHeader)?.let { polarityView ->
                    if (zalriZoConfigViewModel?.isPolarityCTAvailable?.value == false) {
                        polarityView.visibility = View.GONE
                    } else {
                        polarityView.visibility = View.VISIBLE
                        with(findViewById<View>(R.id.polarityIssueHeaderTop)) {
                            val errorHeaderTop = this.findViewById<AppCompatTextView>(R.id.tvText)
                            errorHeaderTop.text =
                                Utility.getHtmlSpan(this@ZalriZoConfigActivity.getString(R.string.tap_here_to_switch_the_polarity_in_envoy))
                            // A new listener replaces the old one each time this branch runs, so
                            // repeated phase errors do not stack handlers.
                            errorHeaderTop.setOnClickListener {
                                Timber.i("#zalriZo: Flip polarity action clicked")
                                DialogUtils.displayConfirmation(
                                    this@ZalriZoConfigActivity,
                                    this@ZalriZoConfigActivity.getString(R.string.storage_ct_polarity_reverse_dialog_message),
                                    DialogInterface.OnClickListener { _, _ ->
                                        isPolaritySuccessToastShown = false
                                        isPolarityErrorToastShown = false
                                        Timber.i("#zalriZo: Flip polarity update clicked")
                                        // Set before the progress dialog and the request so the
                                        // loading observer leaves this dialog in place while the
                                        // reverse request runs.
                                        polarityFlipRequestSent = true
                                        DialogUtils.showDialog(
                                            this@ZalriZoConfigActivity,
                                            true,
                                            this@ZalriZoConfigActivity.getString(R.string.flipping_polarity)
                                        )
                                        // Sends the flip as a one-item list holding
                                        // MeterUtils.STORAGE_PHASE_REVERSE. The outcome arrives
                                        // through the isPolarityCTReversed observer.
                                        zalriZoConfigViewModel?.reversePolarityCT(arrayListOf(MeterUtils.STORAGE_PHASE_REVERSE))
                                    },
                                    DialogInterface.OnClickListener { _, _ ->
                                        Timber.i("#zalriZo: Flip polarity cancel clicked")
                                    },
                                    positiveText = getString(R.string.update).toUpCase(),
                                    negativeText = getString(R.string.cancel).toUpCase(),
                                    cancelable = false
                                )
                            }
                        }
                        with(findViewById<View>(R.id.polarityIssueHeaderBottom)) {
                            val errorHeaderBottom = this.findViewById<AppCompatTextView>(R.id.tvText)
                            errorHeaderBottom.text =
                                getString(R.string.ensure_the_ct_direction_and_direction_of_wires_going_throughct_are_correct)
                        }

                        // Both views choose switched-polarity values depending on whether the
                        // header is visible. They are redrawn here, after the header became
                        // visible, so they match it.
                        zalriZoConfigViewModel?.currentMeterReading?.value?.let {
                            updatePowerDetailsView(it)
                        }
                        updatePhasePowerView(zalriZoConfigViewModel?.phasePowers?.value)
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.llPolarityIssueHeader)?.visibility = View.GONE
                return
            }
        } ?: apply {
            findViewById<LinearLayout>(R.id.llPolarityIssueHeader)?.let { errorView ->
                errorView.visibility = View.GONE
            }
        }
    }

    /**
     * This function is to create the dialog shown when envoy is disconnected.
     **/
    private fun envoyDisconnectedDialog() {
        // Called once from initUI. The same instance is then reused for every disconnection, which
        // is why visibility and added checks guard its show().
        envoyDisconnectedStatusDialog = ErrorDialogFragment()
        envoyDisconnectedStatusDialog.mTitle = getString(R.string.envoy_error)
        envoyDisconnectedStatusDialog.mDescription = getString(R.string.error_envoy_not_connected)
        envoyDisconnectedStatusDialog.isCancelable = false
        envoyDisconnectedStatusDialog.mPositiveButton = getString(R.string.ok)
        envoyDisconnectedStatusDialog.setPositiveClickListener(object :
            ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
                // Clears the shown-once flag so a later disconnection can show the dialog again.
                envoyDisconnectedStatusDialog.dismiss()
                isEnvoyDisconnectionDialogShownAlready = false
            }
        })
    }

    private fun fetchLiveStatus() {
        system?.let {
            // Grid relay status is only fetched for ensemble systems that list an solroVo device.
            // The relay state feeds DeviceUtils.getRelayStatus when live status is rendered.
            if (it.isEnsembleSystem(this) && !it.solroVo.isNullOrEmpty()) {
                zalriZoConfigViewModel?.fetchGridRelayStatus()
            }
        }
        // Live status is requested even when system is null. Only the grid relay fetch above
        // depends on the system.
        zalriZoConfigViewModel?.fetchLiveStatus(LOADING_SOURCE.AUTO)
    }

    /**
     * This function is to hide or show battery or production depends on live status conditions.
     * */
    private fun hideShowLiveStatusComponents(){
        val containerView = findViewById<LiveStatusView>(R.id.liveStatusViewInner)
        // Battery
        if (system?.isSolarOnlySystem(this) == true) {
            containerView.hideBattery()
        } else {
            containerView.showBattery()
        }
        // Both branches call hide or show, so this check sets the final battery visibility
        // whatever the solar-only check above chose.
        if (system?.shouldHideBatteryInLiveStatus(this, SiteDataManager.getInstance().connectedEnvoySerial) == true) {
            containerView.hideBattery()
        } else {
            containerView.showBattery()
        }
        // Production
        if (system?.isNoPVSystem() == true) {
            containerView.hideProduction()
        } else {
            containerView.showProduction()
        }
    }


    private fun initDataFromArguments(savedInstanceState: Bundle?) {
        // A missing extra leaves system null. Only an exception while reading the parcelable falls
        // back to the site held by SiteDataManager.
        system = try { intent?.getParcelableExtra<EnSystem>("SYSTEM")
        } catch (e: Exception) { SiteDataManager.getInstance().site }
        // On a fresh start, values come from intent extras. After recreation they come from the
        // keys written in onSaveInstanceState. The "as?" casts turn a missing or mismatched value
        // into null, and a missing guided-workflow flag reads as false.
        if (savedInstanceState == null) {
            meterEnablingType = intent?.extras?.getSerializable("METER_MODE") as? MeterEnablingMode?
            meterPhaseType = intent?.extras?.getSerializable("PHASE") as? PhaseType?
            setGuidedWorkFlow(
                intent?.extras?.getBoolean("ENABLE_GUIDED_WORKFLOW") ?: false
            )
        } else {
            meterEnablingType = savedInstanceState.getSerializable("METER_MODE") as? MeterEnablingMode?
            meterPhaseType = savedInstanceState.getSerializable("PHASE") as? PhaseType?
            setGuidedWorkFlow(
                savedInstanceState.getBoolean("ENABLE_GUIDED_WORKFLOW")
            )
        }
    }

    private fun initUI(savedInstanceState: Bundle?) {
        // Must run first: system and the mode and phase fields are read by everything below and by
        // initialiseObservers.
        initDataFromArguments(savedInstanceState)
        updateNavigationBar(this.getString(R.string.set_up_storage_meter))
        val bundle = Bundle()
        // Logs the wizard start with state "initiated". The same event name is logged later with
        // state "enabled" by saveMeterIfEnabled.
        bundle.putString("state", "initiated")
        AnalyticsUtil.getInstance()
            .logEvent(applicationContext, "set_up_storage_meter", bundle)
        // ViewModelProvider scopes the view model to this activity, so a configuration change gets
        // back the same instance and its LiveData values.
        zalriZoConfigViewModel = ViewModelProvider(this)[ZalriZoConfigViewModel::class.java]
        system?.let {
            zalriZoConfigViewModel?.updateSystemData(it)
        }
        envoyDisconnectedDialog()
        errorDialog = ErrorDialogFragment()

        // Must be filled before any phasePowers emission reaches updatePhasePowerView, which
        // indexes into this array.
        tvPhasesArray = arrayOf(
            findViewById(R.id.tvPhase1),
            findViewById(R.id.tvPhase2),
            findViewById(R.id.tvPhase3)
        )
        // showLiveStatusView reads the view model's firmware version, so it must come after the
        // view model is created.
        showLiveStatusView()
        hideShowLiveStatusComponents()
    }

    private fun initialiseObservers() {
        zalriZoConfigViewModel?.let { viewModel ->
            viewModel.updateCommissioningStateToEnvoy(ItkCommissioningState.BATTERY_STORAGE_METER_START)
            viewModel.getTariff()

            viewModel.setMeterEnablingMode(this.meterEnablingType)
            viewModel.setPhaseMode(this.meterPhaseType)
            system?.let {
                viewModel.setEnvoysList(it.envoys)
            }
            viewModel.getMeters(true)
            viewModel.fetchLiveStatus(LOADING_SOURCE.AUTO)
            // Hides the third phase label for systems where isSystem30AndEnsemble is true. Only
            // two phase labels then remain visible.
            if (system?.isSystem30AndEnsemble(this) == true) {
                findViewById<TextView>(R.id.tvPhase3).visibility = View.GONE
            }


            viewModel.loading.observe(this) {
                // The polarity flip keeps its own progress dialog until the result arrives
                if (polarityFlipRequestSent) {
                    return@observe
                }
                // A non-null message shows the progress dialog with that text. A null message
                // hides it.
                DialogUtils.showDialog(this, it != null, it)
            }

            // Each error logs an analytics event, but a dialog appears only when none is visible,
            // added or registered under the tag, and the guard flag is clear. Errors that arrive
            // while one is up are not queued.
            viewModel.mErrorMessage.observe(this) { msg ->
                msg?.let { message ->
                    setUpEvent("set_up_storage_meter_error", "disabled")
                    // Fragment transaction failures while showing the dialog are logged and
                    // swallowed, so an error emission cannot crash the screen.
                    try {
                        val fragInstance = supportFragmentManager.findFragmentByTag("GATEWAY_ERR_DIALOG_TAG")
                        if (!errorDialog.isVisible && !errorDialog.isAdded && fragInstance == null && !isApiFailureDialogShown) {
                            isApiFailureDialogShown = true
                            // Flushes queued fragment transactions before reusing the shared
                            // errorDialog instance for a new show().
                            supportFragmentManager.executePendingTransactions()
                            errorDialog.mTitle = getString(R.string.envoy_error)
                            errorDialog.mDescription = message
                            errorDialog.mNegativeButton = getString(R.string.ok)
                            errorDialog.mNegativeButtonColor = R.color.dusty_orange
                            errorDialog.setNegativeClickListener(object :
                                ErrorDialogFragment.NegativeClickListener {
                                override fun onNegativeButtonClicked() {
                                    isApiFailureDialogShown = false
                                    errorDialog.dismiss()
                                }
                            })
                            errorDialog.show(supportFragmentManager, "GATEWAY_ERR_DIALOG_TAG")
                        }
                    } catch (e: Exception) {
                        Timber.i("#zalriZo: Exception: ${e.localizedMessage}")
                    }
                }
            }

            viewModel.isPhoneEnvoyConnected().observe(this) {
                it?.let { isConnected ->
                    updateSelroBexStatus(isConnected)
                }
            }

            viewModel.showSkipWizard.observe(this) { shouldSkip ->
                if (shouldSkip && skipWizardDialog?.isShowing != true) {
                    showSkipWizardDialog()
                }
            }

            // Step index to screen: 0 and 1 are the two wizard fragments, 2 enables the meter with
            // the selected phase, 3 shows success, and any other value shows failure. From 2 on,
            // the step bar is hidden; from 3 on, polling stops and the power panel is hidden.
            viewModel.currentStep.observe(this) { step ->
                step?.let { stepIndex ->
                    nextStepEvent("storage_next_step_success")
                    updateProgress(stepIndex)
                    val fragment: BaseFragment? = when (stepIndex) {
                        0 -> ZalriZoOneFragment.newInstance()
                        1 -> ZalriZoTwoFragment.newInstance()
                        2 -> {
                            findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.GONE
                            hideProgressBar()
                            EnableMeterFragment.newInstance(MeterUtils.STORAGE_CT, viewModel.selectedPhase.value)
                        }
                        3 -> {
                            findViewById<View>(R.id.powerDetailsView).visibility = View.GONE
                            handler.removeCallbacks(autoCompleteRunnable)
                            hideProgressBar()
                            SuccessErrorFragment.newInstance(
                                "STORAGE_METER",
                                true
                            )
                        }
                        else -> {
                            findViewById<View>(R.id.powerDetailsView).visibility = View.GONE
                            handler.removeCallbacks(autoCompleteRunnable)
                            hideProgressBar()
                            FailedErrorFragment.newInstance("STORAGE_METER")
                        }
                    }
                    // Every branch yields a fragment, so each step emission replaces the screen
                    // and adds a back-stack entry.
                    fragment?.let { replaceFragment(it) }
                }
            }

            viewModel.currentMeterReading.observe(this) {
                // Also re-checks whether the live status expander label should appear. The
                // firmware version that decides it may only be known after meters load.
                updatePowerDetailsViewIfNotNull(it)
            }

            viewModel.phasePowers.observe(this) {
                updatePhasePowerView(it)
            }

            // A non-null message logs a failed-step event, shows the built report in red with an
            // icon, and colours the reading red. Null hides the report and icon.
            viewModel.phaseError.observe(this) { phaseErrorMessage ->
                phaseErrorMessage?.let {
                    nextStepEvent("storage_next_step_failed", it)
                }
                val tvReadingReport = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                if (phaseErrorMessage != null) {
                    tvReadingReport.text = MeterUtils.constructErrorMessage(
                        this,
                        phaseErrorMessage,
                        zalriZoConfigViewModel?.currentMeter?.value,
                        zalriZoConfigViewModel?.systemData?.value
                    )
                    tvReadingReport.setTextColor(ContextCompat.getColor(this, R.color.lightish_red))
                    findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility = View.VISIBLE
                    tvReadingReport.visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility = View.GONE
                    tvReadingReport.visibility = View.GONE
                }
                // The reading turns greyish brown for a null or empty message and red otherwise.
                findViewById<AppCompatTextView>(R.id.tvStorageReading).setTextColor(
                    ContextCompat.getColor(
                        this,
                        if (TextUtils.isEmpty(phaseErrorMessage)) R.color.greyish_brown else R.color.lightish_red
                    )
                )
                // Runs last, so the polarity header is decided after the report text. The header's
                // own redraw then uses the updated phaseError.
                checkForPolarityFlip(phaseErrorMessage)
            }

            viewModel.currentMeter.observe(this) {
                // Saves a storage meter row each time an enabled meter is emitted. A disabled
                // meter writes nothing.
                it?.let { response ->
                    saveMeterIfEnabled(response)
                }
            }

            viewModel.liveStatus.observe(this) { response ->
                response?.let {
                    showLiveStatusResponse(it)
                }
            }

            viewModel.error.observe(this) {
                it?.let { showError(it) }
            }

            viewModel.liveStatusProgressStatus.observe(this) {
                if (it != null) {
                    Timber.i("#zalriZo: Live status detail fetch progress : ${it.toJson()}")
                    showLiveStatusProgressbar(it == LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS)
                }
            }
            viewModel.isFirmwareUpdateInProgress().observe(this) {
                it?.let { inProgress ->
                    Timber.i("#zalriZo: " + """
                                isFirmwareUpdateInProgress: $inProgress
                                isESSProgressPopUpShown: $isESSProgressPopUpShown,
                                currentStep: ${viewModel.currentStep.value}
                            """.trimIndent())
                    // The popup appears only on steps 0 or 1 and only once until its button is
                    // pressed. That button closes the activity without enabling the meter.
                    if (inProgress && !isESSProgressPopUpShown) {
                        val step = viewModel.currentStep.value
                        if (step == 0 || step == 1) {
                            isESSProgressPopUpShown = true
                            val estimatedTime = viewModel.firmwareUpdateEstimatedTime.value
                            Timber.i("#zalriZo: Display ESS upgrade in progress alert.. Time left -> $estimatedTime")
                            DialogUtils.showFirmwareUpdateProgressDialog(
                                this,
                                estimatedTime = estimatedTime,
                                positiveClickListener = DialogInterface.OnClickListener { _, _ ->
                                    isESSProgressPopUpShown = false
                                    closeActivity(false, false)
                                }
                            )
                        }
                    }
                }
            }
            viewModel.isPolarityCTReversed.observe(this) {
                // Any non-null result ends the flip window and hides the progress dialog. The
                // success or failure toast then shows at most once until the next confirmed flip.
                it?.let { polarityFlipStatus ->
                    polarityFlipRequestSent = false
                    DialogUtils.showDialog(this, false)
                    if (polarityFlipStatus) {
                        if (!isPolaritySuccessToastShown) {
                            Utility.showToast(this, getString(R.string.storage_polarity_ct_reverse_success))
                            isPolaritySuccessToastShown = true
                        }
                    } else {
                        if (!isPolarityErrorToastShown) {
                            Utility.showToast(this, getString(R.string.polarity_ct_reverse_failed))
                            isPolarityErrorToastShown = true
                        }
                    }
                }
            }
        }
    }

    private fun updatePowerDetailsViewIfNotNull(updatedRawReading: MeterReadingsResponse?) {
        // A null reading skips the redraw but still runs the label check below.
        updatedRawReading?.let {
            updatePowerDetailsView(it)
        }
        // Only re-checks the expander label when the panel is collapsed. It does not expand the
        // panel.
        findViewById<RelativeLayout>(R.id.liveStatusView).let {
            if (it.visibility == View.GONE) {
                showLiveStatusView()
            }
        }
    }

    private fun saveMeterIfEnabled(updatedRawReading: MeterResponse) {
        if (updatedRawReading.isEnabled) {
            setUpEvent("set_up_storage_meter", "enabled")
            saveMeterToDb(
                Meter(
                    serialNumber = System.currentTimeMillis().toString(), type = "storage",
                    status = EnStatus.ENABLED.name, mSystemId = system?.systemId
                )
            )
        }

    }

    private fun showLiveStatusResponse(it: LiveStatusResponse) {
        Timber.i("#zalriZo: Live data Response : ${it.toJson()}")
        // Clears any earlier error layout before drawing, so a successful response replaces the
        // error state.
        showLiveStatusErrorUI(false)

        // When gridRelayStatus or a field is null, Kotlin's toString on null passes the text
        // "null" to getRelayStatus.
        val relayStatus = DeviceUtils.getRelayStatus(
            zalriZoConfigViewModel?.gridRelayStatus?.value?.gridRelayAdminState.toString(),
            zalriZoConfigViewModel?.gridRelayStatus?.value?.gridRelayOperationState.toString()
        )

        // Failures in the UI update are only logged, so a malformed response leaves the previous
        // values on screen.
        try {
            LiveStatusUtil.liveStatusUiUpdate(
                it,
                WeakReference<LiveStatusView>(findViewById(R.id.liveStatusViewInner)),
                relayStatus,
                isEnsemble = system?.isEnsembleSystem(this) ?: false,
                isSolrovoAvailable = system?.isConnectedEnvoyHasSolrovo(SiteDataManager.getInstance().connectedEnvoySerial) ?: false,
                isEnchargeOnly = system?.isEmeaSystem(this) ?: false,
                hideBattery = system?.shouldHideBatteryInLiveStatus(this,
                    SiteDataManager.getInstance().connectedEnvoySerial) ?: false,
                isGeneratorPresent = system?.isGeneratorPresent(this) ?: false,
                hideProduction = system?.isNoPVSystem() ?: false
            )

        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        // The power panel is hidden for the enable, success, failure and phase-selection fragments
        // and shown for the two wizard step fragments.
        findViewById<View>(R.id.powerDetailsView).visibility =
            if (fragment !is SelectPhaseFragment && fragment !is SuccessErrorFragment
                && fragment !is EnableMeterFragment && fragment !is FailedErrorFragment
            ) View.VISIBLE else View.GONE
        addFragment(fragment)
    }

    private fun saveMeterToDb(meter: Meter) {
        val databaseHelper = DatabaseHelper.getInstance(applicationContext)
        // Nothing is saved when system is null. The coroutine runs in this activity's MainScope.
        launch {
            system?.let { enSystem ->
                DatabaseUtil().saveOrUpdateMeterToDb(enSystem.systemId, meter, databaseHelper)
            }
        }
    }

    private fun setClickListeners() {
        // Manual refresh logs the current zero-based step, which may be null, before requesting
        // meters.
        findViewById<ImageView>(R.id.ivReload).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "current_step",
                zalriZoConfigViewModel?.currentStep?.value?.toString()
            )
            logEvent("refreh_meter_reading_tapped", bundle)
            zalriZoConfigViewModel?.getMeters(true)
        }

        // Collapses live status: hides the panel and its label and shows the expand label.
        // autoRefresh then stops fetching live status.
        findViewById<AppCompatTextView>(R.id.tvLiveStatus).setOnClickListener {
            findViewById<RelativeLayout>(R.id.liveStatusView).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvLiveStatus).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.buttonLiveStatusRetry)?.let { btn ->
            btn.setOnClickListener {
                Timber.i("#zalriZo: Live status try again.. in Storage Meter")
                // Retries with source USER only when connected. Otherwise it asks the user to
                // connect instead of calling the view model.
                if(zalriZoConfigViewModel?.isPhoneEnvoyConnected()?.value == true) {
                    showLiveStatusErrorUI(false)
                    zalriZoConfigViewModel?.fetchLiveStatus(LOADING_SOURCE.USER)
                } else {
                    showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status))
                }
            }
        }

        // Expands the panel and fetches at once, rather than waiting up to 5 seconds for the next
        // autoRefresh.
        findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).setOnClickListener {
            findViewById<RelativeLayout>(R.id.liveStatusView).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvLiveStatus).visibility = View.VISIBLE
            fetchLiveStatus()
        }
    }

    /**
     * Logs whether the flag changed before storing it. The stored value is saved in
     * onSaveInstanceState and returned by closeActivity.
     */
    private fun setGuidedWorkFlow(enableGuidedWorkFlow: Boolean) {
        fun boolToText(value: Boolean) = if (value) "ON!!" else "OFF!!"
        if (isGuidedWorkFlowEnabled != enableGuidedWorkFlow) {
            Timber.i("#zalriZo: #statechange #enableGuidedWorkFlow turned: ${boolToText(enableGuidedWorkFlow)}")
        } else {
            Timber.i("#zalriZo: #enableGuidedWorkFlow No change in state. It is currently : ${boolToText(enableGuidedWorkFlow)}")
        }
        this.isGuidedWorkFlowEnabled = enableGuidedWorkFlow
    }

    private fun showError(it: Error) {
        Timber.i("#zalriZo: showError : ${it.message} Type : ${it.show}")
        with(it) {
            // TOAST shows the message. ONSCREEN switches to the live status error layout only for
            // the live status fetch message. NONE always switches to it. Any other value does
            // nothing.
            when (it.show) {
                ErrorShow.TOAST -> {
                    Utility.showToast(this@ZalriZoConfigActivity, message)
                }
                ErrorShow.ONSCREEN -> {
                    if (this.message == getString(R.string.error_live_status_fetch)) {
                        showLiveStatusErrorUI(true)
                    }
                }
                ErrorShow.NONE -> {
                    showLiveStatusErrorUI(true)
                }
                else -> Unit
            }
        }
    }

    private fun showLiveStatusErrorUI(isShowError: Boolean) {
        if (isShowError) {
            // INVISIBLE, unlike GONE, keeps the live status view's space in the layout while the
            // error layout is shown.
            findViewById<LiveStatusView>(R.id.liveStatusViewInner)?.visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout).visibility = View.VISIBLE

        } else {
            findViewById<LiveStatusView>(R.id.liveStatusViewInner)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout).visibility = View.GONE
        }
    }

    private fun showLiveStatusProgressbar(isShow: Boolean) {
        findViewById<ProgressBar>(R.id.liveStatusProgressbar)?.visibility =
            if (isShow) View.VISIBLE
            else View.GONE
    }

    private fun showLiveStatusView() {
        // The expand label shows only when system is non-null and reports live status support for
        // the current firmware version. A firmware version that is not yet known is passed as
        // null.
        val shouldGatewayShowLiveStatus = system?.shouldShowLiveStatusInMeters(
            zalriZoConfigViewModel?.currentEnvoyFirmwareVersion?.value
        ) ?: false
        findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).visibility =
            if (shouldGatewayShowLiveStatus) View.VISIBLE else View.GONE
    }

    private fun showSkipWizardDialog() {
        skipWizardDialog = AlertDialog.Builder(this).setTitle(null)
            .setMessage(getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                zalriZoConfigViewModel?.validatePhasePower(this@ZalriZoConfigActivity)
            }
            .setNegativeButton(getString(R.string.no_im_an_expert)) { _, _ ->
                showAlertDialog()
            }
            .setCancelable(false)
            .show()

        ActivationLogUtils.logInfoPopupEvent(this,
            getString(R.string.enable_storage_meter),
            getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
    }

    private fun updateSelroBexStatus(isConnected: Boolean) {
        val connectionView = findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
        // The ribbon reflects every emission, before the dialog logic below runs.
        connectionView.updateStatus(isConnected)
        try{
            val fragInstance = supportFragmentManager.findFragmentByTag("ENV_ERR_DIALOG_TAG")
            Timber.i("#zalriZo: "+
                    """
                    isVisible: ${envoyDisconnectedStatusDialog.isVisible}
                    isAdded: ${envoyDisconnectedStatusDialog.isAdded}
                    isEnvoyDisconnectionDialogShownAlready: ${isEnvoyDisconnectionDialogShownAlready}
                    fragInstance: ${fragInstance == null}
                    isConnected: $isConnected
                """.trimIndent())

            if(isConnected.not()) {
                // Routes through showError with ONSCREEN and the live status fetch message. That
                // matches the check in showError, so the live status error layout appears.
                showError(Error(getString(R.string.error_live_status_fetch), Exception(getString(R.string.error_live_status_fetch)),
                        ErrorShow.ONSCREEN,ErrorType.ENVOY))
                // The dialog is shown only if it is not visible, not added, not registered under
                // its tag, and not already shown. A burst of disconnected emissions yields one
                // dialog.
                if ( (!envoyDisconnectedStatusDialog.isVisible && fragInstance == null)) {
                    if (!envoyDisconnectedStatusDialog.isAdded && !isEnvoyDisconnectionDialogShownAlready) {
                        supportFragmentManager.executePendingTransactions()
                        envoyDisconnectedStatusDialog.show(supportFragmentManager,
                                "ENV_ERR_DIALOG_TAG")
                        isEnvoyDisconnectionDialogShownAlready = true
                    }
                }
            } else {
                // Reconnecting dismisses the dialog only if it is visible and re-arms the
                // shown-once flag. A dialog still being added is left alone.
                if (envoyDisconnectedStatusDialog.isVisible) {
                    supportFragmentManager.executePendingTransactions()
                    envoyDisconnectedStatusDialog.dismiss()
                    isEnvoyDisconnectionDialogShownAlready = false
                }
            }
        } catch (e: Exception) {
            Timber.i("exception while showing dialog: $e")
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        findViewById<EnToolbar>(R.id.tbZalriZoConfig).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            // The video option is hidden unless the ITK_GTM_VIDEO gate is on. When it is on, the
            // option opens the storage meter video library, or shows a toast while checkAPMode
            // returns non-null.
            if (!AbGatingManager.isAbGatedFor(this@ZalriZoConfigActivity, "ITK_GTM_VIDEO"))
                this.setOption_3_Visibility(false)
            else
                this.setOption_3 {
                    if(EnvoyHelper.checkAPMode(this@ZalriZoConfigActivity,
                            system?.envoys) != null) {
                        Utility.showSingleToast(this@ZalriZoConfigActivity, this@ZalriZoConfigActivity.getString(R.string.video_not_available_in_ap_mode))
                    } else {
                        val intent = Intent(this@ZalriZoConfigActivity, VideoLibraryActivity::class.java)
                        intent.putExtra("tag_code", DefaultTagMappingEnum.STORAGE_METER.id)
                        startActivity(intent)
                    }
                }
            // The back arrow closes the wizard with the meter not enabled and the guided workflow
            // off.
            setNavigationOnClickListener { closeActivity(false, false) }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updatePhasePowerView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        val step = zalriZoConfigViewModel?.currentStep?.value
        // The phase row is hidden on the expert-enable step. Otherwise it is shown and each phase
        // label is filled from its index.
        if (step == StorageScreen.ENABLE_EXPERT.int) {
            findViewById<LinearLayout>(R.id.llPhaseView)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llPhaseView)?.visibility = View.VISIBLE
            val currentStep = zalriZoConfigViewModel?.currentStep?.value
            phasePowers?.second?.forEachIndexed { index, phasePower ->
                val valueType = phasePower.first
                var phasePowerValue : String? = null
                var isPolarityIssue = false
                // Indexes the three-item array, so a list with more than three phase entries would
                // throw here.
                val view = tvPhasesArray[index]
                // Works on a copy of the channel, so switchPolarity below acts on the copy rather
                // than the reading held by the view model.
                val phaseChannelDataCopy = zalriZoConfigViewModel?.currentMeterReading?.value?.channels?.get(index)?.copy()
                // A phase is flagged only when the view model reports a polarity issue for it and
                // the polarity header is visible. On step 0 the label shows the switched-polarity
                // channel value; on later steps it shows the string given in phasePowers.
                if ((zalriZoConfigViewModel?.isPolarityIssueSeen(index) == true)
                    && (findViewById<LinearLayout>(R.id.llPolarityIssueHeader).visibility == View.VISIBLE)) {
                    isPolarityIssue = true
                    if (currentStep != 0) {
                        phasePowerValue = valueType
                    } else {
                        phasePowerValue = MeterUtils.getPhasePowerWhenPolarity(index, phaseChannelDataCopy?.switchPolarity())
                    }
                } else {
                    isPolarityIssue = false
                    // With no flagged issue, the label shows the channel value with the third
                    // argument set to true, the same flag the reading header uses when no polarity
                    // header is shown.
                    phasePowerValue = MeterUtils.getPhasePowerWhenPolarity(index, phaseChannelDataCopy, true)
                }
                view.background = getDrawable(
                    if (isPolarityIssue) R.drawable.shape_phase_power_invalid else R.drawable.shape_phase_power_valid
                )
                view.text = phasePowerValue
            }
        }
    }

    private fun updatePowerDetailsView(it: MeterReadingsResponse) {
        Timber.i("#zalriZo: Active power = ${it.activePower}")
        val error = zalriZoConfigViewModel?.phaseError?.value
        val isErrorExist = error != null
        // Typed Any because a null step falls back to a StorageScreen value instead of an Int.
        val step: Any = zalriZoConfigViewModel?.currentStep?.value
            ?: StorageScreen.STORAGE_STEP_1

        // The panel is hidden when the step equals 3 or one of the listed StorageScreen values,
        // and shown otherwise.
        findViewById<View>(R.id.powerDetailsView).visibility = if (
            step == StorageScreen.ENABLE_METER || step == 3 || step == StorageScreen.FAILED_METER
        ) View.GONE else View.VISIBLE

        // Stamps the device's current time, not a time taken from the reading.
        findViewById<AppCompatTextView>(R.id.tvStorageTimeStamp).text =
            DateUtils.DateFormat.get("dd MMM yyyy, hh:mm:ss a").format(Date())

        val tvValue = findViewById<AppCompatTextView>(R.id.tvStorageReading)
        // With the polarity header visible, step 0 shows a switched-polarity copy and later steps
        // show the raw reading. Without the header, getReadings is called with true.
        tvValue.text =
            if (findViewById<LinearLayout>(R.id.llPolarityIssueHeader).visibility == View.VISIBLE) {
                if (step == 0) {
                    MeterUtils.getReadings(this, it.copy().switchPolarity()).toString()
                } else {
                    MeterUtils.getReadings(this, it).toString()
                }
            } else {
                MeterUtils.getReadings(this, it, true).toString()
            }
        tvValue.setTextColor(
            ContextCompat.getColor(
                this, if (isErrorExist) R.color.lightish_red else R.color.greyish_brown
            )
        )
        // A reading of 0 or below is labelled charging and anything above 0 discharging. For
        // example, activePower -250 or 0 gives charging, and 120 gives discharging.
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(
            if (it.activePower <= 0.0f) R.string.current_storage_charging else R.string.current_storage_discharging
        )
    }

    private fun updateProgress(step: Int) {
        // The step bar counts from 1, so step index 0 shows as step 1.
        findViewById<HorizontalStepView>(R.id.hProgressView).apply {
            // Progress starting from position 1 for 1st step on UI
            setCurrentStep(step + 1)
        }
    }

    private fun hideProgressBar() {
        findViewById<HorizontalStepView>(R.id.hProgressView).visibility = View.GONE
    }

    /**
     * Null is ignored. Each call replaces the container's fragment, adds a back-stack entry and
     * tags it with the class's simple name. executePendingTransactions makes the swap finish
     * before this returns.
     */
    fun addFragment(fragment: Fragment?) {
        if (fragment != null) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.right_to_left, 0, 0, R.anim.scale_down
                )
                addToBackStack(null)
                replace(
                    R.id.fragmentContainer,
                    fragment,
                    fragment.javaClass.simpleName
                ).commit()
            }
            supportFragmentManager.executePendingTransactions()
        }
    }

    fun changeHeaderColor(colour: Int) {
        // colour is a colour resource id, resolved here through ContextCompat.
        findViewById<AppCompatTextView>(R.id.tvStorageReading)
            .setTextColor(
                ContextCompat.getColor(
                    this,
                    colour
                )
            )
    }

    /**
     * Stops polling, turns charge-from-grid off, resets the charge/discharge test to its default
     * state and clears showSkipWizard before finishing. The result is RESULT_OK even when
     * meterEnabled is false, so callers read the METER_ENABLED extra.
     */
    fun closeActivity(meterEnabled: Boolean, isGuidedWorkFlowEnabled: Boolean) {
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        handler.removeCallbacks(autoCompleteRunnable)
        zalriZoConfigViewModel?.activateChargeFromGrid(false)
        zalriZoConfigViewModel?.startChargingDischargingTest(EnchargeChargingDischargingStatus.DEFAULT.state)

        zalriZoConfigViewModel?.showSkipWizard?.value = false
        Intent().apply {
            putExtra("ENABLE_GUIDED_WORKFLOW", isGuidedWorkFlowEnabled)
            putExtra("METER_TYPE", MeterUtils.STORAGE_CT)
            putExtra("METER_ENABLED", meterEnabled)
            setResult(Activity.RESULT_OK, this)
        }
        finish()
    }

    fun enableMeter(isEnabled: Boolean) {
        // Returns silently when no meter is loaded. Otherwise it changes the object held by
        // currentMeter directly before sending it to updateMeter.
        val meter: MeterResponse = zalriZoConfigViewModel?.currentMeter?.value ?: return
        meter.setEnabled(isEnabled)
        // The selected phase count takes priority. The meter's existing count is kept only when no
        // phase is selected.
        meter.phaseCount =
            zalriZoConfigViewModel?.selectedPhase?.value?.value ?: meter.phaseCount
        zalriZoConfigViewModel?.updateMeter(meter)
    }

    /**
     * Swaps the back arrow for a close icon. Close ends the wizard with the meter not enabled and
     * the guided workflow off.
     */
    fun enableScreenNavigationBar(title: String) {
        findViewById<EnToolbar>(R.id.tbZalriZoConfig)?.let {
            it.addHeaderTitles(title, null)
            it.setNavigationVisibility(View.GONE)
            it.setOption_1_Visibility(true)
            it.setOption_1(R.drawable.ic_close) {
                closeActivity(false, false)
            }
        }
    }

    fun nextStepEvent(eventName: String, errorText: String? = null) {
        // A null step reads as 0 and is reported as 1. The second log call receives the raw
        // zero-based step, which may be null.
        val currentStep = zalriZoConfigViewModel?.currentStep?.value ?: 0
        val bundle = Bundle()
        bundle.putString(
            "current_step", currentStep.plus(1).toString()
        ) //positions starts from 0 but we trigger event from 1
        bundle.putString(
            "active_power",
            MeterUtils.getReadings(this, zalriZoConfigViewModel?.currentMeterReading?.value)
                ?.toString()
        )
        logEvent(eventName, bundle)
        ActivationLogUtils.logMeterConfigurationEvent(this, 4, "in_progress",
        zalriZoConfigViewModel?.currentStep?.value,zalriZoConfigViewModel?.currentMeterReading?.value, errorText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout first, then initUI, initialiseObservers and listeners. The observers and
        // listeners rely on the view model and views that initUI sets up.
        setContentView(R.layout.activity_storage_meter_config)
        initUI(savedInstanceState)
        initialiseObservers()
        setClickListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys are exactly the ones initDataFromArguments reads back after recreation.
        outState.putSerializable("METER_MODE", meterEnablingType)
        outState.putSerializable("PHASE", meterPhaseType)
        outState.putBoolean("ENABLE_GUIDED_WORKFLOW", isGuidedWorkFlowEnabled)
    }

    override fun onPause() {
        super.onPause()
        // Polling runs only while the activity is resumed.
        handler.removeCallbacks(autoCompleteRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Each resume schedules the first refresh 5 seconds later, including on steps where
        // polling had been stopped earlier.
        handler.postDelayed(autoCompleteRunnable, 5000L)
    }

    override fun onBackPressed() {
        // Back always closes the wizard. It never pops the fragment entries that addFragment puts
        // on the back stack.
        closeActivity(false, false)
    }

    fun setUpEvent(
        eventName: String,
        state: String?
    ) {
        val bundle = Bundle()
        // The state key is left out when state is null. selected_phase comes from the launch
        // phase, not the phase chosen in the view model.
        state?.let {
            bundle.putString("state", it)
        }
        bundle.putString("selected_phase", meterPhaseType?.value?.toString())
        logEvent(eventName, bundle)
    }

    @SuppressLint("InflateParams")
    fun showAlertDialog() {
        val customTitleView = layoutInflater.inflate(R.layout.layout_meter_dialog_title, null)
        customTitleView?.apply {
            this.findViewById<TextView>(R.id.tvTitle)?.let {
                it.text = this@ZalriZoConfigActivity.getString(R.string.storage_enable_meter)
            }
            this.findViewById<TextView>(R.id.tvPhase)?.let {
                it.text = this@ZalriZoConfigActivity.getString(R.string.phases).format(MeterUtils.getPhaseText(zalriZoConfigViewModel?.selectedPhase?.value?.value ?: 1))
            }
            this.findViewById<TextView>(R.id.tvPhaseDescription)?.let {
                it.text = this@ZalriZoConfigActivity.getString(R.string.are_you_sure_want_to_enable_the_storage_meter)
            }
        }

        skipWizardDialog = AlertDialog.Builder(this)
            .setCustomTitle(customTitleView)
            .setPositiveButton(R.string.yes) { _, _ ->
                enableMeter(true)
            }
            .setNegativeButton(R.string.cancel, null).setCancelable(false)
            .show()
        ActivationLogUtils.logInfoPopupEvent(this,getString(R.string.storage_enable_meter),
            getString(R.string.are_you_sure_want_to_enable_the_storage_meter))
    }

    fun isEnsembleSystem(): Boolean {
        // Returns false when the view model or its system data is not yet available.
        return zalriZoConfigViewModel?.systemData?.value?.isEnsembleSystem(this) ?: false
    }
}
