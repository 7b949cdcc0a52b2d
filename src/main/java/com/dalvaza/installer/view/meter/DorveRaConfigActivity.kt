/*
 * Hosts the production meter setup wizard. onCreate takes the enabling mode and phase from the
 * intent or from saved state, seeds the view model, and then registers observers on its LiveData.
 * The currentStep observer swaps the step fragment in flContainer. The reading and phase-power
 * observers refresh the power views, and the ReadingStatusObserver and DialogToggleObserver
 * instances render errors, progress and dialogs. While resumed, a self-reposting runnable fetches
 * meters and inverter status every 5 s. It stops in onPause, on back, on the final step, and while
 * the envoy is reported disconnected. Observers registered in onCreate get the step already set
 * there once the activity starts, which shows the first fragment.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.MeterEnumData.MeterEnablingMode
import com.dalvaza.installer.model.data.MeterEnumData.PhaseType
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.viewmodel.DorveRaConfigViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Delegating CoroutineScope to MainScope makes the launch in the currentMeter observer run on the
 * main dispatcher.
 */
class DorveRaConfigActivity : BaseActivity(), CoroutineScope by MainScope() {

    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * posted runnables run on the UI thread.
     */
    val handler = Handler()
    /**
     * Polling unit: one run fetches meters and inverter status and then reposts itself, so a
     * single post keeps it repeating every 5000 ms until
     * handler.removeCallbacks(autoCompleteRunnable) is called.
     */
    val autoCompleteRunnable = object : Runnable {
        override fun run() {
            dorveRaConfigViewModel?.getMeters(true, false)
            dorveRaConfigViewModel?.getProductionInverterStatus(this@DorveRaConfigActivity)

            // The same instance is reposted, so removeCallbacks with this object cancels whichever
            // run is pending.
            handler.postDelayed(this, 5000L)
        }
    }
    /**
     * Assigned in onCreate; every use is safe-called, so calls made before then are silent no-ops.
     */
    var dorveRaConfigViewModel: DorveRaConfigViewModel? = null

    /**
     * Must be assigned before any observer can call updateSelroBexStatus, which is why onCreate
     * sets it before registering observers.
     */
    lateinit var envoyDisconnectedStatusDialog: ErrorDialogFragment
    /**
     * Shared by DialogToggleObserver and showAlerDialog: whichever dialog was shown last is stored
     * here, and an open one blocks the skip-wizard question from appearing on top.
     */
    var skipWizardDialog: AlertDialog? = null
    var meterEnablingType: MeterEnablingMode? = null
    var meterPhaseType: PhaseType? = null
    /**
     * Phase views L1 to L3 in order; updatePhasePowerView writes entry i to element i, so a phase
     * list must hold at most three entries.
     */
    lateinit var tvPhasesArray: Array<TextView>
    var system: EnSystem? = null
    var isNotNow = false
    /**
     * True only between updateSelroBexStatus pausing polling for a disconnected envoy and it
     * resuming polling.
     */
    private var isPollingPausedForEnvoy = false

    /**
     * Replaces the back icon with a close option whose listener, like the back icon, ends in
     * onBackPressed.
     */
    fun enableScreenNavigationBar(title: String) {
        findViewById<EnToolbar>(R.id.tbMeterConfig)?.run {
            addHeaderTitles(title, null)
            setNavigationVisibility(View.GONE)
            setOption_1_Visibility(true)
            setOption_1(R.drawable.ic_close, ScreenNavigationBarClickListener(this@DorveRaConfigActivity, title))
        }
    }
    /**
     * Read by the initialPhaseError observer: on the circuit switch screens a phase error is
     * forwarded only while this is true.
     */
    var isAllCheckBoxSelected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_meter_configuration)

        // May be null; every later use of system is null-guarded, and the database save is skipped
        // without a system id.
        system = intent?.getParcelableExtra("SYSTEM")

        // On a fresh start the values come from the intent extras. On recreation they come from
        // the keys written in onSaveInstanceState. A missing or wrongly typed value leaves the
        // field null.
        if (null == savedInstanceState) {
            meterEnablingType = intent?.extras?.getSerializable("METER_MODE") as? MeterEnablingMode
            meterPhaseType = intent?.extras?.getSerializable("PHASE") as? PhaseType
        } else {
            savedInstanceState.getSerializable("METER_MODE")?.let { type ->
                meterEnablingType = type as? MeterEnablingMode
            }
            savedInstanceState.getSerializable("PHASE")?.let { type ->
                meterPhaseType = type as? PhaseType
            }
        }

        val title = getString(R.string.set_up_production_meter)
        updateNavigationBar(title, null)

        val tvRibbonView: AppCompatTextView = findViewById(R.id.tvRibbonView)
        tvRibbonView.text = getString(R.string.connected_to_envoy_ribbon)

        // The dialog is built once and reused. isVisible on this instance decides whether
        // updateSelroBexStatus shows it or dismisses it.
        envoyDisconnectedStatusDialog = ErrorDialogFragment().apply {
            mTitle = this@DorveRaConfigActivity.getString(R.string.envoy_error)
            mDescription = this@DorveRaConfigActivity.getString(R.string.error_envoy_not_connected)
            isCancelable = false
            mPositiveButton = this@DorveRaConfigActivity.getString(R.string.ok)
            positiveClickListener = object :
                ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    envoyDisconnectedStatusDialog.dismiss()
                }
            }
        }

        val consumptionSetupBundle = Bundle().apply {
            putString("state", "initiated")
        }
        AnalyticsUtil.getInstance().logEvent(
            applicationContext,
            "set_up_production_meter",
            consumptionSetupBundle
        )

        // The view model survives recreation, but the step is set again below, so a recreated
        // activity restarts at its first screen.
        dorveRaConfigViewModel = ViewModelProvider(this).get(DorveRaConfigViewModel::class.java)
        // set current system data in view model
        system?.apply {
            dorveRaConfigViewModel?.repo?.systemData?.value = this
        }

        findViewById<TextView>(R.id.tvPhase1).also { tvPhase1 ->
            findViewById<TextView>(R.id.tvPhase2).also { tvPhase2 ->
                findViewById<TextView>(R.id.tvPhase3).also { tvPhase3 ->
                    tvPhasesArray = arrayOf(tvPhase1, tvPhase2, tvPhase3)
                }
            }
        }

        // EXPERT starts at ENABLE_EXPERT; any other mode, including null, starts at
        // CIRCUIT_SWITCH_ON.
        if (meterEnablingType == MeterEnablingMode.EXPERT) {
            dorveRaConfigViewModel?.currentStep?.value = ProductionScreen.ENABLE_EXPERT
        } else {
            dorveRaConfigViewModel?.currentStep?.value = ProductionScreen.CIRCUIT_SWITCH_ON
        }

        dorveRaConfigViewModel?.repository?.selectedPhase?.value = meterPhaseType
        system?.also { enSystem ->
            dorveRaConfigViewModel?.repository?.envoys?.value = enSystem.envoys
        }
        // First fetch happens immediately; polling adds further fetches only from 5 s after
        // onResume.
        dorveRaConfigViewModel?.getMeters(true)
        dorveRaConfigViewModel?.getProductionInverterStatus(this)

        // Once the current meter reports enabled, the activity logs the event and hides the step
        // bar. It then stores an ENABLED production Meter whose first argument is the current time
        // in milliseconds as a string. The save is skipped when the system id is null.
        dorveRaConfigViewModel?.currentMeter?.observe(this, Observer { meterResponse ->
            (meterResponse as? MeterResponse)?.also { meterResponse ->
                if (meterResponse.isEnabled) {
                    setUpEvent("set_up_consumption_meter", "enabled")

                    hideProgressBar()

                    val dorveRa = Meter(
                        System.currentTimeMillis().toString(),
                        null,
                        null,
                        null,
                        EnStatus.ENABLED.name,
                        "production",
                        null,
                        null,
                        system?.systemId
                    )

                    val databaseHelper = DatabaseHelper.getInstance(applicationContext)
                    launch {
                        system?.systemId?.also { systemId ->
                            DatabaseUtil.saveOrUpdateMeterToDb(databaseHelper, dorveRa, systemId)
                        }
                    }
                }
            }
        })

        // Index 1 drives the shared progress dialog from loading: a non-null text shows it and
        // null dismisses it.
        dorveRaConfigViewModel?.loading?.observe(this, ReadingStatusObserver(1, this))

        // Index 2 opens an error dialog for every non-null message.
        dorveRaConfigViewModel?.mErrorMessage?.observe(this, ReadingStatusObserver(2, this))

        // Index 1 forwards the connection Boolean to updateSelroBexStatus (ribbon plus
        // disconnected dialog).
        dorveRaConfigViewModel?.isPhoneEnvoyConnected?.observe(this, DialogToggleObserver(1, this))

        // set up the observer for production current step
        dorveRaConfigViewModel?.currentStep?.observe(this, Observer<ProductionScreen> { productionStep ->
            productionStep?.also {
                // Each step change logs a success event and resets the shared views before
                // choosing the fragment.
                nextStepEvent("production_next_step_success")
                findViewById<View>(R.id.production_info)?.also { productionInfo ->
                    productionInfo.visibility = View.GONE
                }
                val hProgressView: HorizontalStepView = findViewById(R.id.hProgressView)
                // The step bar is one-based, so a step whose int is 0 shows as step 1.
                hProgressView.currentStep = productionStep.int + 1
                showCombinedPowerProduction(false)
                // The meter steps hide the phase row; the circuit steps show it, and only
                // CIRCUIT_SWITCH_OFF also shows the combined production panel.
                val fragment = when (productionStep) {
                    ProductionScreen.ENABLE_METER, ProductionScreen.ENABLE_EXPERT -> {
                        hideProgressBar()
                        findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.GONE
                        EnableMeterFragment.newInstance(
                            "production",
                            dorveRaConfigViewModel?.selectedPhase?.value
                        )
                    }

                    ProductionScreen.CIRCUIT_SWITCH_ON -> {
                        findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.VISIBLE
                        updatePhasePowerView(dorveRaConfigViewModel?.phasePowers?.value)
                        CircuitSwitchOnFragment()
                    }
                    ProductionScreen.CIRCUIT_SWITCH_OFF -> {
                        showCombinedPowerProduction(true)
                        updateCombinedPowerProduction()
                        findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.VISIBLE
                        updatePhasePowerView(dorveRaConfigViewModel?.phasePowers?.value)
                        CircuitSwitchOffFragment()
                    }
                    else -> {
                        // Any other step is terminal: polling stops here and the result fragment
                        // is shown.
                        handler.removeCallbacks(autoCompleteRunnable)
                        hideProgressBar()
                        SuccessErrorFragment.newInstance("PRODUCTION_METER", false)
                    }
                }
                // Power details are hidden on the result screen and shown on the meter and circuit
                // screens.
                findViewById<View>(R.id.powerDetailsView).visibility =
                    if (fragment is SelectPhaseFragment || fragment is SuccessErrorFragment) View.GONE else View.VISIBLE
                fragment?.apply {
                    val fragmentManager = supportFragmentManager
                    // The tag is the fragment's simple class name, which is the tag the reading
                    // observer uses to find EnableMeterFragment.
                    fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.right_to_left, 0, 0, R.anim.scale_down)
                        .addToBackStack(null)
                        .replace(R.id.flContainer, this, this.javaClass.simpleName)
                        .commit()
                    // Runs the commit at once so the new fragment can be found by tag before the
                    // next reading arrives.
                    fragmentManager.executePendingTransactions()
                }
            }
        })

        // The pair's first value gates the update: a reading flagged false is ignored entirely,
        // leaving the last shown values.
        dorveRaConfigViewModel?.currentMeterReading?.observe(this, Observer { readingPair ->
            readingPair?.also { (_, meterReadingResponse) ->
                if (!readingPair.first) {
                    return@Observer
                }

                meterReadingResponse?.also { meterReadingResponse ->
                    if (meterEnablingType == MeterEnablingMode.EXPERT) {
                        // In expert mode the channel data goes to the fragment tagged as
                        // EnableMeterFragment; a reading arriving while none is attached is not forwarded.
                        val fragment =
                            supportFragmentManager.findFragmentByTag(EnableMeterFragment::class.java.simpleName) as? MeterBaseFragment
                        fragment?.channelData(meterReadingResponse)
                    }

                    // Without a step the screen is treated as CIRCUIT_SWITCH_ON, which keeps power
                    // details visible.
                    val currentStep = dorveRaConfigViewModel?.currentStep?.value
                        ?: ProductionScreen.CIRCUIT_SWITCH_ON
                    findViewById<View>(R.id.powerDetailsView).visibility =
                        if (currentStep == ProductionScreen.ENABLE_METER) View.GONE else View.VISIBLE

                    findViewById<AppCompatTextView>(R.id.tvTimeStamp).apply {
                        // Shows when the reading was received, in the device's default locale,
                        // rather than any time carried by the reading.
                        text = SimpleDateFormat("dd MMM yyyy, h:mm:ss aaa", Locale.getDefault()).format(Date())
                    }

                    findViewById<AppCompatTextView>(R.id.tvProductionReading).apply {
                        text = MeterUtils.getReadings(this@DorveRaConfigActivity,
                            meterReadingResponse, false)
                    }
                    // Resets the reading to grey on every new reading; phaseError updates through
                    // ReadingStatusObserver index 3 can turn it red again.
                    findViewById<AppCompatTextView>(R.id.tvProductionReading)
                        .apply {
                            setTextColor(ContextCompat.getColor(this@DorveRaConfigActivity, R.color.greyish_brown))

                        }
                }
            }
        })

        // set up the phasePowers observer
        dorveRaConfigViewModel?.phasePowers?.observe(this, Observer {
            updatePhasePowerView(it)
        })

        // Filters raw phase errors into phaseError, which index 3 renders. For example, on
        // CIRCUIT_SWITCH_ON with isAllCheckBoxSelected false, any error becomes null, so the
        // report hides unless the combined production check fails.
        dorveRaConfigViewModel?.initialPhaseError?.observe(this, Observer { phaseError ->
            if (dorveRaConfigViewModel?.currentStep?.value == ProductionScreen.CIRCUIT_SWITCH_OFF
                || dorveRaConfigViewModel?.currentStep?.value == ProductionScreen.CIRCUIT_SWITCH_ON
            ) {
                // on the circuit switch screens the phase error is only passed on
                // once all checkboxes are selected
                if (isAllCheckBoxSelected) {
                    dorveRaConfigViewModel?.phaseError?.value = phaseError
                } else {
                    dorveRaConfigViewModel?.phaseError?.value = null
                }
            } else {
                dorveRaConfigViewModel?.phaseError?.value = phaseError
            }
        })

        // Index 3 renders phaseError together with the combined production mismatch check.
        dorveRaConfigViewModel?.phaseError?.observe(this, ReadingStatusObserver(3, this))

        // show/hide the phase description text
        dorveRaConfigViewModel?.phaseDesc?.observe(this, ReadingStatusObserver(0, this))

        // Index 0 opens the skip-wizard question when showSkipWizard becomes true.
        dorveRaConfigViewModel?.showSkipWizard?.observe(this, DialogToggleObserver(0, this))

        dorveRaConfigViewModel?.productionStatusResponse?.observe(this, Observer {
            it.forEach { productionStatusResponse ->
                productionStatusResponse.lastReportWatts?.toInt()
            }
        })

        // the reload imageView as button click event handler added here
        findViewById<ImageView>(R.id.ivReload).apply {
            // A manual refresh logs the current step and fetches at once, without resetting the 5
            // s polling timer.
            setOnClickListener {
                val reloadButtonBundle = Bundle().apply {
                     putString("current_step", dorveRaConfigViewModel?.currentStep?.value?.toString())
                }
                logEvent("refreh_meter_reading_tapped", reloadButtonBundle)
                dorveRaConfigViewModel?.getMeters(true)
                dorveRaConfigViewModel?.getProductionInverterStatus(this@DorveRaConfigActivity)
            }
        }
    }

    /**
     * The back icon goes through onBackPressed, so polling stops before the activity finishes.
     */
    private fun updateNavigationBar(title: String, subTitle: String?) {
        findViewById<EnToolbar>(R.id.tbMeterConfig).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { onBackPressed() }
        }
    }

    private fun removeAutoCompleteRunnable() {
        handler.removeCallbacks(autoCompleteRunnable)
    }

    /**
     * The first polled fetch comes 5 s after resuming; onPause removes it, so there is no polling
     * in the background.
     */
    override fun onResume() {
        super.onResume()
        handler.postDelayed(autoCompleteRunnable, 5000L)
    }

    override fun onPause() {
        super.onPause()
        removeAutoCompleteRunnable()
    }

    /**
     * Writes the same keys onCreate reads on recreation; the step itself is not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("METER_MODE", meterEnablingType)
        outState.putSerializable("PHASE", meterPhaseType)
    }

    /**
     * Show/hide Combined Power Production
     */
    fun showCombinedPowerProduction(shouldShow: Boolean) {
        // Only toggles visibility; updateCombinedPowerProduction fills in the text.
        findViewById<ConstraintLayout>(R.id.clCombinedPowerProductionContainer).also { container ->
            container.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * Updates the combined power production information in the UI.
     */
    fun updateCombinedPowerProduction() {
        val clCombinedPowerProductionContainer =
            findViewById<ConstraintLayout>(R.id.clCombinedPowerProductionContainer)
        // Totals above 1000 W are shown in kilowatts to two decimals: 1500 gives 1.50 with the
        // KILO_WATT unit, 1000 stays 1000.00 with the WATT unit, and a missing total shows 0.00 W.
        findViewById<AppCompatTextView>(R.id.tvCombinedPowerProduction).apply {
            var power = MeterEnumData.Power.WATT
            var countWatt =
                dorveRaConfigViewModel?.totalPowerProduction?.value?.first?.toFloat()
                    ?: 0f
            if (countWatt > 1000) {
                power = MeterEnumData.Power.KILO_WATT
                countWatt /= 1000
            }
            text = String.format(
                getString(R.string.combined_power_production),
                "${"%.2f".format(countWatt)} ${power.unit}"
            )
        }
        // Falls back to 0 microinverters when no production total is present.
        findViewById<AppCompatTextView>(R.id.tvMicroInverters).apply {
            text = String.format(
                getString(R.string.microinverters_count),
                dorveRaConfigViewModel?.totalPowerProduction?.value?.second ?: 0
            )
        }
    }

    /**
     * Clearing showSkipWizard keeps the skip-wizard question from opening while leaving. finish()
     * closes the activity directly rather than popping the fragments added at each step.
     */
    override fun onBackPressed() {
        removeAutoCompleteRunnable()
        dorveRaConfigViewModel?.showSkipWizard?.value = false
        finish()
    }

    /**
     * On every connectivity change, the envoy connection is rechecked only when location
     * permission is granted and GPS is on. Otherwise a long toast is shown and the connection
     * state is left unchanged.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        PermissionUtility.checkLocationPermissions(this, object :
            PermissionUtility.PermissionStatusListener {
            override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isRedirected: Boolean) {
                if (isPermissionGranted && (getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.isProviderEnabled(
                        LocationManager.GPS_PROVIDER) == true) {
                    dorveRaConfigViewModel?.apply {
                        // Any non-null result from checkAPMode counts as connected and null counts
                        // as disconnected; this feeds updateSelroBexStatus through
                        // DialogToggleObserver index 1.
                        repository.isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(getApplication<Application>(), repository.envoys.value)?.run {
                            true
                        } ?: false
                    }
                } else {
                    val message = getString(R.string.location_unavailable)
                    // Toast failures are printed and swallowed so that the permission callback
                    // always completes.
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(this@DorveRaConfigActivity, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }


    /**
     * Updates the envoy status ribbon and shows the disconnected dialog
     * (pausing the automatic refresh) while the envoy is not connected.
     */
    fun updateSelroBexStatus(show: Boolean) {
        // The ribbon is updated on every call, whether or not the dialog state changes.
        updateEnvoyStatusRibbon(findViewById(R.id.tvRibbonView), show)
        if (!show) {
            // The isVisible checks make repeated updates idempotent. The dialog is shown once, and
            // polling is restarted only when it was paused here.
            if (!envoyDisconnectedStatusDialog.isVisible) {
                removeAutoCompleteRunnable()
                isPollingPausedForEnvoy = true
                envoyDisconnectedStatusDialog.show(supportFragmentManager, "")
            }
        } else if (isPollingPausedForEnvoy) {
            isPollingPausedForEnvoy = false
            // Cancels any pending run first, for example one posted by onResume, so only a single
            // polling chain exists after resuming.
            removeAutoCompleteRunnable()
            handler.postDelayed(autoCompleteRunnable, 5000L)
            if (envoyDisconnectedStatusDialog.isVisible) {
                envoyDisconnectedStatusDialog.dismiss()
            }
        }
    }

    /**
     * Hidden when there is no data or on the expert step. Each pair is a label plus a flag, where
     * a true flag selects the invalid shape. A two-entry list updates L1 and L2 and leaves L3 with
     * its previous text.
     */
    private fun updatePhasePowerView(phasePowers: Pair<*, List<Pair<String, Boolean>>>?) {
        if (phasePowers != null && dorveRaConfigViewModel?.currentStep?.value != ProductionScreen.ENABLE_EXPERT) {
            findViewById<LinearLayout>(R.id.llPhaseView).apply {
                visibility = View.VISIBLE
                phasePowers.second.forEachIndexed { index, pair ->
                    tvPhasesArray[index].apply {
                        background = getDrawable(if (pair.second) R.drawable.shape_phase_power_invalid
                        else R.drawable.shape_phase_power_valid)
                        text = pair.first
                    }
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.llPhaseView).visibility = View.GONE
        }
    }

    fun enableMeter(enabled: Boolean, isToBePosted: Boolean = false) {
        // Changes the current meter in place and does nothing when there is none. The phase count
        // takes the selected phase value and falls back to the existing count. The meter is then
        // passed to updateMeter with the posting flag.
        dorveRaConfigViewModel?.currentMeter?.value?.apply {
            setEnabled(enabled)
            phaseCount = dorveRaConfigViewModel?.selectedPhase?.value?.value ?: phaseCount
            val meterResponse = this
            dorveRaConfigViewModel?.apply {
                repository.updateMeter(getApplication<Application>(), meterResponse, isToBePosted)
            }
        }
    }

    /**
     * Hides the step bar, not the progress dialog driven by loading.
     */
    private fun hideProgressBar() {
        findViewById<HorizontalStepView>(R.id.hProgressView).visibility = View.GONE
    }

    /**
     * Enables the meter with posting, which is what the confirmation dialog's yes button triggers.
     */
    private fun moveToLastStep() {
        enableMeter(true, true)
    }

    /**
     * The event records the step name ("null" when there is none) and the displayed reading text.
     */
    fun nextStepEvent(status: String) {
        val bundle = Bundle().apply {
            putString("current_step", dorveRaConfigViewModel?.currentStep?.value.toString())
            putString("active_power", MeterUtils.getReadings(this@DorveRaConfigActivity,
                dorveRaConfigViewModel?.currentMeterReading?.value?.second,
                false
            ).toString())
        }
        logEvent(status, bundle)
    }

    /**
     * Outside the circuit switch screens, reports whether the meter's active power differs
     * from the combined microinverter production by more than 10 W.
     */
    fun shouldShowCombinedProductionError(): Boolean {
        // Refreshes the combined production text as a side effect. For example, on ENABLE_METER a
        // meter reading of 1250 W against a total of 1235 W differs by 15 and returns true, while
        // 1240 W differs by 10 and returns false. A null step counts as off the circuit screens,
        // and missing values count as 0.
        updateCombinedPowerProduction()
        return (dorveRaConfigViewModel?.currentStep?.value.let { currentStep ->
            (currentStep != ProductionScreen.CIRCUIT_SWITCH_OFF && currentStep != ProductionScreen.CIRCUIT_SWITCH_ON) && (
                    abs(
                        (dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower
                            ?: 0f
                                ) -
                                (dorveRaConfigViewModel?.totalPowerProduction?.value?.first
                                    ?: 0)
                    ) > 10
                    )
        })
    }

    /**
     * The state entry is added only when given; selected_phase comes from the phase the activity
     * was started with.
     */
    fun setUpEvent(eventName: String, state: String? = null) {
        val bundle = Bundle().apply {
            state?.apply {
                putString("state", this)
            }
            putString("selected_phase", meterPhaseType?.value?.toString())
        }
        logEvent(eventName, bundle)
    }

    fun showAlerDialog() {
        val titleView = layoutInflater.inflate(R.layout.layout_meter_dialog_title, null).apply {
            findViewById<TextView?>(R.id.tvTitle)?.apply {
                text = getString(R.string.production_enable_meter)
            }

            findViewById<TextView?>(R.id.tvPhase)?.apply {
                // Without a selected phase one phase is listed; with a value of 2 the title reads
                // L1(...) + L2(...) using PHASE[0] and PHASE[1], so the count must not exceed that
                // array's size.
                val phasesCount: Int = dorveRaConfigViewModel?.selectedPhase?.value?.value ?: 1

                val phases = StringBuilder().also { phaseBuilder ->
                    for (phase in 0 until phasesCount) {
                        if (phase > 0) {
                            phaseBuilder.append(" + ")
                        }
                        phaseBuilder.append("L${phase + 1}(${Constants.PhaseType.PHASE[phase]})")
                    }
                }.toString()
                text = String.format(getString(R.string.phases), phases)
            }

            findViewById<TextView?>(R.id.tvPhaseDescription)?.apply {
                text = getString(R.string.are_you_sure_want_to_enable_the_production_meter)
            }
        }

        // Stored in skipWizardDialog, so the skip-wizard question is not shown over it; yes
        // enables and posts the meter, and cancel only closes it.
        skipWizardDialog = AlertDialog.Builder(this)
            .setCustomTitle(titleView)
            .setPositiveButton(R.string.yes) { _, _ ->
                moveToLastStep()
            }
            .setNegativeButton(R.string.cancel, null)
            .setCancelable(false)
            .show()
    }
}
