/*
 * Runs a step-by-step consumption-meter setup screen. It reads the enabling mode and phase from
 * the launch intent or from saved state, passes them and the system to a ViewModel, and redraws
 * the screen from the ViewModel's LiveData: current step, readings, phase powers, errors and
 * battery-mode flags. While the activity is resumed, a Handler polls readings every 5 s. Polling
 * stops on pause, when the envoy disconnects and on a step-1 phase error. Enabling goes through
 * showAlertDialog and then enableMeter, and an enabled meter is saved to the local database. Back
 * navigation waits until previousBatteryModeUpdated is true before the activity finishes.
 */
package com.dalvaza.installer.view.meter

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dalvaza.installer.R
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.MeterEnumData.ConsumptionScreen
import com.dalvaza.installer.model.data.MeterEnumData.MeterEnablingMode
import com.dalvaza.installer.model.data.MeterEnumData.PhaseType
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel
import com.dalvaza.installer.view.systems.meter.EnableMeterFragment
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Delegating CoroutineScope to MainScope lets the currentMeter observer call launch directly, so
 * the database save starts on the main dispatcher without a separate scope object.
 */
class ConsumptionMeterConfigActivity : BaseActivity(), CoroutineScope by MainScope() {

    /**
     * Null until showTotalHomeLoadDialog runs; it is kept so the readings observer can forward
     * each new reading to the dialog while it is visible.
     */
    var dialog: TotalHomeLoadDialogFragment? = null
    /**
     * Holds exactly three phase views, indexed 0 to 2 by the phasePowers observer. It is assigned
     * at the end of onCreate, and LiveData observers only fire once the activity is started, so it
     * is set before the first use.
     */
    lateinit var tvPhasesArray: Array<TextView>
    /**
     * EXPERT starts the flow at the ENABLE_EXPERT step and also routes each reading to the
     * fragment tagged with EnableMeterFragment's simple name.
     */
    var meterEnablingType: MeterEnablingMode? = null
    /**
     * Copied into the repository's selectedPhase in onCreate and sent as the selected_phase
     * analytics value in setUpEvent.
     */
    var meterPhaseType: PhaseType? = null
    /**
     * Assigned once in onCreate; every later use goes through a safe call.
     */
    var consumptionMeterConfigViewModel: ConsumptionMeterConfigViewModel? = null
    /**
     * Built in onCreate and shown or dismissed only by updateSelroBexStatus according to the envoy
     * connection state.
     */
    lateinit var envoyDisconnectedStatusDialog: ErrorDialogFragment
    /**
     * Taken from the "SYSTEM" parcelable extra; it stays null when the extra is missing.
     */
    var system: EnSystem? = null
    /**
     * Set when back is pressed before the previous battery mode has been restored, so the
     * previousBatteryModeUpdated observer can finish the back navigation later.
     */
    var isBackPressed =false
    /**
     * Not saved in the bundle, so after the activity is recreated the full-backup toast can appear
     * once more.
     */
    var isToastShown = false

    // Set when a phase error is reported at step 1
    var isErrorAtStep1: Boolean = false

    // ============ Handler for scheduled tasks ============
    val handler = Handler()
    /**
     * Reposts itself at the end of each run, so the 5 s cycle continues until removeCallbacks
     * cancels it.
     */
    val autoCompleteRunnable = object : Runnable {
        override fun run() {
            // Step 3 needs no reading refresh
            if (consumptionMeterConfigViewModel?.currentStep?.value != 3) {
                // Same first-load call that onCreate makes; each poll reloads the meters and their
                // readings through the ViewModel.
                consumptionMeterConfigViewModel?.getMeters(true, false)
            }
            // The repost happens even at step 3, so polling resumes as soon as the step changes.
            handler.postDelayed(this, 5000)
        }
    }

    // ============ Lifecycle methods ============

    override fun onResume() {
        super.onResume()
        // Poll the meter readings every 5 s
        handler.postDelayed(autoCompleteRunnable, 5000)
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while the screen is not in the foreground; onResume schedules it again.
        handler.removeCallbacks(autoCompleteRunnable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys as the intent extras, so onCreate reads either source with identical
        // key names.
        outState.putSerializable("METER_MODE", meterEnablingType)
        outState.putSerializable("PHASE", meterPhaseType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumption_meter_config)

        // Logs the start of the setup flow once for each onCreate, including onCreate after
        // recreation.
        AnalyticsUtil.getInstance()
            .logEvent(applicationContext, "set_up_consumption_meter", Bundle().apply {
                putString("state", "initiated")
            })

        // Setup toolbar
        val screenLabel = getString(R.string.set_up_consumption_meter)
        findViewById<EnToolbar>(R.id.tbConsumptionMeterConfig).apply {
            addHeaderTitles(screenLabel, null)
            setNavigationIcon(R.drawable.ic_back)
            // Routing the toolbar arrow through onBackPressed makes it follow the same
            // battery-mode gating as the system back button.
            setNavigationOnClickListener { onBackPressed() }
        }

        findViewById<TextView>(R.id.tvRibbonView).text =
            getString(R.string.connected_to_envoy_ribbon)

        // Extract intent data
        intent?.let { system = it.getParcelableExtra("SYSTEM") }

        // Handle savedInstanceState
        if (savedInstanceState == null) {
            // Read the mode and phase from the intent extras
            meterEnablingType = intent
                ?.extras
                ?.getSerializable("METER_MODE") as? MeterEnablingMode

            // A missing extra or one of another type gives null through the safe cast; null mode
            // starts at step 0 and null phase goes into the repository unchanged.
            meterPhaseType = intent?.extras?.getSerializable("PHASE") as? PhaseType
        } else {
            // On recreation the values saved in onSaveInstanceState take priority over the intent,
            // so choices made earlier survive a rotation.
            meterEnablingType = savedInstanceState.getSerializable("METER_MODE") as? MeterEnablingMode
            meterPhaseType = savedInstanceState.getSerializable("PHASE") as? PhaseType
        }

        // Setup error dialog
        envoyDisconnectedStatusDialog = ErrorDialogFragment()
        envoyDisconnectedStatusDialog.mTitle = getString(R.string.envoy_error)
        envoyDisconnectedStatusDialog.mDescription = getString(R.string.error_envoy_not_connected)
        // Not cancelable, so only the OK button or a reconnect in updateSelroBexStatus removes it.
        envoyDisconnectedStatusDialog.isCancelable = false
        envoyDisconnectedStatusDialog.mPositiveButton = getString(R.string.ok)
        envoyDisconnectedStatusDialog.positiveClickListener = object :
            ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
                envoyDisconnectedStatusDialog.dismiss()
            }

        }

        // Initialize ViewModel
        consumptionMeterConfigViewModel = ViewModelProviders.of(this)
            .get(ConsumptionMeterConfigViewModel::class.java)

        // The system is stored in the repository's systemData, which isEnsembleSystem later reads
        // back through the ViewModel.
        system?.let {
            consumptionMeterConfigViewModel?.repository?.systemData?.value = it
        }

        // ViewModel operations
        consumptionMeterConfigViewModel?.apply {
            // The repository gets the system's envoy list before any meter call is made.
            system?.let { consumptionMeterConfigRepo.envoys.value = it.envoys }
            // The envoy data fetch and the connection check run only for systems for which
            // isEnchargeSystem returns true.
            if (system?.isEnchargeSystem(this@ConsumptionMeterConfigActivity) == true) {
                consumptionMeterConfigRepo.fetchEnvoyData(application)
               checkSelroBex()
            }
            // Choosing the starting step here triggers both currentStep observers once they are
            // registered and the activity starts.
            if (meterEnablingType == MeterEnablingMode.EXPERT) currentStep.value =
                ConsumptionScreen.ENABLE_EXPERT.int else currentStep.value = 0
            consumptionMeterConfigRepo.selectedPhase.value = meterPhaseType
            // This first load covers the 5 s before the first poll from onResume.
            getMeters(true, false)

            // isUpdatingBatteryMode also toggles this same progress view, so whichever flag
            // changes last decides its visibility.
            isLoading.observe(this@ConsumptionMeterConfigActivity, Observer {
                if (it) {
                    findViewById<HorizontalStepView>(R.id.hProgressView).setVisibility(View.VISIBLE)
                } else {
                    findViewById<HorizontalStepView>(R.id.hProgressView).setVisibility(View.GONE)
                }
            })

            // TextUtils.isEmpty treats null and "" alike, so clearing the message in either way
            // restores the grey reading and hides the error icon.
            mErrorMessage.observe(this@ConsumptionMeterConfigActivity, Observer {
                if (TextUtils.isEmpty(it)) {
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                    findViewById<ImageView>(R.id.ivErrorIndication).visibility = View.GONE
                } else {
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.lightish_red
                        )
                    )
                    findViewById<ImageView>(R.id.ivErrorIndication).visibility = View.VISIBLE
                }

            })


            // Each change in the phone-to-envoy connection updates the ribbon and the disconnect
            // dialog, and starts or stops polling.
            isPhoneEnvoyConnected.observe(this@ConsumptionMeterConfigActivity, Observer { isConnected ->
                updateSelroBexStatus(isConnected)
            })

            // Two observers are registered on currentStep, and LiveData calls both of them on
            // every step change.
            currentStep.observe(this@ConsumptionMeterConfigActivity, OnCreateStepObserver<Int>(this, this@ConsumptionMeterConfigActivity))
            currentStep.observe(this@ConsumptionMeterConfigActivity, Observer { currentStep ->


                val iStep = resources.getStringArray(R.array.array_set_up_consumption_meter_steps)

                findViewById<HorizontalStepView>(R.id.hProgressView).apply {
                    // With n step titles the step view is told n - 1, and iStep[currentStep] needs
                    // the step value, including ENABLE_EXPERT's value, to be a valid index into
                    // that array.
                    noOfSteps = iStep.size - 1
                    setCurrentStep(currentStep)
                }
                val currentStepTitle = iStep[currentStep]

               //  Keep the reading red while an error is shown
                if (findViewById<ImageView>(R.id.ivErrorIndication).visibility == View.VISIBLE) {
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.lightish_red
                        )
                    )
                } else {
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                }

                findViewById<AppCompatTextView>(R.id.tvTitle).text = currentStepTitle

               //  Step 3 (meter location)
                if (currentStep == 3) {
                    findViewById<ImageView>(R.id.ivReload).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tvReadingReport).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvReadingReport).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                }

            })

            // A null emission is ignored. In expert mode the fragment lookup by tag may fail, and
            // the safe cast then skips the forwarding without error.
            updateUiWithPowerDetails.observe(this@ConsumptionMeterConfigActivity, Observer {
                it?.let {
                    if (meterEnablingType == MeterEnablingMode.EXPERT) {
                        val fragment =
                            supportFragmentManager.findFragmentByTag(EnableMeterFragment::class.java.simpleName)
                        (fragment as? MeterBaseFragment)?.channelData(it)
                    }
                    updatePowerDetailsView(it)

                    // The dialog only gets the update while it is visible; once hidden, it keeps
                    // its last reading.
                    dialog?.let { dialog ->
                        if (dialog.isVisible) {
                            dialog.updatePowerDetailsView(it)
                        }
                    }
                }
            })



            // Each entry in powers.second is a pair of display text and an invalid flag; true
            // picks the invalid background. At step 3 and in expert mode the phase row is hidden
            // and the list is ignored.
            phasePowers.observe(this@ConsumptionMeterConfigActivity, Observer { powers ->

                if (consumptionMeterConfigViewModel?.currentStep?.value == 3 || consumptionMeterConfigViewModel?.currentStep?.value == ConsumptionScreen.ENABLE_EXPERT.int) {

                    findViewById<LinearLayout>(R.id.llPhaseView)?.visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llPhaseView)?.visibility = View.VISIBLE

                    powers?.second?.forEachIndexed { index, power ->
                        tvPhasesArray[index].background =
                            if (power.second) getDrawable(
                                R.drawable.shape_phase_power_invalid
                            ) else getDrawable(
                                R.drawable.shape_phase_power_valid
                            )
                        tvPhasesArray[index].text = power.first
                    }
                }
            })

            // A null error leaves isErrorAtStep1 unchanged, so the flag only changes when a new
            // error is published.
            phaseError.observe(this@ConsumptionMeterConfigActivity, Observer {
             if (it != null) {

                 //stop handler when error occurs in step 1
                 if(consumptionMeterConfigViewModel?.currentStep?.value == 1){
                     isErrorAtStep1=true
                     // Polling stops on a step-1 phase error and is not restarted here; only
                     // onResume or a reconnect in updateSelroBexStatus posts it again.
                     handler.removeCallbacks(autoCompleteRunnable)
                 }
                 else{
                     // An error at any other step clears the flag, and the else branch of
                     // updatePowerDetailsView then goes back to grey text.
                     isErrorAtStep1 = false

                 }

             }
            })


            // Empty or null text hides the description instead of showing a blank line.
            phaseDesc.observe(this@ConsumptionMeterConfigActivity, Observer {
                if (TextUtils.isEmpty(it)) {
                    findViewById<TextView>(R.id.tvPhaseDesc).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvPhaseDesc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvPhaseDesc).text = it
                }
            })

            // Runs on every emission whose meter is enabled. The stored record takes the current
            // time in milliseconds, as a string, as its first argument, the ENABLED status name,
            // the "consumption" type and the system ID.
            currentMeter.observe(this@ConsumptionMeterConfigActivity, Observer {
                if (it?.isEnabled == true) {
                    setUpEvent("set_up_consumption_meter", "enabled")
                    // Store the enabled meter in the local DB
                    val meter =
                        Meter(
                            System.currentTimeMillis().toString(),
                            null,
                            null,
                            null,
                            EnStatus.ENABLED.name,
                            "consumption",
                            null,
                            null,
                            system?.systemId
                        )

                    val instance =
                        DatabaseHelper.getInstance(applicationContext)
                    // saveMeterToDb is started with launch on this activity's MainScope, so the
                    // observer returns at once.
                    launch {
                        saveMeterToDb(currentMeter = meter, dbHelper = instance)
                    }

                }
            })

            previousBatteryModeUpdated.observe(this@ConsumptionMeterConfigActivity, Observer {
                if (it == true && isBackPressed) {
                    // Calling the base class directly skips this class's onBackPressed, which
                    // would otherwise check the flag again.
                    super@ConsumptionMeterConfigActivity.onBackPressed()
                }
            })

            // Only the first emission shows the toast; later emissions only find isToastShown
            // already true.
            shouldUpdateFullBackup.observe(this@ConsumptionMeterConfigActivity, Observer {
                if (!isToastShown) {

                    // Show a long toast only once
                    val message = getString(R.string.battery_mode_will_be_set_to_full_backup)

                    // Failures while showing the toast are printed and swallowed, and the flag is
                    // still set afterwards.
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(this@ConsumptionMeterConfigActivity, message, Toast.LENGTH_LONG)
                                .show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    isToastShown = true
                }
            })

            isUpdatingBatteryMode.observe(this@ConsumptionMeterConfigActivity, Observer {
                findViewById<HorizontalStepView>(R.id.hProgressView).setVisibility(if (it) View.VISIBLE else View.GONE)
            })

        }



        // Manual refresh logs the current step and reloads readings, using getMeters' default for
        // its second parameter.
        findViewById<ImageView>(R.id.ivReload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                logEvent(
                    "refreh_meter_reading_tapped",
                    Bundle().apply {
                        putString(
                            "current_step",
                            consumptionMeterConfigViewModel?.currentStep?.value?.toString()
                        )
                    })

                consumptionMeterConfigViewModel?.getMeters(true)
            }
        })


        tvPhasesArray = arrayOf(
            findViewById<TextView>(R.id.tvPhase1),
            findViewById<TextView>(R.id.tvPhase2),
            findViewById<TextView>(R.id.tvPhase3)
        )

    }

    /**
     * Shows the fixed "did not increase as expected" message in the report view and gives it and
     * the reading the given colour resource.
     */
    fun changeHeaderTextColor(color: Int) {
        findViewById<AppCompatTextView>(R.id.tvReadingReport)?.let {
            it.visibility = View.VISIBLE
            it.text =
                getString(R.string.total_home_load_did_not_increase_as_expected_check_the_following_then_tap_tray_again)
            it.setTextColor(ContextCompat.getColor(this, color))
        }
        findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
            ContextCompat.getColor(this, color)
        )
    }

    /**
     * True only for an ensemble system whose envoy list has at least one entry; a null list counts
     * as empty.
     */
    private fun isDualEnvoy(): Boolean {
        return system?.isEnsembleSystem(this) == true && (system?.envoys?.size ?: 0) > 0
    }

    /**
     * When the envoy disconnects, polling stops and the dialog is shown unless it is already
     * visible. When the envoy reconnects while the dialog is visible, polling restarts and the
     * dialog closes. A reconnect without the dialog visible does not change polling.
     */
    private fun updateSelroBexStatus(isConnected: Boolean) {
        updateEnvoyStatusRibbon(findViewById(R.id.tvRibbonView), isConnected)
        if (!isConnected) {
            if (!envoyDisconnectedStatusDialog.isVisible) {
                handler.removeCallbacks(autoCompleteRunnable)
                envoyDisconnectedStatusDialog.show(supportFragmentManager, "")
            }
        } else {
            if (envoyDisconnectedStatusDialog.isVisible) {
                handler.postDelayed(autoCompleteRunnable, 5000)
                envoyDisconnectedStatusDialog.dismiss()
            }
        }
    }

    /**
     * Updates the power details view with the provided meter readings response.
     *
     * This function is responsible for updating the UI elements corresponding
     * to different stages in the consumption meter configuration process. It
     * checks the current step in the ViewModel and updates the UI elements
     * accordingly.
     *
     * @param it The [MeterReadingsResponse] object containing meter readings data.
     */
    private fun updatePowerDetailsView(it: MeterReadingsResponse) {
        // The details view is made visible first, and the step-6 branch then hides it again. A
        // null step falls through to the else branch.
        findViewById<View>(R.id.powerDetailsView).visibility = View.VISIBLE
        // Check if ViewModel exists
        consumptionMeterConfigViewModel?.let { viewModel ->
            when (viewModel.currentStep.value) {
                // The expert step titles the reading by its sign and shows it with the same true
                // flag passed to MeterUtils.getReadings as steps 4 and 5.
                ConsumptionScreen.ENABLE_EXPERT.int -> {
                    // Handle Enable Expert step
                    findViewById<View>(R.id.powerDetailsView).visibility = View.VISIBLE
                    setHeaderTitle(it)
                    findViewById<TextView>(R.id.tvConsumptionReading).text =
                        MeterUtils.getReadings(this, it, true)
                    findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = dateFormat.format(Date())
                }
                // Step 6 shows no live readings.
                6 -> {
                    // Step 6 hides the power details
                    findViewById<View>(R.id.powerDetailsView).visibility = View.GONE
                }

                // Readings at step 5 are treated as accepted, so both texts are forced to grey and
                // the prompt asks the user to enable the meter.
                5 -> {
                    // Step 5 shows the readings with the enable hint
                    findViewById<TextView>(R.id.tvConsumptionReading).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTimeStamp).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvReadingReport).visibility = View.VISIBLE
                    setHeaderTitle(it)
                    findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = dateFormat.format(Date())
                    findViewById<TextView>(R.id.tvConsumptionReading).text =
                        MeterUtils.getReadings(this, it, true)
                    findViewById<AppCompatTextView>(R.id.tvReadingReport).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                    findViewById<TextView>(R.id.tvReadingReport).text =
                        getString(R.string.consumption_readings_look_good_tap_enable_consumption_meter_to_complete_meter_setup)
                }

                // Same as step 5 but without changing the report text or its visibility.
                4 -> {
                    // Step 4 shows the net power reading
                    findViewById<TextView>(R.id.tvConsumptionReading).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTimeStamp).visibility = View.VISIBLE
                    setHeaderTitle(it)
                    findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = dateFormat.format(Date())
                    findViewById<TextView>(R.id.tvConsumptionReading).text =
                        MeterUtils.getReadings(this, it, true)
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                }

                // Ensemble systems show a plain "meter location" title; other systems are asked to
                // select a location, which showAlertDialog later turns into a load type.
                3 -> {
                    // Handle Meter Location step
                    findViewById<LinearLayout>(R.id.llPhaseView)?.visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility = View.GONE
                    findViewById<TextView>(R.id.tvConsumptionReading).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivReload).visibility = View.GONE
                    findViewById<TextView>(R.id.tvTimeStamp).visibility = View.GONE
                    findViewById<TextView>(R.id.tvReadingReport).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTitle).text = if (isEnsembleSystem()) getString(R.string.meter_location) else getString(
                        R.string.select_meter_location
                    )
                    findViewById<AppCompatTextView>(R.id.tvReadingReport).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                    findViewById<TextView>(R.id.tvReadingReport).text =
                        getString(R.string.does_the_current_flowing_to_the_grid_through_the_consumption_cts_include_solar_production)
                }

                // Total home load is read with false passed to getReadings, unlike the net-power
                // steps, which pass true.
                2 -> {
                    // Step 2 shows the total home load
                    findViewById<TextView>(R.id.tvConsumptionReading).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTimeStamp).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTitle).text = getString(R.string.total_home_load)
                    findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = dateFormat.format(Date())
                    findViewById<TextView>(R.id.tvConsumptionReading).text =
                        MeterUtils.getReadings(this, it, false)
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                        ContextCompat.getColor(
                            this@ConsumptionMeterConfigActivity,
                            R.color.greyish_brown
                        )
                    )
                }

                else -> {
                    // Other steps show the total home load
                    findViewById<TextView>(R.id.tvConsumptionReading).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTimeStamp).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTitle).text = getString(R.string.total_home_load)
                    findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = dateFormat.format(Date())
                    findViewById<TextView>(R.id.tvConsumptionReading).text =
                        MeterUtils.getReadings(this, it, false)
                    // At step 1 the colour is left to the currentStep and mErrorMessage observers;
                    // on later steps a phase error recorded at step 1 keeps the reading red.
                    if (consumptionMeterConfigViewModel?.currentStep?.value != 1) {
                        if (isErrorAtStep1) {
                            // Set text color to red if error at step 1
                            findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                                ContextCompat.getColor(
                                    this@ConsumptionMeterConfigActivity,
                                    R.color.lightish_red
                                )
                            )
                        } else {
                            // Set text color to default if no error at step 1
                            findViewById<AppCompatTextView>(R.id.tvConsumptionReading).setTextColor(
                                ContextCompat.getColor(
                                    this@ConsumptionMeterConfigActivity,
                                    R.color.greyish_brown
                                )
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Day, abbreviated month, year and a 12-hour time with seconds and an AM/PM marker, in the
     * device locale. It is initialised when the activity is constructed, so it exists before any
     * reading arrives.
     */
    val dateFormat =
        SimpleDateFormat("dd MMM yyyy, h:mm:ss aaa", Locale.getDefault())

    /**
     * The phase line joins one "L<n>(<name>)" entry per selected phase. A phase value of 2, for
     * example, gives indices 0 and 1, so "L1(PHASE[0]) + L2(PHASE[1])". With no selection it falls
     * back to a single phase.
     */
    @SuppressLint("InflateParams")
    fun showAlertDialog() {
        val customView =
            layoutInflater.inflate(R.layout.layout_consumption_meter_dialog_title, null)
        customView?.findViewById<TextView>(R.id.tvTitle)?.text =
            getString(R.string.enable_consumption_meter)
        customView?.findViewById<TextView>(R.id.tvPhaseSelection)?.text =
            getString(R.string.phases).format(
                    (0 until (consumptionMeterConfigViewModel?.selectedPhase?.value?.value
                    ?: 1)).joinToString(" + ") {
                "L${it + 1}(${Constants.PhaseType.PHASE[it]})"
            })

        // Ensemble systems always use NET_CONSUMPTION and hide the choice, showing load with solar
        // as fixed text.
        if (isEnsembleSystem()) {
            consumptionMeterConfigViewModel?.loadType = Constants.LoadType.NET_CONSUMPTION
            customView?.findViewById<RadioGroup>(R.id.rgLoadType)?.visibility = View.GONE
            customView?.findViewById<TextView>(R.id.tvPhase)?.text =
                StringBuilder().append(getString(R.string.meter_location)).append(" : ")
                    .append(getString(R.string.load_with_solar))
        } else {
            customView?.findViewById<RadioGroup>(R.id.rgLoadType)?.visibility = View.VISIBLE

            // A null or unknown load type falls to the else branch, which defaults to
            // NET_CONSUMPTION so the radio group and the ViewModel agree.
            consumptionMeterConfigViewModel?.loadType.let { type ->

                customView?.findViewById<RadioGroup>(R.id.rgLoadType)?.let {

                    when (type) {
                        Constants.LoadType.TOTAL_CONSUMPTION -> {
                            it.check(R.id.rbLoadOnly)
                        }
                        Constants.LoadType.NET_CONSUMPTION -> {
                            it.check(R.id.rbLoadWithSolar)
                        }
                        else -> {
                            consumptionMeterConfigViewModel?.loadType =
                                Constants.LoadType.NET_CONSUMPTION
                            customView.findViewById<RadioGroup>(R.id.rgLoadType).check(R.id.rbLoadWithSolar)
                        }
                    }

                }
                    ?: run {
                        consumptionMeterConfigViewModel?.loadType =
                            Constants.LoadType.NET_CONSUMPTION
                        customView?.findViewById<RadioGroup>(R.id.rgLoadType)
                            ?.check(R.id.rbLoadWithSolar)
                    }
            }

            // The listener is attached after the initial check, so the programmatic selection
            // above does not call it.
            customView?.findViewById<RadioGroup>(R.id.rgLoadType)
                ?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    if (checkedId == R.id.rbLoadOnly) {
                        consumptionMeterConfigViewModel?.loadType =
                            Constants.LoadType.TOTAL_CONSUMPTION
                    } else if (checkedId == R.id.rbLoadWithSolar) {
                        consumptionMeterConfigViewModel?.loadType = Constants.LoadType.NET_CONSUMPTION
                    }
                }
            })

        }

        // The dialog cannot be cancelled; only Yes, which enables the meter, or Cancel closes it.
        android.app.AlertDialog.Builder(this@ConsumptionMeterConfigActivity).setCustomTitle(customView)
            .setMessage(null)
            .setPositiveButton(R.string.yes) { dialog, which ->
                enableMeter(true)
            }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(false).show()
    }

    /**
     * Does nothing when there is no current meter. Otherwise it sets the enabled flag, takes the
     * phase count from selectedPhase or keeps the old one, and applies the load type.
     */
    fun enableMeter(isEnable: Boolean) {
        consumptionMeterConfigViewModel?.let {
            it.currentMeter?.value?.apply {
                setEnabled(isEnable)

                phaseCount =
                    consumptionMeterConfigViewModel?.selectedPhase?.value?.value ?: phaseCount
                // The measurement type and the "Load with solar" or "Load only" analytics label
                // are set inside this block, which runs only when getInstance returns non-null.
                DalvazaEventManager.getInstance(this@ConsumptionMeterConfigActivity)
                    ?.apply {
                     var loadWithSolar=""

                        if (consumptionMeterConfigViewModel?.loadType == Constants.LoadType.NET_CONSUMPTION) {
                            measurementType = MeterMeasurementType.NET_CONSUMPTION.value
                       loadWithSolar = "Load with solar"
                        } else {
                            measurementType = MeterMeasurementType.TOTAL_CONSUMPTION.value
                       loadWithSolar = "Load only"
                        }
                        logEvent(
                            "consumption_meter_location", DalvazaEventParam(from = loadWithSolar)
                        )
                    }

                // The tariff is restored before the meter update is sent, following the same
                // restore call that onBackPressed makes.
                consumptionMeterConfigViewModel?.let { viewModel ->
                    viewModel.consumptionMeterConfigRepo?.updateTariffToPreviousValue(
                        application,
                        null
                    )
                }

                // Inside apply, this is the current meter, so the repository gets the changed
                // meter object.
                consumptionMeterConfigViewModel?.let { viewModel ->
                    viewModel.consumptionMeterConfigRepo?.updateMeter(application, this)
                }
            }


        }

    }

    fun hideProgressBar() {
        findViewById<HorizontalStepView>(R.id.hProgressView).visibility = View.GONE
    }

    /**
     * Reads the system stored into the repository in onCreate; with no system it returns false.
     */
    fun isEnsembleSystem(): Boolean {
        return consumptionMeterConfigViewModel?.systemData?.value?.isEnsembleSystem(
            this@ConsumptionMeterConfigActivity
        ) ?: false
    }

    /**
     * A missing activePower counts as 0, and 0 counts as importing; for example -120 gives the
     * exporting title and 0 gives importing.
     */
    fun setHeaderTitle(meterResponse: MeterReadingsResponse?) {
        findViewById<AppCompatTextView>(R.id.tvTitle).text =
            if ((meterResponse?.activePower ?: 0f) >= 0) getString(R.string.net_power_importing) else getString(
                R.string.net_power_exporting
            )
    }


    /**
     * The state string passed in becomes the value of the total_home_load_did_increase analytics
     * key.
     */
    fun totalLoadEvent(state: String) {
        Bundle().run {
            putString("total_home_load_did_increase", state)
            logEvent("load_changes", this)
        }
    }


    /** Whether the phone is connected to an integrated gateway rather than an Envoy. */
    fun isIntegratorGateway(): Boolean =
        IntegratorGatewayUtils.isConnectedToIG(this, system, SiteDataManager.getInstance().site?.ensembleEnvoySN)

    fun nextStepEvent(eventName: String) {
        Bundle().run {
            // The step is logged 1-based, so step 2 is sent as "3"; with no step the value is
            // null.
            putString("current_step", consumptionMeterConfigViewModel?.currentStep?.value?.let { (it+1).toString() })
            // The logged power is the formatted reading text from MeterUtils, not a raw number.
            putString(
                "active_power",MeterUtils.getReadings(
                    this@ConsumptionMeterConfigActivity,
                    consumptionMeterConfigViewModel?.currentMeterReading?.value,
                    false
                ).toString())
            logEvent(eventName, this)
        }
    }

    var isNotNow = false

    /**
     * Swaps the back arrow for a close icon whose click is handled by
     * EnableScreenNavigationClickListener with the same title.
     */
    fun enableScreenNavigationBar(title: String) {
        findViewById<EnToolbar>(R.id.tbConsumptionMeterConfig)?.run {
            addHeaderTitles(title, null)
            setNavigationVisibility(View.GONE)
            setOption_1_Visibility(true)
            setOption_1(R.drawable.ic_close, EnableScreenNavigationClickListener(this@ConsumptionMeterConfigActivity, title))
        }
    }

    fun setUpEvent(eventName: String, state: String? = null) {
        Bundle().run {
            // The state key is left out when no state is given; selected_phase is null when no
            // phase type is set.
            state?.let { putString("state", it) }
            putString("selected_phase", meterPhaseType?.value?.toString())
            logEvent(eventName, this)
        }
    }

    fun updateLoadType(type: Constants.LoadType) {
        consumptionMeterConfigViewModel?.loadType = type
    }

    /** Asks whether the total home load went up, showing the live readings in the dialog. */
    fun showTotalHomeLoadDialog() {
        // Stored in dialog so the readings observer can push updates into it while it is visible.
        dialog = TotalHomeLoadDialogFragment().apply {
            envoyList = system?.envoys
            buttonClickListener = TotalHomeLoadButtonListener(this@ConsumptionMeterConfigActivity)
        }
        dialog?.show(supportFragmentManager, TotalHomeLoadDialogFragment::class.java.simpleName)
    }

    /**
     * Lets other classes reach the activity's private helpers by passing the activity instance.
     */
    companion object {
        /** Shows the readings for the current step; with no reading the shown reading is cleared. */
        fun updatePowerDetailsView(activity: ConsumptionMeterConfigActivity, response: MeterReadingsResponse?) {
            // A null response clears only the reading text and leaves the rest of the details view
            // as it was.
            if (response != null) activity.updatePowerDetailsView(response)
            else activity.findViewById<TextView>(R.id.tvConsumptionReading).text = ""
        }

        fun changeHeaderTextColor(activity: ConsumptionMeterConfigActivity, color: Int) = activity.changeHeaderTextColor(color)

        fun isDualEnvoy(activity: ConsumptionMeterConfigActivity): Boolean = activity.isDualEnvoy()
    }



    /**
     * The connection flag and tag are not read here. On each connectivity change the handler
     * either asks for location permission, with code 100, or, when either location permission is
     * already granted, runs checkSelroBex.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        val permissionStatusUpdated = object {
            fun onPermissionStatusUpdated(isGranted: Boolean, isFromOnCreate: Boolean) {
                if (isGranted) {
                    consumptionMeterConfigViewModel?.checkSelroBex()
                }
            }
        }
        applicationContext?.let { context ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // A rationale is shown before asking again only when Android reports that the user
                // has already declined one of the permissions.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.ACCESS_FINE_LOCATION
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                ) {
                    // Explain why the location permission is needed before asking again
                    AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(
                            R.string.ok
                        ) { _, _ ->
                            ActivityCompat.requestPermissions(
                                this, arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                                ), 100
                            )
                        }.create().show()
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                        ), 100
                    )
                }
            } else {
                // Having either permission is enough to check the connection again.
                permissionStatusUpdated.onPermissionStatusUpdated(true, false)
            }
        }
    }



    override fun onBackPressed() {
        // Back proceeds when the flag is true or null. Only an explicit false delays it until the
        // previousBatteryModeUpdated observer sees true.
        if (consumptionMeterConfigViewModel?.previousBatteryModeUpdated?.value != false) {
            // Remove pending callbacks
            handler.removeCallbacks(autoCompleteRunnable)
            // Leaving from the ENABLE_METER step returns result code 121 with the
            // METER_SELECTION_PARAM_CIRCUIT extra set to true to the caller.
            if (ConsumptionScreen.ENABLE_METER.int == consumptionMeterConfigViewModel?.currentStep?.value) { // Tell the calling screen that the enable step was left
                val returnIntent = Intent()
                returnIntent.putExtra("METER_SELECTION_PARAM_CIRCUIT", true)
                setResult(121, returnIntent)
            }
            super.onBackPressed()
            finish()
        } else {
            // The tariff is restored first, and isBackPressed lets the previousBatteryModeUpdated
            // observer finish the back navigation when the flag turns true.
            consumptionMeterConfigViewModel?.consumptionMeterConfigRepo?.updateTariffToPreviousValue(
                application,
                null
            )
            isBackPressed = true
        }
    }


}
