package com.dalvaza.installer.view.systems.provision

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnvoyProvisionBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEvent
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.FragmentNavigationListener
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.service.XBeeBLEManager
import com.dalvaza.installer.view.adapter.EnvoyProvisionAdapter
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.envoy.APModeDisconnectClickListener
import com.dalvaza.installer.view.envoy.ApModeAlertShowListener
import com.dalvaza.installer.view.envoy.EnsembleSerialsObserver
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.view.envoy.LastUpdateObserver
import com.dalvaza.installer.view.envoy.PairingStatusObserver
import com.dalvaza.installer.view.envoy.ProgressMessageObserver
import com.dalvaza.installer.view.envoy.ProvisionClickListener
import com.dalvaza.installer.view.envoy.ProvisionRunnable
import com.dalvaza.installer.view.envoy.ProvisionStateObserver
import com.dalvaza.installer.view.envoy.ProvisionStatusListObserver
import com.dalvaza.installer.view.envoy.ProvisionSelroBexObserver
import com.dalvaza.installer.view.envoy.ToolbarOptionListener
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.dalvaza.installer.viewmodel.EnvoyProvisionViewModel
import com.github.ybq.android.spinkit.SpinKitView
import timber.log.Timber
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class EnvoyProvisionFragment :
    EnvoyBaseFragment(),
    XBeeBLEManager.StatusListener {
    private val WAITING_TIME_IN_SEC = 30
    private val DISMISS_ALERT_TIMEOUT: Long = 600000
    internal var apModeAlertDialog: AlertDialog? = null
    internal var binding: FragmentEnvoyProvisionBinding? = null
    private var system: EnSystem? = null
    internal var viewModel: EnvoyProvisionViewModel? = null
    private var fragmentNavigationListener: FragmentNavigationListener? = null
    private var shouldStartProvision = false
    private var timer: CountDownTimer? = null
    private var isProvisionAcknowledgementTimedOut = false
    internal val provisionStatus = ArrayList<ProvisionStatus>()
    internal var isProvisionRequest = false
    internal var shouldShowDismissAlert = false

    internal var pairingStatusHandler: Handler? = Handler()
    internal var dismissAlertHandler: Handler? = Handler()
    internal var dismissAlertRunnable = ProvisionRunnable(0, this)
    internal var pairingStatusRunnable = ProvisionRunnable(1, this)

    fun logProvisionEvents(status: String) {
        DalvazaEventManager.getInstance(context)?.run {
            logEvent("provision", DalvazaEventParam(status))
        }
    }

    internal fun quitFragment() {
        Timber.i("btnProvisionAction text - ${requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text}")
        // Ensemble logs are turned into stored events only when this screen started a provision,
        // meaning isProvisionRequest was set in initViewModel.
        if (isProvisionRequest) {
            viewModel?.let { model ->
                val ensembleProvisionLogs = model.envoyProvisionRepository.ensembleProvisionLogs
                val events = LinkedList<Triple<String, DalvazaEventParam, Date>>()
                // Each log entry's key goes into the event parameter, and the entry's first value
                // goes into a later parameter slot. The entry's second value becomes the event
                // name and its third value becomes the timestamp.
                ensembleProvisionLogs.keys.forEach { key ->
                    ensembleProvisionLogs[key]?.let { log ->
                        events.add(
                            Triple(
                                log.second,
                                DalvazaEventParam(
                                    null, null, null, null, null, null, null, null,
                                    null, null, null, null, null, null, null, null,
                                    key, null, null, null, null, null, null, null,
                                    null, null, null, null, log.first,
                                ),
                                log.third,
                            ),
                        )
                    }
                }
                DalvazaEventManager.getInstance(context)?.let { manager ->
                    try {
                        // With no logs, nothing is stored and nothing is logged as a failure.
                        if (events.isNotEmpty()) {
                            val site = SiteDataManager.getInstance().site
                            // Events are tied to the current site's systemId. Without a site, they
                            // are only written to the log.
                            if (site != null) {
                                val systemId = site.systemId
                                val dalvazaEvents = events.map {
                                    Timber.i("DalvazaEvent@$systemId - ${it.first} : ${it.second}")
                                    DalvazaEvent(
                                        systemId,
                                        it.first,
                                        it.second.toString(),
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).format(it.third),
                                    )
                                }
                                // Stored only when both the manager's context and the events DAO are available
                                val stored = manager.contextWeakReference?.get()?.let {
                                    DatabaseHelper.getInstance(it)?.eventsDao()?.insert(dalvazaEvents)
                                }
                                // A null result means the context or the DAO was missing, so the
                                // events are logged instead of stored.
                                if (stored == null) {
                                    Timber.i("Dalvaza Log Failure: $events")
                                }
                            } else {
                                Timber.i("Dalvaza Log Failure (Site Id) : $events")
                            }
                        }
                    } catch (e: Exception) {
                        Timber.i("Unable to log event ${e.message}")
                    }
                }
            }
        }
        // The listener is told first. Then the stack is popped back to SystemStatusFragment, which
        // stays on the stack because the flag is 0.
        fragmentNavigationListener?.fragmentBackbuttonClicked(this, false, false)
        parentFragmentManager.popBackStack(SystemStatusFragment::class.simpleName, 0)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        val xBeeBLEManager = XBeeBLEManager.getInstance()
        // Request 101 is the Bluetooth enable prompt. If it is approved, the scan restarts only
        // when a scan was requested. If it is refused, the status is set and the listener is told
        // of the rejection.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (xBeeBLEManager.isScanRequest) {
                    xBeeBLEManager.validateAndStartScan()
                }
            } else {
                xBeeBLEManager.status = XBeeBLEManager.Status.BLUETOOTH_ACTION_REJECTED
                xBeeBLEManager.statusListener?.onPermissionRejected()
            }
        }
    }

    override fun onAllPermissionGranted() {
        // No need to handle.
    }

    /**
     * Back is always consumed so the system never pops this screen on its own. The listener
     * decides what to do.
     */
    override fun onBackPressed(): Boolean {
        fragmentNavigationListener?.fragmentBackbuttonClicked(this, false, false)
        return true
    }

    /**
     * MainActivity asks this after onBackPressed: the navigation listener has already handled the
     * back press there, so the activity does not close the screen a second time.
     */
    fun canFinishFragment(): Boolean = false

    override fun onConnectivityChange(connected: Boolean) {
        "Connectivity change in provision screen $connected".also { Timber.i(it) }
        // A connectivity change triggers a data refresh without starting a provision.
        viewModel?.fetchEnvoyData(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEnvoyProvisionBinding.inflate(layoutInflater, container, false)
        return binding?.root
    }

    /**
     * The shared XBeeBLEManager singleton is reset when the fragment is destroyed. This drops the
     * references to this fragment and adapter and clears the device collections, so later screens
     * start from NOT_INITIATED.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as? MainActivity?)?.hideBottomNavigation(false)
        val xBeeBLEManager = XBeeBLEManager.getInstance()
        xBeeBLEManager.stopScan()
        xBeeBLEManager.status = XBeeBLEManager.Status.NOT_INITIATED
        xBeeBLEManager.detectedDevices = HashSet()
        xBeeBLEManager.ensembleDevices = ArrayList()
        xBeeBLEManager.statusListener = null
        xBeeBLEManager.fragmentReference = null
        xBeeBLEManager.bluetoothAdapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending callbacks are removed before the handlers are nulled. Otherwise a runnable could
        // fire against a destroyed view. The timer is stopped for the same reason.
        pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
        dismissAlertHandler?.removeCallbacks(dismissAlertRunnable)
        pairingStatusHandler = null
        dismissAlertHandler = null
        timer?.cancel()
    }

    override fun onPermissionRejected() {
        // No need to handle.
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val xBeeBLEManager = XBeeBLEManager.getInstance()
        // Request 100 is the permission request. Only the first grant result is checked, and an
        // empty result counts as rejected.
        if (requestCode == PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                xBeeBLEManager.validateAndStartScan()
            } else {
                xBeeBLEManager.status = XBeeBLEManager.Status.LOCATION_PERMISSION_REJECTED
                xBeeBLEManager.statusListener?.onPermissionRejected()
            }
        }
    }

    override fun onStatusUpdate() {
        val xBeeBLEManager = XBeeBLEManager.getInstance()
        // The view model receives every BLE status. Only the failure statuses below also show a
        // toast.
        viewModel?.envoyProvisionRepository?.onBleStatusUpdate(
            xBeeBLEManager.status,
            xBeeBLEManager.ensembleDevices,
        )
        when (xBeeBLEManager.status) {
            XBeeBLEManager.Status.BLUETOOTH_NOT_SUPPORTED -> {
                getString(R.string.bluetooth_not_supported).showToast(context)
            }

            XBeeBLEManager.Status.LOCATION_PERMISSION_REJECTED,
            XBeeBLEManager.Status.BLUETOOTH_ACTION_REJECTED,
            -> {
                getString(R.string.bluetooth_all_permission_not_granted).showToast(context)
            }

            else -> {
                // Do nothing.
            }
        }
    }

    /**
     * A toast is skipped when there is no context or the text is empty. Any error from showing it
     * is printed and swallowed.
     */
    private fun String.showToast(context: Context?) {
        if (context != null) {
            try {
                if (!TextUtils.isEmpty(this)) {
                    Toast.makeText(context, this, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity?)?.hideBottomNavigation(true)
        initToolbar()
        initRecyclerView()
        initClicks()
        initViews()
        initViewModel()
        // BLE is set up only for ensemble systems, and only those show the provision-state link
        // and its divider. This runs after initViewModel, so the observers are already attached.
        if (system?.isEnsembleSystem(context) == true) {
            initBLEService()
            requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvKnowProvisionState).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.divider2).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvKnowProvisionState).visibility = View.GONE
        }
    }

    private fun initBLEService() {
        XBeeBLEManager.getInstance().also {
            it.fragmentReference = WeakReference(this)
            // The scan interval is 30 000 ms.
            it.bleScanInterval = 30 * 1000L
            it.statusListener = this
            it.secureRandomGenerator = SecureRandom.getInstance("SHA1PRNG")
            it.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            it.detectedDevices = HashSet()
            it.ensembleDevices = ArrayList()
            // The status is set to INITIATED before the permission check so that status updates
            // start from a known state.
            it.status = XBeeBLEManager.Status.INITIATED
            it.isNecessaryPermissionsGranted(false)
        }
    }

    private fun initClicks() {
        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).setOnClickListener(
            ProvisionClickListener(0, this),
        )

        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).setOnClickListener(
            ProvisionClickListener(1, this),
        )

        requireView().findViewById<AppCompatTextView>(R.id.tvKnowProvisionState).setOnClickListener(
            ProvisionClickListener(2, this),
        )
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvProvisionStatus).apply {
            adapter = EnvoyProvisionAdapter(provisionStatus)
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun initToolbar() {
        requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).apply {
            addHeaderTitles(context.getString(R.string.provision_devices))
            setNavigationVisibility(View.GONE)
            setOption_2(R.drawable.ic_remove, ToolbarOptionListener(0, this@EnvoyProvisionFragment))
            setOption_1(R.drawable.ic_refresh, ToolbarOptionListener(1, this@EnvoyProvisionFragment))
            setOption_2_Visibility(false)
            setOption_1_Visibility(false)
        }
    }

    private fun initViews() {
        updateUi(false)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[EnvoyProvisionViewModel::class.java].apply {

            envoyProvisionStatus.observe(
                viewLifecycleOwner,
                ProvisionStatusListObserver(this@EnvoyProvisionFragment),
            )

            provisionState.observe(
                viewLifecycleOwner,
                ProvisionStateObserver(this@EnvoyProvisionFragment),
            )

            loading.observe(
                viewLifecycleOwner,
                ProgressMessageObserver(this@EnvoyProvisionFragment),
            )

            isPhoneEnvoyConnected.observe(
                viewLifecycleOwner,
                ProvisionSelroBexObserver(this, this@EnvoyProvisionFragment),
            )

            lastProvisionData.observe(
                viewLifecycleOwner,
                LastUpdateObserver(this@EnvoyProvisionFragment),
            )

            ensembleDevices.observe(
                viewLifecycleOwner,
                EnsembleSerialsObserver(this, this@EnvoyProvisionFragment),
            )

            ensemblePairingData.observe(
                viewLifecycleOwner,
                PairingStatusObserver(this@EnvoyProvisionFragment),
            )

            // Seed the repository with the system before fetching. fetchEnvoyData may then run
            // with it.
            system?.let {
                repo.systemData.value = it
            }

            fetchEnvoyData(shouldStartProvision)

            // Only an automatic start marks this session as a provision request. That flag later
            // makes quitFragment store the logs.
            if (shouldStartProvision) {
                isProvisionRequest = true
                this@EnvoyProvisionFragment.logProvisionEvents("started")
            }
        }
    }

    fun setMessageText(
        text: String,
        color: Int,
    ) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_provision_status).apply {
            visibility = View.VISIBLE
            this.text = text
            setTextColor(ContextCompat.getColor(context, color))
            setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        }

        requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.tvLastUpdate).visibility = View.GONE
    }

    fun setProgressText(text: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_provision_status).apply {
            visibility = View.VISIBLE
            this.text = text
            setTextColor(ContextCompat.getColor(context, R.color.greyish_brown))
            setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
        }

        requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE

        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.tvLastUpdate).visibility = View.GONE
    }

    fun updateProgressBarVisibility(isVisible: Boolean) {
        if (isVisible) {
            // A new timer is made only when the bar is not already visible. Repeated calls while
            // the bar is shown do not restart the countdown or leave extra timers running.
            if (requireView().findViewById<ProgressBar>(R.id.pb_provision).visibility != View.VISIBLE) {
                requireView().findViewById<ProgressBar>(R.id.pb_provision).visibility = View.VISIBLE
                // The countdown runs 30 000 ms and ticks every 1000 ms.
                timer = object : CountDownTimer((WAITING_TIME_IN_SEC * 1000).toLong(), 1000) {
                    override fun onFinish() {
                        // On timeout the result depends on the current state. In any state but
                        // ENSEMBLE_PAIRING, a BLE scan is stopped or the status list is refreshed.
                        // In ENSEMBLE_PAIRING the acknowledgement is marked as timed out and the
                        // pairing state is shown again.
                        if (viewModel?.provisionState?.value != ProvisionState.ENSEMBLE_PAIRING) {
                            viewModel?.also {
                                // This reads the repository's provisionState, not the view
                                // model's, so the two are compared separately.
                                if (it.envoyProvisionRepository.provisionState.value == ProvisionState.ENSEMBLE_BLE_SCAN) {
                                    XBeeBLEManager.getInstance().stopScan()
                                } else {
                                    it.envoyProvisionRepository.updateProvisionStatusList(it.getApplication<Application>())
                                }
                            }
                        } else {
                            isProvisionAcknowledgementTimedOut = true
                            updateProvisionStatus(viewModel?.provisionState?.value ?: ProvisionState.ENSEMBLE_PAIRING)
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // Elapsed percent from remaining time, in whole seconds. With 30 s and 12
                        // 400 ms left, 12400/1000 is 12, so (30 - 12) * 100 / 30 gives 60. The
                        // first tick, at 30 000 ms left, gives 0.
                        val percent: Int = ((WAITING_TIME_IN_SEC - millisUntilFinished / 1000).toInt() * 100 / WAITING_TIME_IN_SEC)
                        // A tick can fire after the view is gone, and then requireView throws. The
                        // exception is swallowed, so a late tick changes nothing.
                        try {
                            requireView().findViewById<ProgressBar>(R.id.pb_provision).progress = percent
                        } catch (e: Exception) {
                        }
                    }
                }
                timer?.start()
            }
        } else {
            // Cancelling a null or finished timer does nothing. The bar is hidden either way.
            timer?.cancel()
            requireView().findViewById<ProgressBar>(R.id.pb_provision).visibility = View.GONE
        }
    }

    fun updateProvisionInfo(
        visibility: Int,
        msg: String? = getString(R.string.note_that_you_cannot_close_this_screen_untill_provisioning_is_complete),
    ) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_provision_info).apply {
            text = msg
            this.visibility = visibility
            // The alert icon is chosen by comparing the message with the default note's text. Any
            // other message, including null, clears the drawables.
            if (msg == getString(R.string.note_that_you_cannot_close_this_screen_untill_provisioning_is_complete)) {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0)
            } else {
                setCompoundDrawables(null, null, null, null)
            }
        }
    }

    fun updateProvisionStatus(state: ProvisionState?) {
        "Provision State: $state".also { Timber.i(it) }
        state?.also {
            when (it) {
                ProvisionState.ENSEMBLE_LISTING_DEVICES,
                ProvisionState.ENSEMBLE_CHECKING_ONBOARDED_DEVICES,
                ProvisionState.ENSEMBLE_COMMISSIONING_BOMBARDED,
                ProvisionState.ENSEMBLE_PROVISIONING,
                ProvisionState.PROVISION_VERIFYING,
                ProvisionState.NON_ENSEMBLE_PROVISIONING,
                -> {
                    // The disconnect dialog is needed only once provisioning is running after BLE
                    // has finished, and only while the phone is not connected to the Envoy. The
                    // dialog is built once and then reused.
                    if (it == ProvisionState.ENSEMBLE_PROVISIONING && XBeeBLEManager.getInstance().status == XBeeBLEManager.Status.PROCESS_COMPLETE) {
                        if (viewModel?.isPhoneEnvoyConnected?.value != true) {
                            "Showing envoy disconnect message".also { Timber.i(it) }
                            if (apModeAlertDialog == null) {
                                AlertDialog.Builder(context)
                                    .setMessage(getString(R.string.ensemble_commission_ap_mode_disconnect_message))
                                    .setPositiveButton(R.string.resume, null)
                                    .setNegativeButton(R.string.skip, APModeDisconnectClickListener(this@EnvoyProvisionFragment))
                                    .setCancelable(false)
                                    .create().apply {
                                        apModeAlertDialog = this
                                        setOnShowListener(ApModeAlertShowListener(this@EnvoyProvisionFragment))
                                    }
                            }
                            apModeAlertDialog?.show()
                        }
                    }

                    updateProvisionInfo(View.VISIBLE)
                    updateProgressBarVisibility(false)
                    // updateProgressBarVisibility(false) runs before the progress text is shown.
                    // This cancels any discovery countdown.
                    setProgressText(getString(it.resId))

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(false)
                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(false)
                }

                ProvisionState.ENSEMBLE_SHOW_ALL_DEVICES, ProvisionState.PROVISION_VERIFICATION_COMPLETE -> {
                    updateProvisionInfo(View.GONE)
                    updateProgressBarVisibility(false)
                    setMessageText("", R.color.greyish_brown)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text = getString(R.string.provision_devies)
                    // The button's tag carries the state so its click listener can tell what the
                    // button currently means.
                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it

                    requireView().findViewById<AppCompatTextView>(R.id.tvLastUpdate).visibility = View.VISIBLE

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(true)
                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(true)
                }

                ProvisionState.ENSEMBLE_COMMISSIONING_SUCCESS -> {
                    val bundle = Bundle()
                    bundle.putString("serialNumber", viewModel?.currentEnvoySerialNumber?.value)
                    AnalyticsUtil.getInstance().logEvent(
                        context,
                        "non_ensemble_provision_completed",
                        bundle,
                    )

                    this@EnvoyProvisionFragment.logProvisionEvents("completed")

                    updateProvisionInfo(View.GONE)
                    updateProgressBarVisibility(false)

                    setMessageText(getString(it.resId), R.color.green)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text = getString(R.string.done)
                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(true)
                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(true)
                }

                ProvisionState.ENSEMBLE_COMMISSIONING_FAIL,
                ProvisionState.ENSEMBLE_COMMISSIONING_TIMEOUT,
                -> {
                    val bundle = Bundle()
                    bundle.putString("serialNumber", viewModel?.currentEnvoySerialNumber?.value)
                    AnalyticsUtil.getInstance().logEvent(
                        context,
                        "ensemble_provision_not_completed",
                        bundle,
                    )
                    this@EnvoyProvisionFragment.logProvisionEvents("failed")

                    updateProvisionInfo(View.GONE)

                    updateProgressBarVisibility(false)

                    setMessageText(getString(it.resId), R.color.red)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text = getString(R.string.done)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(true)
                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(true)
                }

                ProvisionState.ENSEMBLE_COMMISSIONING_COMPLETE -> {
                    val bundle = Bundle()
                    bundle.putString("serialNumber", viewModel?.currentEnvoySerialNumber?.value)
                    AnalyticsUtil.getInstance().logEvent(
                        context,
                        "ensemble_provision_completed",
                        bundle,
                    )

                    this@EnvoyProvisionFragment.logProvisionEvents("completed")

                    updateProvisionInfo(View.GONE)

                    updateProgressBarVisibility(false)

                    setMessageText(getString(it.resId), R.color.green)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text = getString(R.string.done)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(true)

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(true)

                    // Provisioning is complete, so pending dismiss and pairing callbacks are
                    // dropped. Handlers may already be null after onDestroyView, and errors here
                    // are ignored.
                    try {
                        dismissAlertHandler?.removeCallbacks(dismissAlertRunnable)
                        pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
                    } catch (e: Exception) {
                    }
                }

                ProvisionState.ENSEMBLE_SHOW_ALL_DEVICES_RETRY -> {
                    // showDismissAlert: when not all devices are discovered
                    if (shouldShowDismissAlert) {
                        val msg = getString(R.string.provision_info_request_sent_and_not_all_discovered)
                        updateProvisionInfo(View.VISIBLE, msg)
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text =
                            getString(R.string.done)
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it
                    } else {
                        updateProvisionInfo(View.GONE)
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.GONE
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it
                    }

                    updateProgressBarVisibility(false)

                    setMessageText(getString(it.resId), R.color.greyish_brown)

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(true)

                    requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(true)

                    // Schedule the dismiss alert after DISMISS_ALERT_TIMEOUT
                    if (!shouldShowDismissAlert) {
                        dismissAlertHandler?.postDelayed(dismissAlertRunnable, DISMISS_ALERT_TIMEOUT)
                    }
                }

                ProvisionState.ENSEMBLE_DISCOVERING -> {
                    // The discovery UI and countdown start only while a scan is active or a new
                    // device has just been seen. Other BLE statuses leave the screen unchanged.
                    if (XBeeBLEManager.getInstance().status == XBeeBLEManager.Status.SCAN_STARTED ||
                        XBeeBLEManager.getInstance().status == XBeeBLEManager.Status.NEW_DEVICE_DETECTED
                    ) {
                        updateProvisionInfo(View.VISIBLE)
                        updateProgressBarVisibility(true)

                        setProgressText(getString(it.resId))

                        requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(false)
                        requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(false)
                    }
                }
                ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE -> {
                    updateProvisionInfo(View.VISIBLE, getString(R.string.provision_info_ble_discover))
                    setMessageText(getString(it.resId), R.color.lightish_red)

                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text =
                        getString(R.string.yes_skip)
                    requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it

                    requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).text =
                        getString(R.string.no_wait)
                    requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).tag = it
                    requireView().findViewById<AppCompatTextView>(R.id.tv_provision_info).visibility = View.GONE
                }
                ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION -> {
                    updateProvisionInfo(View.VISIBLE, getString(R.string.provision_info_ble_discover))
                    updateProgressBarVisibility(false)
                    // The detected Solrovo and Encharge counts pick the string by which of them
                    // are above zero. When both are zero, the screen falls through to the
                    // no-device confirmation.
                    val data = DeviceUtils.isAllBleDevicesAreReadyForProvision(viewModel?.ensembleDeviceToProvision?.value)
                    val msg = when {
                        data.enPowersDetected > 0 -> {
                            when {
                                data.enChargesDetected > 0 -> {
                                    getString(R.string.solrovo_encharge_ready_for_provision, data.enPowersDetected, data.enChargesDetected)
                                }

                                else -> {
                                    getString(R.string.solrovo_ready_for_provision, data.enPowersDetected)
                                }
                            }
                        }
                        data.enChargesDetected > 0 -> {
                            getString(R.string.encharge_ready_for_provision, data.enChargesDetected)
                        }
                        else -> {
                            null
                        }
                    }
                    if (msg == null) {
                        // This recursive call handles ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE,
                        // which never recurses, so it runs at most one level deep.
                        updateProvisionStatus(ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE)
                    } else {
                        setMessageText(msg, R.color.greyish_brown)

                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).text =
                            getString(R.string.yes_continue)
                        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).tag = it
                        requireView().findViewById<AppCompatTextView>(R.id.tv_provision_info).visibility = View.GONE

                        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).text =
                            getString(R.string.no_wait)
                        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).tag = it
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Resets the screen to no status text, no spinner, no action or negative option, and no
     * last-update text. The toolbar options show only when the status list is hidden.
     */
    fun updateUi(provisionStatusListVisibility: Boolean) {
        if (provisionStatusListVisibility) {
            requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(false)

            requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(false)
            requireView().findViewById<RecyclerView>(R.id.rvProvisionStatus).visibility = View.VISIBLE

            requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
        } else {
            requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_2_Visibility(true)

            requireView().findViewById<EnToolbar>(R.id.tbEnvoyProvision).setOption_1_Visibility(true)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_provision_status).visibility = View.GONE

        requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.btn_provision_action).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvLastUpdate).visibility = View.GONE
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param system [EnSystem] instance of the system where the new device has to be provision.
         * @param fragmentNavigationListener [FragmentNavigationListener] instance that should be aware of the navigation.
         * @param shouldStartProvision [Boolean] value shows if provisioning should be start automatically or not.
         *
         * @return A new instance of fragment [EnvoyProvisionFragment].
         */
        fun newInstance(
            system: EnSystem?,
            fragmentNavigationListener: FragmentNavigationListener?,
            shouldStartProvision: Boolean,
        ) = EnvoyProvisionFragment().apply {
            this.system = system
            this.shouldStartProvision = shouldStartProvision
            this.fragmentNavigationListener = fragmentNavigationListener
        }
    }
}
