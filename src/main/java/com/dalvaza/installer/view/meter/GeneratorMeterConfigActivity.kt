/*
 * Runs a step-by-step generator meter set-up screen. A view model supplies the current step,
 * validation results, meter readings, per-phase powers, and loading and error events, and this
 * activity reacts to each one. A success result for the step that is still current moves the step
 * on by one. Each step change replaces the container fragment and updates the title, the progress
 * bar and the power panel. While the screen is resumed, a runnable on the main handler refreshes
 * meters every 5000 ms; pause, back, disconnection and the final screens stop it. Connectivity
 * changes re-check location permission and GPS before deciding whether the phone is connected to
 * an envoy, and that result drives the status ribbon, a blocking disconnected dialog and the
 * polling.
 */
package com.dalvaza.installer.view.meter

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.location.LocationManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.repository.GeneratorMeterStepProgress
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.viewmodel.GeneratorMeterConfigViewModel

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import java.util.Date
import com.dalvaza.installer.view.base.NetworkCallbackState

class GeneratorMeterConfigActivity : BaseActivity(), CoroutineScope {

    /**
     * MainScope pairs the main dispatcher with a supervisor job, and coroutineContext below
     * exposes it, so coroutines launched from this activity run on the main thread.
     */
    private val mainScope: CoroutineScope = MainScope()

    /**
     * Read from the launching intent. When present, it seeds the view model's repositories before
     * the first meter fetch in onCreate.
     */
    private var system: EnSystem? = null
    private var generatorMeterConfigViewModel: GeneratorMeterConfigViewModel? =
        null
    /**
     * Taken from the intent on first launch or from the saved bundle on recreation. Here it is
     * only reported as selected_phase in set-up analytics.
     */
    private var meterPhaseType: MeterEnumData.PhaseType? = null
    private var meterEnablingType: MeterEnumData.MeterEnablingMode? = null
    /**
     * The fragment most recently placed in the container. A validation failure for the current
     * step is forwarded to it through onMeterError.
     */
    private var currentFragment: MeterBaseFragment? = null

    /**
     * Built without a looper argument during construction, so it posts to the main thread. Every
     * start and stop of polling goes through this one handler so that removeCallbacks can cancel
     * the pending run.
     */
    private val handler = Handler()

    /**
     * Phase label views in phase order. updatePhasePowerView writes entry n of the phase list into
     * view n, so that list can hold at most three entries.
     */
    private lateinit var tvPhasesArray: Array<TextView>

    /**
     * A self-rescheduling poll: each run requests fresh meters and posts itself again 5000 ms
     * later. One post therefore starts an endless chain that only removeCallbacks ends, and
     * posting while a run is pending starts a second chain.
     */
    val autoCompleteRunnable: Runnable = object : Runnable {
        override fun run() {
            generatorMeterConfigViewModel?.getMeters(true)
            handler.postDelayed(this, 5000)
        }
    }

    /**
     * Formats the refresh time shown under the reading: day, short month name, year, then 12-hour
     * time with seconds and the am/pm marker, in the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, h:mm:ss aaa", Locale.getDefault())

    /**
     * Built once in onCreate and reused, so isVisible can tell whether the disconnected dialog is
     * already showing.
     */
    private lateinit var envoyDisconnectedStatusDialog: ErrorDialogFragment

    /**
     * Set only when a disconnect stops polling. A reconnect restarts polling only when this flag
     * is set, so a reconnect never restarts polling that pause, back or the final screens stopped.
     */
    private var pollingStoppedByDisconnect = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generator_meter_config)

        // Logs the start of generator meter set-up with state "initiated".
        val bundle = Bundle()
        bundle.putString("state", "initiated")
        AnalyticsUtil.getInstance()
            .logEvent(applicationContext, "set_up_generator_meter", bundle)

        val configTitle = this@GeneratorMeterConfigActivity.getString(R.string.set_up_generator_meter)
        val toolbar: EnToolbar? = findViewById(R.id.tbConsumptionMeterConfig)
        toolbar?.addHeaderTitles(configTitle, null)
        toolbar?.setNavigationIcon(R.drawable.ic_back)
        // Toolbar back goes through onBackPressed, so it also cancels polling and finishes the
        // activity.
        toolbar?.setNavigationOnClickListener { view ->
            onBackPressed()
        }

        val tvRibbonView: TextView? = findViewById(R.id.tvRibbonView)
        tvRibbonView?.text = this.getString(R.string.connected_to_envoy_ribbon)

        system = intent?.getParcelableExtra("SYSTEM")

        // On first launch, mode and phase come from the intent extras; on recreation they come
        // from the saved bundle under the same keys. The as? casts turn a missing or mismatched
        // value into null instead of throwing.
        if (savedInstanceState == null) {
            meterEnablingType =
                intent?.extras?.getSerializable("METER_MODE") as? MeterEnumData.MeterEnablingMode
            meterPhaseType = intent?.extras?.getSerializable("PHASE") as? MeterEnumData.PhaseType
        } else {
            meterEnablingType =
                savedInstanceState.getSerializable("METER_MODE") as? MeterEnumData.MeterEnablingMode
            meterPhaseType = savedInstanceState.getSerializable("PHASE") as? MeterEnumData.PhaseType
        }

        //define error fragment
        val errorFragment = ErrorDialogFragment()
        // The dialog cannot be dismissed by tapping outside or pressing back, so OK is the only
        // way to close it.
        errorFragment.apply {
            mTitle = this@GeneratorMeterConfigActivity.getString(R.string.envoy_error)
            mDescription =
                this@GeneratorMeterConfigActivity.getString(R.string.error_envoy_not_connected)
            isCancelable = false
            mPositiveButton = this@GeneratorMeterConfigActivity.getString(R.string.ok)
            positiveClickListener = object : ErrorDialogFragment.PositiveClickListener{
                override fun onPositiveButtonClicked() {
                    this@apply.dismiss()
                }
            }
        }
        envoyDisconnectedStatusDialog = errorFragment

        // ViewModelProviders.of(this) returns the same view model across configuration changes, so
        // the step and the LiveData values survive rotation.
        generatorMeterConfigViewModel =
            ViewModelProviders.of(this).get(GeneratorMeterConfigViewModel::class.java)
        // Seeds the system data and the system's envoys into the repositories before the first
        // fetch. With no system extra, both stay as they were.
        system?.let { generatorMeterConfigViewModel?.repo?.systemData?.value = it }
        system?.let { generatorMeterConfigViewModel?.generatorMeterConfigRepo?.envoys?.value = it.envoys }
        // Fetches meters once right away. The periodic refresh only starts in onResume, after its
        // 5000 ms delay.
        generatorMeterConfigViewModel?.getMeters(true)
        // Setting step 0 when no step is kept yet triggers the step observer, which shows the
        // first fragment and logs the step.
        if (generatorMeterConfigViewModel?.currentStep?.value == null)
            generatorMeterConfigViewModel?.currentStep?.value = 0

        // LOADING mode: a String value shows the progress dialog or updates its text, and any
        // other value, null included, dismisses it.
        generatorMeterConfigViewModel?.loading?.observe(this,
            GeneratorMeterEventObserver(
                GeneratorMeterEventObserver.LOADING, this
            )
        )

        // Null values are skipped, which lets the success branch clear the validation without
        // feeding this observer again.
        generatorMeterConfigViewModel?.generatorStepValidation?.observe(this, Observer {
            it?.let { stepValidation ->
                when (stepValidation) {
                    is GeneratorMeterStepProgress.Success -> {
                        // update the generator meter status once step 3 is reached
                        if ((stepValidation.step ?: 0) >= 3)
                            // Once a validation for step 3 or later succeeds, the repository
                            // records the generator meter as enabled. A null step counts as 0 and
                            // skips this.
                            generatorMeterConfigViewModel?.let { viewModel ->
                                viewModel.repo.updateGeneratorMeterStatus(application, true)
                            }

                        // move on only if the validated step is still the current one
                        if (generatorMeterConfigViewModel?.currentStep?.value == stepValidation.step) {
                            // Moves the repository step on by one; for example, 1 becomes 2, and
                            // the currentStep observer then swaps the fragment. Resetting the
                            // validation to null means a redelivery of the last value, such as to
                            // a new observer after recreation, cannot apply the same success
                            // twice.
                            generatorMeterConfigViewModel?.generatorMeterConfigRepo?.let { repo ->
                                val step = repo.currentStep.value ?: 0
                                repo.currentStep.value = step + 1
                                repo.generatorStepValidation.value = null
                            }
                        }
                    }
                    is GeneratorMeterStepProgress.Failure -> {
                        // A failure for a step that is no longer current is dropped. Otherwise its
                        // errors go to the fragment on screen, and a failure without errors
                        // changes nothing.
                        if (generatorMeterConfigViewModel?.currentStep?.value == stepValidation.step) {
                            if (stepValidation.errors != null) {
                                currentFragment?.onMeterError(stepValidation.errors)
                            }
                        }
                    }
                }
            }
        })
        generatorMeterConfigViewModel?.mErrorMessage?.observe(this,
            GeneratorMeterEventObserver(
                GeneratorMeterEventObserver.MESSAGE, this
            )
        )
        // Fed by onConnectivityChange through the repository. Each non-null value updates the
        // ribbon and may show or close the disconnected dialog.
        generatorMeterConfigViewModel?.isPhoneEnvoyConnected?.observe(this, Observer {
            if (it != null) {
                updateSelroBexStatus(it)
            }
        })

        // Runs for each step change, including the step 0 set in onCreate and the current step
        // redelivered after recreation. Each run logs the step, updates the header and replaces
        // the fragment.
        generatorMeterConfigViewModel?.currentStep?.observe(this, Observer {
            if (it != null) {
                val step = it
                // logs the reached step
                nextStepEvent("generator_next_step_success")
                val mProgressView = findViewById<HorizontalStepView>(R.id.hProgressView)
                // The progress bar counts from 1, so step 0 shows as 1 and step 3 as 4.
                mProgressView?.currentStep = step + 1
                val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
                // Steps 0 and 1 measure consumption and later steps measure generator power.
                // updatePowerDetailsView sets the same titles by step when a reading arrives.
                when {
                    step < 2 -> {
                        generatorMeterConfigViewModel?.let {
                            tvTitle?.text = getString(R.string.current_power_consumption)
                        }
                    }

                    else -> {
                        generatorMeterConfigViewModel?.let {
                            tvTitle?.text = getString(R.string.current_generator_power)
                        }
                    }
                }

                // update fragment according to the current step
                currentFragment = when {
                    // The mapping does not follow the fragment names: 0 → One, 1 → Three, 2 → Two,
                    // 3 → Four.
                    step == 3 -> {
                        val llPhaseView = findViewById<LinearLayout>(R.id.llPhaseView)
                        llPhaseView?.visibility = View.VISIBLE
                        GeneratorMeterFourFragment.getInstance()
                    }
                    step == 2 -> {
                        val llPhaseView = findViewById<LinearLayout>(R.id.llPhaseView)
                        llPhaseView?.visibility = View.VISIBLE
                        val mProgressView = findViewById<HorizontalStepView>(R.id.hProgressView)
                        mProgressView?.visibility = View.VISIBLE
                        GeneratorMeterTwoFragment.getInstance()
                    }
                    step == 1 -> {
                        val llPhaseView = findViewById<LinearLayout>(R.id.llPhaseView)
                        llPhaseView?.visibility = View.VISIBLE
                        GeneratorMeterThreeFragment.getInstance()
                    }
                    step == 0 -> {
                        // the current power reading is visible from the first step on
                        val llPhaseView = findViewById<LinearLayout>(R.id.llPhaseView)
                        llPhaseView?.visibility = View.VISIBLE
                        // Step 0 passes null, so the panel shows MeterUtils' text for a null
                        // reading, stamped with the current time, and activePower counts as 0.
                        updatePowerDetailsView(null)
                        val mProgressView = findViewById<HorizontalStepView>(R.id.hProgressView)
                        mProgressView?.visibility = View.VISIBLE
                        GeneratorMeterOneFragment.getInstance()
                    }
                    // Both this branch and the fallback stop polling, hide the progress bar and
                    // show the result fragment. That covers step 4, which the success of step 3
                    // leads to, and any other value.
                    step == MeterEnumData.GeneratorScreen.ENABLE_METER.int -> {
                        handler.removeCallbacks(autoCompleteRunnable)
                        val mProgressView = findViewById<HorizontalStepView>(R.id.hProgressView)
                        mProgressView?.visibility = View.GONE
                        SuccessErrorFragment.newInstance(
                            "GENERATOR_METER",
                            false
                        )
                    }
                    else -> {
                        handler.removeCallbacks(autoCompleteRunnable)
                        val mProgressView = findViewById<HorizontalStepView>(R.id.hProgressView)
                        mProgressView?.visibility = View.GONE
                        SuccessErrorFragment.newInstance(
                            "GENERATOR_METER",
                            false
                        )
                    }
                }
                // Hides the power panel behind the result fragment and shows it for every
                // measuring step.
                currentFragment?.let {
                    val tvGeneratorReading = findViewById<View>(R.id.powerDetailsView)
                    tvGeneratorReading?.visibility =
                        if (it is SuccessErrorFragment)
                            View.GONE
                        else
                            View.VISIBLE
                    val fm: FragmentManager = supportFragmentManager
                    val transaction: FragmentTransaction = fm.beginTransaction()
                    // Enter slides in from the right, exit and pop-enter have no animation, and
                    // pop-exit scales down. Each step is added to the back stack under its class's
                    // simple name as the tag.
                    transaction.setCustomAnimations(
                        R.anim.right_to_left,
                        0, 0, R.anim.scale_down
                    )
                    transaction.addToBackStack(null)
                    transaction.replace(R.id.container, it, it.javaClass.simpleName).commit()
                    // Runs the commit at once, so the new fragment is in place before any later
                    // validation failure is forwarded through currentFragment.
                    fm.executePendingTransactions()
                }
            }
        })

        // Each reading refreshes the panel's text, time stamp and colour for the step that is
        // current when it arrives.
        generatorMeterConfigViewModel?.updateUiWithPowerDetails?.observe(this, Observer {
            if (it != null) {
                updatePowerDetailsView(it)
            }
        })

        // GENERATOR_STATUS_REQUEST mode: the string "success" toasts that the generator turned on,
        // and any other string toasts a failure.
        generatorMeterConfigViewModel?.generatorStatusRequest?.observe(this,
            GeneratorMeterEventObserver(
                GeneratorMeterEventObserver.GENERATOR_STATUS_REQUEST, this
            )
        )

        generatorMeterConfigViewModel?.phasePowers?.observe(this, Observer {
            // The current step decides whether the phase report may appear; a null step is treated
            // as 0, which keeps the report hidden.
            updatePhasePowerView(it, generatorMeterConfigViewModel?.currentStep?.value ?: 0)
        })

        // A manual refresh logs the 0-based step, unlike nextStepEvent, and fetches at once. It
        // leaves the 5000 ms poll untouched.
        val ivReload: ImageView? = findViewById(R.id.ivReload)
        ivReload?.setOnClickListener { view ->
            val bundle = Bundle()
            bundle.putString(
                "current_step",
                generatorMeterConfigViewModel?.currentStep?.value?.toString()
            )
            logEvent("refreh_meter_reading_tapped", bundle)

            generatorMeterConfigViewModel?.getMeters(true)
        }

        // LiveData delivers to these observers only once the activity is started, which is after
        // onCreate returns, so the phase views are bound before updatePhasePowerView reads them.
        tvPhasesArray = arrayOf(
            findViewById(R.id.tvPhase1),
            findViewById(R.id.tvPhase2),
            findViewById(R.id.tvPhase3)
        )
    }

    /**
     * On each connectivity callback, re-derives the envoy connection. The phone counts as
     * connected only when location permission is granted, GPS is on and checkAPMode finds an
     * access-point envoy among the repository's envoys.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        val permissionListener : PermissionUtility.PermissionStatusListener = object : PermissionUtility.PermissionStatusListener{
            override fun onPermissionStatusUpdated(
                isPermissionsGranted: Boolean,
                isPermissionsRequested: Boolean
            ) {
                // Starts as false, so a missing location service leads to the toast path.
                var isLocationProviderEnabled = false
                val tempLocationManager: LocationManager? =
                    this@GeneratorMeterConfigActivity.getSystemService(
                        Context.LOCATION_SERVICE
                    ) as LocationManager?
                if (tempLocationManager != null) {
                    isLocationProviderEnabled =
                        tempLocationManager.isProviderEnabled(
                            LocationManager.GPS_PROVIDER
                        )
                }

                    // Writing isPhoneEnvoyConnected triggers the observer in onCreate, which
                    // updates the ribbon, the dialog and the polling.
                    if (isPermissionsGranted && isLocationProviderEnabled)
                        generatorMeterConfigViewModel?.let {
                            val repo = it.generatorMeterConfigRepo
                            repo.isPhoneEnvoyConnected.value =
                                EnvoyHelper.checkAPMode(application, repo.envoys.value) != null
                        }
                    else {
                        val locationInfo =
                            this@GeneratorMeterConfigActivity.getString(
                                R.string.location_unavailable
                            )
                        // Errors from building or showing the toast are caught and printed instead
                        // of thrown.
                        try {
                            if (!TextUtils.isEmpty(locationInfo)) {
                                Toast.makeText(
                                    this@GeneratorMeterConfigActivity, locationInfo,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
            }
        }
        // Either fine or coarse permission counts as granted. In that case the listener is called
        // directly, with requested set to false.
        applicationContext?.let {
            // User has previously accepted this permission
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Location permissions have been provided
                permissionListener.onPermissionStatusUpdated(true, false)
            } else {
                // Location permissions are required for some actions
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                ) {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.apply {
                        setTitle(R.string.title_location_permission)
                        setMessage(R.string.text_location_permission)
                        setPositiveButton(R.string.ok) { _, _ ->
                            ActivityCompat.requestPermissions(
                                this@GeneratorMeterConfigActivity,
                                arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                ), 100
                            )
                        }
                        create().show()
                    }
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), 100
                    )
                }
            }
        }
    }

    /**
     * Always updates the ribbon. On a disconnect with no dialog showing, it stops polling, sets
     * the flag and shows the dialog; further disconnects while the dialog is up only touch the
     * ribbon. On a reconnect after such a stop, it clears the flag, removes any pending run before
     * posting, so only one chain runs, resumes polling after 5000 ms and closes the dialog if it
     * is still showing.
     */
    private fun updateSelroBexStatus(connected : Boolean) {
        updateEnvoyStatusRibbon(findViewById(R.id.tvRibbonView), connected)
        if (!connected && !envoyDisconnectedStatusDialog.isVisible) {
            //showing the disconnected dialog to the user
            handler.removeCallbacks(autoCompleteRunnable)
            pollingStoppedByDisconnect = true
            envoyDisconnectedStatusDialog.show(supportFragmentManager, "")
        } else if (connected && pollingStoppedByDisconnect) {
            //hiding the disconnected dialog and resuming the refresh
            pollingStoppedByDisconnect = false
            handler.removeCallbacks(autoCompleteRunnable)
            handler.postDelayed(autoCompleteRunnable, 5000)
            if (envoyDisconnectedStatusDialog.isVisible)
                envoyDisconnectedStatusDialog.dismiss()
        }
    }

    /**
     * super pops the fragment back stack when it has entries, but finish() follows anyway, so back
     * always leaves the activity rather than returning to the previous step.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        handler.removeCallbacks(autoCompleteRunnable)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Polling runs only while the activity is resumed. onResume schedules the first refresh
        // 5000 ms out.
        handler.removeCallbacks(autoCompleteRunnable)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(autoCompleteRunnable, 5000)
    }

    // logs a set-up event with the given state and the selected phase
    fun setUpEvent(event: String, state: String) {
        val bundle = Bundle()
        bundle.putString("state", state)
        bundle.putString("selected_phase", meterPhaseType?.value?.toString())
        logEvent(event, bundle)
    }

    /**
     * Logs the step counting from 1 (step 2 logs "3") together with the text MeterUtils builds
     * from the current reading. A null step logs current_step as null.
     */
    fun nextStepEvent(state: String) {
        val bundle = Bundle()
        bundle.putString(
            "current_step",
            generatorMeterConfigViewModel?.currentStep?.value?.plus(1)?.toString()
        )
        bundle.putString(
            "active_power",
            MeterUtils.getReadings(
                this, generatorMeterConfigViewModel?.currentMeterReading?.value, false
            ).toString()
        )
        logEvent(state, bundle)
    }

    /**
     * Shows the reading, reload button and time stamp, then colours the reading by how it fits the
     * current step.
     */
    private fun updatePowerDetailsView(data: MeterReadingsResponse?) {
        val tvGeneratorReading = findViewById<View>(R.id.powerDetailsView)
        tvGeneratorReading?.visibility = View.VISIBLE

        val tvGeneratorReadingTV = findViewById<AppCompatTextView>(R.id.tvGeneratorReading)
        tvGeneratorReadingTV?.visibility = View.VISIBLE

        val ivReload: ImageView? = findViewById(R.id.ivReload)
        ivReload?.visibility = View.VISIBLE

        val tvTimeStamp = findViewById<AppCompatTextView>(R.id.tvTimeStamp)
        tvTimeStamp?.visibility = View.VISIBLE
        // The time stamp is the moment of this update, not a time taken from the reading.
        tvTimeStamp?.let { it.text = dateFormat.format(Date()) }

        tvGeneratorReadingTV?.setTextColor(
            ContextCompat.getColor(this, R.color.greyish_brown)
        )
        tvGeneratorReadingTV?.text = MeterUtils.getReadings(this, data, false)
        // Missing data, or data with no activePower, counts as 0 W.
        val activePower: Float = data?.activePower ?: 0f
        generatorMeterConfigViewModel?.let {
            when(it.currentStep.value)
            {
                3 ->
                {
                    // Step 3 expects generator output, so the normal colour appears only above
                    // zero: 150 shows as normal, while 0 or -20 shows in red.
                    val color = if (activePower > 0)
                        R.color.greyish_brown
                    else
                        R.color.lightish_red
                    tvGeneratorReadingTV?.setTextColor(
                        ContextCompat.getColor(this, color)
                    )
                    val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
                    tvTitle?.text = getString(R.string.current_generator_power)
                }
                2 ->
                {
                    // Steps 0 to 2 expect near-zero power: below 10 in magnitude shows as normal,
                    // so -9.5 is normal and 10 or -12 is red.
                    val color = if (abs(activePower) < 10)
                        R.color.greyish_brown
                    else
                        R.color.lightish_red
                    tvGeneratorReadingTV?.setTextColor(
                        ContextCompat.getColor(this, color)
                    )
                    val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
                    tvTitle?.text = getString(R.string.current_generator_power)
                }
                0, 1 ->
                {
                    val color = if (abs(activePower) < 10)
                        R.color.greyish_brown
                    else
                        R.color.lightish_red
                    tvGeneratorReadingTV?.setTextColor(
                        ContextCompat.getColor(this, color)
                    )
                    val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
                    tvTitle?.text = getString(R.string.current_power_consumption)
                }
                else ->
                {

                }
            }
        }
    }

    /**
     * Each entry of value.second is a phase label paired with a flag. Labels always go into the
     * matching phase view. The running sum of flagged indexes picks the warning shown under the
     * phases, but only from step 4 on.
     */
    private fun updatePhasePowerView(value: Pair<Boolean, List<Pair<String, Boolean>>>?, currentStep: Int) {
        val llPhaseView = findViewById<LinearLayout>(R.id.llPhaseView)
        llPhaseView?.visibility = View.VISIBLE
        // The callers pass a step of 0 or more, and a negative step would only set the labels.
        if(currentStep >= 0)
        {
            // sum of the indexes of the flagged phases
            var phaseTotal = 0
            value?.second?.forEachIndexed { index, pair ->
                if(pair.second)
                    // Index 0 adds nothing, so a flag on the first phase alone leaves the total at
                    // 0 and no warning.
                    phaseTotal += index
                tvPhasesArray[index].text = pair.first
                when {
                    // All fragment steps are below 4, so the report and the error icon stay hidden
                    // there.
                    currentStep < 4 -> {
                        val tvReadingReport = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                        tvReadingReport?.visibility = View.GONE
                        val ivErrorIndication = findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                        ivErrorIndication?.visibility = View.GONE
                    }
                    phaseTotal != 0 -> {
                        // The running total selects the warning: 1 (only the second phase flagged)
                        // shows power_on_l2 in red, 2 (only the third) shows power_on_l3, and 3
                        // (both) hides it. Because this runs for each entry, the last entry
                        // decides; flags [false, true, true] first show l2, then the total of 3
                        // hides it.
                        when (phaseTotal) {
                            1 -> {
                                val tvReadingReport = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                tvReadingReport?.apply {
                                    text = getString(R.string.power_on_l2)
                                    setTextColor(
                                        ContextCompat.getColor(
                                            this@GeneratorMeterConfigActivity,
                                            R.color.lightish_red
                                        )
                                    )
                                }
                                val ivErrorIndication = findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                                ivErrorIndication?.visibility = View.VISIBLE
                                val tvReadingReport_tabletmode = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                tvReadingReport_tabletmode?.visibility = View.VISIBLE
                            }
                            2 -> {
                                val tvReadingReport = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                tvReadingReport?.apply {
                                    text = getString(R.string.power_on_l3)
                                    setTextColor(
                                        ContextCompat.getColor(
                                            this@GeneratorMeterConfigActivity,
                                            R.color.lightish_red
                                        )
                                    )
                                }
                                val ivErrorIndication = findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                                ivErrorIndication?.visibility = View.VISIBLE
                                val tvReadingReport_tabletmode = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                tvReadingReport_tabletmode?.visibility = View.VISIBLE
                            }
                            else -> {
                                val tvReadingReport = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                tvReadingReport?.visibility = View.GONE
                                val ivErrorIndication = findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                                ivErrorIndication?.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        val tvReadingReport = findViewById<AppCompatTextView>(R.id.tvReadingReport)
                        tvReadingReport?.visibility = View.GONE
                        val ivErrorIndication = findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                        ivErrorIndication?.visibility = View.GONE
                    }
                }
            }
        }
        else
        {
            value?.second?.forEachIndexed { index, pair ->
                tvPhasesArray[index].text = pair.first
            }
        }
    }

    /**
     * Satisfies CoroutineScope by handing out mainScope's context.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

}
