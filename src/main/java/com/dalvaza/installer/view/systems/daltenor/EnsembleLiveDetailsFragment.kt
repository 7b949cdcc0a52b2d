/*
 * Shows live readings for one device, read over Bluetooth through the XbeeEnsembleDataManager
 * singleton, using one of two layouts: Solrovo or Encharge. onCreateView reads the device from the
 * arguments. onViewCreated sets the title and checks the Bluetooth permission, then
 * initLiveDiagnostics runs verifyAndScanDevices. That method checks permissions, scans and, once
 * the scan completes, calls fetchInfo. A successful fetch shows LIVE_DATA, renders the manager's
 * ensembleDeviceData through updateUi and schedules fetchInfoRunnable for the next refresh. The
 * stored ensembleDeviceData is shared state: its null-ness picks the loader style and the failure
 * screen, while miColumn picks which microinverter's details are shown.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.Manifest
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnsembleLiveDetailsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ble.BmuState
import com.dalvaza.installer.model.data.ble.EcState
import com.dalvaza.installer.model.data.ble.EncBmuState
import com.dalvaza.installer.model.data.ble.SolrovoErrorFlag
import com.dalvaza.installer.model.data.ble.SolrovoRelayStateFlag1Dot2
import com.dalvaza.installer.model.data.ble.SolrovoRelayStateFlag1Dot5
import com.dalvaza.installer.model.data.ble.SolrovoRelayStateFlag2Dot0
import com.dalvaza.installer.model.data.ble.SolrovoRelayStatus
import com.dalvaza.installer.model.data.ble.EnsembleDeviceData
import com.dalvaza.installer.model.data.ble.PLCDeviceStatus
import com.dalvaza.installer.model.data.ble.PcuCounterEvents
import com.dalvaza.installer.model.data.ble.PcuOperatingState
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.StatusIndicatorConstants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.PermissionStatus
import com.dalvaza.installer.utils.service.XBeeTask
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager
import com.dalvaza.installer.utils.gone
import com.dalvaza.installer.utils.visible
import com.dalvaza.installer.utils.getBluetoothPermissions
import com.dalvaza.installer.utils.isBluetoothPermissionGranted
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.StateIndicatorView
import com.dalvaza.installer.view.custom.StatusIndicatorView
import com.google.android.material.snackbar.Snackbar

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

import okhttp3.internal.toHexString

import timber.log.Timber

/** The DMIR hash as the battery reports it in its version item, as bytes (shown in hex). */
private val EnsObjxMessage.InventoryItem.ItemVersion.reference: ByteArray?
    get() = revisionBytes.toByteArray().takeIf { hasRevision() }

/**
 * Two listener objects drive the screen: the scan listener in whenPermissionGranted and the fetch
 * listener in fetchInfo. Both hide the loader first and wrap their work in a try, so an exception
 * raised while rendering is logged instead of being thrown back into the manager. The opt-in
 * covers the standard library ByteArray.toHexString used for the DMIR hash.
 */
@OptIn(ExperimentalStdlibApi::class)
class EnsembleLiveDetailsFragment : BaseFragment() {

    /**
     * Set in onCreateView from the "ENSEMBLE_DEVICE" argument, and null when the arguments carry
     * none. It supplies the serial number, phase and type for scans, fetches, labels and
     * analytics.
     */
    private var ensembleDevice: EnsembleDevice? = null
    /**
     * Decides which status layout and title are used, and which UI builder updateUi calls. A null
     * device or any non-Solrovo type leaves it false, which means the Encharge layout.
     */
    private var isSolrovo: Boolean = false
    /**
     * Created on the first refreshHandler call, on the looper of the calling thread. onDestroy
     * sets it back to null after removing the pending runnable.
     */
    private var handler: Handler? = null
    private var lastFetch: Long = 0 //Time stamp of api fetched
    /**
     * Index 0 to 3 of the selected microinverter column. showPcuData uses it directly as an index
     * into pcuLiveStatistics, and updateMiDetailsView treats any value above 2 as the fourth
     * column.
     */
    private var miColumn = 0 //Using this variable to identify the column is being selected.
    /**
     * Last snapshot accepted by updateUi, and null until the first non-null one arrives. While it
     * is null, showLoader uses the blocking dialog, and a failed scan shows the NO_DEVICE screen
     * instead of the retry snackbar.
     */
    private var ensembleDeviceData: EnsembleDeviceData? = null
    /**
     * Rebuilt by showPcuData for the selected microinverter each time the details are refreshed.
     * The tv_pcu_error click reads it to build the dialog text.
     */
    private var pcuErrorList: MutableList<PcuCounterEvents>? = mutableListOf()
    /**
     * Reset to empty on each tv_pcu_error click before the events are appended, so the dialog
     * never repeats text from earlier clicks.
     */
    private var pcuErrorString : String = ""
    /**
     * Title and message for the BMU error dialog. Set only when an error text exists and not
     * cleared afterwards; the clickable tvEnchargeError is hidden once the error is gone.
     */
    private var ecError: Pair<String, String>? = null
    /**
     * Title and joined descriptions for the Solrovo error dialog. It is filled only when
     * SolrovoErrorFlag.processError returns descriptions.
     */
    private var epError: Pair<String, String>? = null

    /**
     * Captured in onAttach and passed to the manager calls. Reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nnContext: Context

    /**
     * Inflated in onCreateView. Using it before then throws, which is why the permission callback
     * only touches it after the view exists.
     */
    private lateinit var binding: FragmentEnsembleLiveDetailsBinding

    /**
     * Posted by refreshHandler. When fetchInfo succeeds, its callback calls refreshHandler again,
     * so a chain of fetches runs while fetches keep succeeding. A failed fetch posts nothing,
     * which ends the chain until the user retries.
     */
    private val fetchInfoRunnable = Runnable {
        if (Date().time - lastFetch > Constants.TimeConstants.SECONDS_10) {
            // Catching here stops an exception from fetchInfo escaping into the looper that runs
            // the posted callback.
            try {
                fetchInfo()
            } catch (e: Exception) {
                Timber.e(e, "Exception while calling fetchInfo")
            }
        }
    }

    companion object {
        /**
         * The device is kept in the fragment arguments, so onCreateView reads it back, and sets
         * the isSolrovo flag from it, also when the system recreates the fragment.
         */
        fun newInstance(ensembleDevice: EnsembleDevice?): EnsembleLiveDetailsFragment {
            // The argument key must match the one read back with getParcelable in onCreateView.
            // Otherwise the device comes back null and the screen falls back to the Encharge
            // layout.
            val fragment = EnsembleLiveDetailsFragment()
            fragment.arguments = Bundle().apply { putParcelable("ENSEMBLE_DEVICE", ensembleDevice) }
            return fragment
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before the fragment reaches the
     * started state, which registerForActivityResult requires. On a grant it hides the banner and
     * starts diagnostics. On a denial it keeps the banner visible; when no rationale is offered,
     * it also offers to open the app settings.
     */
    private val bluetoothPermissionsResult =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            activity?.let { currentActivity ->
                // Only the first reported permission decides the outcome
                permissions.entries.firstOrNull()?.let { entry ->
                    Timber.i("Bluetooth Permission status: ","${entry.key} = ${entry.value}")
                    // A true value means the first reported permission was granted, so the banner
                    // is hidden and the full start-up sequence runs.
                    if (entry.value) {
                        binding.layoutBluetoothPermission.root.gone()
                        initLiveDiagnostics()
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, entry.key)) {
                        // Rationale case: only the banner is shown, and its refresh button
                        // launches the request again.
                        binding.layoutBluetoothPermission.root.visible()
                    } else {
                        // After a request, the platform offers no rationale once further prompts
                        // are suppressed. That is why this branch sends the user to settings
                        // instead of asking again.
                        binding.layoutBluetoothPermission.root.visible()
                        // The Settings button opens the app's settings page; Cancel leaves only
                        // the banner on screen.
                        DialogUtils.showBasicYesNoDialog(context,
                            title = getString(R.string.ble_permission_not_given_title),
                            message = getString(R.string.ble_permission_not_given_desc_live_diagnostics),
                            btnYesText = getString(R.string.settings),
                            btnNoText = getString(R.string.cancel),
                            okCallback = {
                                PermissionUtility.openApplicationSettingsForBLE(activity)
                            })
                    }
                }
            }
        }

    /**
     * The real-time layout stays hidden until permission is settled. On versions below S there are
     * no runtime Bluetooth permissions to ask for, so diagnostics start at once. On S and later, a
     * missing context counts as not granted and the request is launched.
     */
    private fun checkForBluetoothPermissionAndThenProceed() {
        binding.layoutEnchargeRealTimeData.root.gone()
        // setUpClickListeners later sets a listener on the banner's refreshContainer that calls
        // verifyAndScanDevices, taking over from this one once diagnostics start.
        binding.layoutBluetoothPermission.refreshContainer.setOnClickListener {
            bluetoothPermissionsResult.launch(getBluetoothPermissions())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context?.let { isBluetoothPermissionGranted(it) } == true) {
                initLiveDiagnostics()
            } else {
                bluetoothPermissionsResult.launch(getBluetoothPermissions())
            }
        } else {
            initLiveDiagnostics()
        }

    }

    /**
     * Runs on every grant and on the first check. The layout is made visible before initUi,
     * because initUi and showPcuData look up views inside it. Each call starts a new scan and sets
     * the click listeners again.
     */
    private fun initLiveDiagnostics(){
        binding.layoutEnchargeRealTimeData.root.visible()
        initUi()
        verifyAndScanDevices()
        logAnalyticsEvent()
        setUpClickListeners()
    }

    /**
     * Marks the column in miColumn as selected. It returns quietly when the fragment has no view
     * yet.
     */
    private fun initUi() {
        val layoutEnchargeRealTimeDataView = view?.findViewById<View>(R.id.layoutEnchargeRealTimeData) ?: return
        updateMiDetailsView(layoutEnchargeRealTimeDataView)
    }

    /**
     * Logs the screen view with the device type and serial number; both may be null when no device
     * was passed.
     */
    private fun logAnalyticsEvent() {
        val bundle = Bundle()
        bundle.putString("DeviceType",ensembleDevice?.deviceType)
        bundle.putString("serialNumber",ensembleDevice?.serialNumber)
        AnalyticsUtil.getInstance().logEvent(context, "ensemble_live_status_screen", bundle)
    }

    /**
     * The handler is built once, on the calling thread's looper. On a thread without a looper it
     * stays null, no refresh is scheduled, and the next call tries again. Each call posts one run
     * after the SECONDS_10 delay.
     */
    private fun refreshHandler() {
        if (handler == null) {
            handler = (if (Looper.myLooper() != null) Handler(Looper.myLooper()!!) else null)
        }
        handler?.postDelayed(fetchInfoRunnable, Constants.TimeConstants.SECONDS_10)
    }

    /**
     * Each column is an included cell holding tv_title and tv_content. A null value clears the
     * content text.
     */
    private fun setColumnValue(view: View, title: String, value: String?) {
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_content).text = value
    }

    /**
     * The retry controls on the Bluetooth, no-device, permission and location screens all rerun
     * verifyAndScanDevices. The error icon and error texts open dialogs. Tapping a microinverter
     * column changes the selection and refreshes its details.
     */
    private fun setUpClickListeners() {
        requireView().findViewById<View>(R.id.layoutBluetoothPermission).findViewById<ConstraintLayout>(R.id.refreshContainer).setOnClickListener { verifyAndScanDevices() }
        requireView().findViewById<View>(R.id.layoutBluetooth).findViewById<ConstraintLayout>(R.id.refreshContainer).setOnClickListener { verifyAndScanDevices() }
        requireView().findViewById<View>(R.id.layoutNoDevice).findViewById<ConstraintLayout>(R.id.refreshContainer).setOnClickListener { verifyAndScanDevices() }
        requireView().findViewById<View>(R.id.layoutLocation).findViewById<AppCompatButton>(R.id.bAllowLocationAccess).setOnClickListener { verifyAndScanDevices() }
        // Does nothing until updateSolrovoUi has stored an error.
        requireView().findViewById<ImageView>(R.id.ivSolrovoErrorStatus).setOnClickListener {
            epError?.let {
                showInfoDialog(it.first, it.second)
            }
        }
        requireView().findViewById<TextView>(R.id.tvEnchargeError).setOnClickListener {
            ecError?.let {
                showInfoDialog(it.first, it.second)
            }
        }
        // Builds the dialog text from the current pcuErrorList, with each event followed by a
        // blank line. For example, two events A and B give "A \n\nB \n\n". It does nothing when
        // detached or when the list is null.
        requireView().findViewById<TextView>(R.id.tv_pcu_error).setOnClickListener {
            if (context == null) return@setOnClickListener
            if (pcuErrorList == null) return@setOnClickListener

            pcuErrorString = ""
            pcuErrorList?.forEach {
                pcuErrorString += "${it.getInfoText(context)} \n\n"
            }
            showInfoDialog(getString(R.string.pcu_error), pcuErrorString)
        }

        // The microinverter columns exist only inside the Encharge layout, so this block is
        // skipped when the view is gone.
        view?.findViewById<View>(R.id.layoutEnchargeRealTimeData)?.run {
            this.findViewById<View>(R.id.table_column1)
                .setOnClickListener {
                    // Each column sets its own index, restyles all four columns, then refills the
                    // details. A column with no matching entry in pcuLiveStatistics makes
                    // showPcuData's lookup throw; that exception is logged and the earlier details
                    // stay on screen.
                    miColumn = 0
                    updateMiDetailsView(this)
                    showPcuData()
                }
            this.findViewById<View>(R.id.table_column2)
                .setOnClickListener {
                    miColumn = 1
                    updateMiDetailsView(this)
                    showPcuData()
                }
            this.findViewById<View>(R.id.table_column3)
                .setOnClickListener {
                    miColumn = 2
                    updateMiDetailsView(this)
                    showPcuData()
                }
            this.findViewById<View>(R.id.table_column4)
                .setOnClickListener {
                    miColumn = 3
                    updateMiDetailsView(this)
                    showPcuData()
                }
        }
    }

    /**
     * Shows a single-button dialog. BadTokenException is caught for the case where the window has
     * already gone when a click or callback arrives.
     */
    private fun showInfoDialog(title: String, message: String) {
        try {
            context?.let {
                DialogUtils.showBasicYesNoDialog(
                    it,
                    true,
                    title = title,
                    message = message,
                    btnYesText = it.getString(R.string.ok_got_it)
                )
            }
        } catch (e: WindowManager.BadTokenException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    /**
     * Hides five state layouts, then shows the one requested, so only one of them is visible at a
     * time. The permission banner is not among the hidden ones and keeps its visibility. NONE
     * reaches the else branch, leaving all five hidden. The try catches requireView failing on a
     * detached fragment.
     */
    fun showLayout(view: LayoutView) {
        try {
            requireView().findViewById<View>(R.id.layoutSolrovoStatus).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutEnchargeRealTimeData).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutNoDevice).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutLocation).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutBluetooth).visibility = View.GONE

            when (view) {
                LayoutView.LIVE_DATA -> {
                    // Picks the status layout by device type, then renders the manager's current
                    // snapshot. updateUi ignores a null snapshot, so the layout keeps its earlier
                    // values.
                    if (isSolrovo) requireView().findViewById<View>(R.id.layoutSolrovoStatus).visibility =
                        View.VISIBLE
                    else requireView().findViewById<View>(R.id.layoutEnchargeRealTimeData).visibility =
                        View.VISIBLE
                    updateUi(XbeeEnsembleDataManager.getInstance().ensembleDeviceData)
                }
                LayoutView.NO_DEVICE -> {
                    requireView().findViewById<View>(R.id.layoutNoDevice).visibility = View.VISIBLE
                    // The instruction text names the device type, and the same text is passed on
                    // to the popup log just below.
                    requireView().findViewById<View>(R.id.layoutNoDevice).findViewById<TextView>(R.id.tvBluetoothInstructionsNoDevice).text =
                        if (isSolrovo) getString(R.string.move_closer_to_solrovo_to_view_real_time_data_from_the_device)
                        else getString(R.string.move_closer_to_encharge_to_view_real_time_data_from_the_device)
                    // Records that the no-device popup was shown, using the error icon, the title
                    // and the instruction text on screen.
                    ActivationLogUtils.logPopupEvent(
                        R.drawable.ic_error_big_o,
                        context,
                        getString(R.string.device_not_detected),
                        requireView().findViewById<View>(R.id.layoutNoDevice)
                            .findViewById<TextView>(R.id.tvBluetoothInstructionsNoDevice).text.toString()
                    )
                }
                LayoutView.LOCATION -> {
                    requireView().findViewById<View>(R.id.layoutLocation).visibility = View.VISIBLE
                }
                LayoutView.BLUETOOTH -> {
                    requireView().findViewById<View>(R.id.layoutBluetooth).visibility = View.VISIBLE
                }
                LayoutView.BLUETOOTH_PERMISSION -> {
                    requireView().findViewById<View>(R.id.layoutBluetoothPermission).visibility = View.VISIBLE
                }
                else -> {
                    //Do nothing
                }
            }
        } catch (e: Exception) {
            Timber.e(e,"Exception while showing Layout")
        }
    }

    /**
     * Does nothing when detached. The loader is a dialog before the first snapshot and a toolbar
     * spinner afterwards. The listener hides the loader first, then branches on the task. Success
     * reads the data from the manager singleton rather than from the data argument.
     */
    private fun fetchInfo() {
        if (context == null) return

        showLoader(true, getString(R.string.communicating_with_device_s, getDeviceTypeString(), ensembleDevice?.serialNumber))

        val mXbeeManager = XbeeEnsembleDataManager.getInstance()

        mXbeeManager.fetchDeviceData(
            nnContext,
            false,
            ensembleDevice?.phase,
            ensembleDevice,
            object :
                XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                override fun onTaskUpdate(
                    task: XBeeTask,
                    data: Any?
                ) {
                    try {
                        showLoader(false)
                        when (task) {
                            // Success shows LIVE_DATA, which renders the new snapshot, then
                            // schedules the next periodic fetch.
                            XBeeTask.ENSEMBLE_DATA_FETCHED -> {
                                Timber.i("Successfully fetched Ensemble Data : ${XbeeEnsembleDataManager.getInstance().ensembleDeviceData.toJson()}")
                                showLayout(LayoutView.LIVE_DATA)
                                refreshHandler()
                            }

                            // Failure shows the retry snackbar and schedules nothing, so periodic
                            // refresh stops until the user retries.
                            XBeeTask.ENSEMBLE_DATA_FETCH_FAILED -> {
                                Timber.i("Failed to fetch Ensemble Data")
                                deviceNotReachableToast()
                            }

                            else -> {
                                // Any other task result is treated as a failure.
                                deviceNotReachableToast()
                            }
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex, "Exception while fetching Device Data")
                    }
                }

            })
    }

    /**
     * The snackbar stays until dismissed. Its Retry action reruns the full permission check and
     * scan, not just the fetch. requireView throws when detached, and callers catch that.
     */
    private fun deviceNotReachableToast() {
        Snackbar.make(
            requireView().findViewById<ConstraintLayout>(R.id.container),
            getString(R.string.move_closer_to_the_to_view_live_data, getDeviceTypeString()),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction(R.string.retry) {
                verifyAndScanDevices()
            }
            .show()
    }

    /**
     * Hides any loader and drops the Bluetooth connection before the base class handles
     * navigation.
     */
    override fun onBackPressed(): Boolean {
        showLoader(false)
        val mXbeeManager = XbeeEnsembleDataManager.getInstance()
        mXbeeManager.disconnectBle()
        return super.onBackPressed()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    /**
     * Kept so manager calls have a non-null context even where the nullable context property would
     * need checks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
    }

    /**
     * The title depends on isSolrovo, which onCreateView sets from the device in the arguments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("Host Activity name: ${activity?.javaClass?.simpleName}")
        updateNavigationBar(getString(if (isSolrovo) R.string.solrovo_real_time_data else R.string.encharge_real_time_data))
        // Runs after the title is set because the permission path may call initLiveDiagnostics at
        // once, and that needs the view.
        checkForBluetoothPermissionAndThenProceed()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reads the device stored by newInstance; this also runs when the system recreates the
        // fragment from saved arguments.
        ensembleDevice = arguments?.getParcelable("ENSEMBLE_DEVICE")
        // Solrovo is detected by comparing the device type string with DeviceType.SOLROVO.value. A
        // null device gives false.
        isSolrovo = ensembleDevice?.deviceType == DeviceType.SOLROVO.value
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = FragmentEnsembleLiveDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Sets the title and back icon; the back icon routes through the activity's back handling.
     */
    private fun updateNavigationBar(title: String) {
        requireView().findViewById<EnToolbar>(R.id.tbSolrovoLiveDetails).run {
            this.addHeaderTitles(title)
            this.setNavigationIcon(R.drawable.ic_back)
            this.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateEnchargeUi() {
        // Fills the Encharge layout from the stored snapshot and returns when there is no view.
        // Missing values show the NA string through getDisplayString.
        val layoutEnchargeRealTimeDataView = view?.findViewById<View>(R.id.layoutEnchargeRealTimeData) ?: return
        layoutEnchargeRealTimeDataView.apply {
            this.findViewById<TextView>(R.id.tvEnchargeSN).text =
                getString(R.string.encharge) + " - " + ensembleDevice?.serialNumber
            // The "last updated" time is the phone's clock at render time.
            val lastUpdated = DateUtils.DateFormat.get("dd MMM yyyy, hh:mm a").format(Date())
            this.findViewById<TextView>(R.id.tvEncgargeLastUpdated).text = lastUpdated
            this.findViewById<StateIndicatorView>(R.id.ec_signal_strength).setStrength(2)
            this.findViewById<TextView>(R.id.tvEcDBMSignal).findViewById<TextView>(R.id.tvEcDBMSignal).text = "-"


            // The state of charge is shown as a plain number with a percent sign, for example 87
            // gives "87%".
            this.findViewById<TextView>(R.id.tv_charging_percent).text =
                getDisplayString(ensembleDeviceData?.enchargePollData?.bmuLiveStatistics?.soc?.toPercentageValue())
            // The derived state index is mapped through EcState; an unknown index gives null and
            // shows NA.
            this.findViewById<TextView>(R.id.tvEnchargeState).text =
                getString(R.string.encharge_state,
                    getDisplayString(
                        EcState.getForIndex(ensembleDeviceData?.enchargePollData?.derivedEnchargeState)
                            ?.getDisplayText(context))
                       )
            this.findViewById<TextView>(R.id.tv_bmu_state).text =
                getString(R.string.bmu_state_s, getDisplayString(
                    BmuState.getForIndex(ensembleDeviceData?.enchargePollData?.bmuLiveStatistics?.bmuState)
                        ?.getDisplayText(context))
                        )
            // The BMU error code is mapped through EncBmuState. With no info text, the error line
            // is hidden.
            val bmuError = EncBmuState.getForId(ensembleDeviceData?.enchargePollData?.bmuLiveStatistics?.bmuErrorCode)
            val errorString = bmuError?.getInfoText(context)
            if (errorString != null){
                this.findViewById<TextView>(R.id.tvEnchargeError).text =
                    getString(R.string.encharge_error) + " : " + errorString
                this.findViewById<TextView>(R.id.tvEnchargeError).visibility = View.VISIBLE
                // The dialog gets the info text as both title and message.
                ecError = Pair(errorString, bmuError?.getInfoText(context)!!)
            } else {
                this.findViewById<TextView>(R.id.tvEnchargeError).visibility = View.GONE
            }
            // A missing LED status is passed to getFlashPattern as 100.
            val flashPattern =
                StatusIndicatorConstants.getFlashPattern(context, ensembleDeviceData?.enchargePollData?.ledStatus ?: 100)
            this.findViewById<StatusIndicatorView>(R.id.si_encharge_status).setIndicatorType(flashPattern)
            // The same flash pattern drives the indicator view and its detail text.
            this.findViewById<TextView>(R.id.tv_led_status_idle).text = flashPattern.detail
            this.findViewById<TextView>(R.id.tv_state_of_health).text =
                getString(R.string.state_of_health, getDisplayString(ensembleDeviceData?.enchargePollData?.bmuLiveStatistics?.soh?.toPercentageValue()))

            this.findViewById<TextView>(R.id.tvEcBatteryControllerVersion).text =
                getString(R.string.battery_controller_version, getDisplayString(ensembleDeviceData?.appVersion?.revision))

            this.findViewById<TextView>(R.id.tvEcBootLoaderVersion).text =
                getString(R.string.boot_loader_version, getDisplayString(ensembleDeviceData?.bootLoaderVersion?.revision))

            this.findViewById<TextView>(R.id.tvEcSwiftFirmwareVersion).text =
                getString(R.string.swift_firmware_version, getDisplayString(ensembleDeviceData?.swiftVersion?.revision))

            // Shows the DMIR bytes in lowercase hex, for example bytes 0x0A and 0xFF give "0aff".
            // When the item has no revision, the "invalid" string is shown instead of NA.
            this.findViewById<TextView>(R.id.tvEcDmirVersion).text =
                getString(R.string.dmir_hash, ensembleDeviceData?.dmirVersion?.reference?.toHexString() ?: getString(R.string.invalid) )

            this.findViewById<TextView>(R.id.tvEcZigBeeAppVersion).text =
                getString(R.string.zigbee_app_version, getDisplayString(ensembleDeviceData?.zbAppVersion?.revision))

            this.findViewById<TextView>(R.id.tvEcZigbeeBootloaderVersion).text =
                getString(R.string.zigbee_bootloader_version, getDisplayString(ensembleDeviceData?.zbBootLoaderVersion?.revision))
            this.findViewById<TextView>(R.id.tvEcBmuFirmwareVersion).text =
                getString(R.string.bmu_firmware_version, getDisplayString(ensembleDeviceData?.bmuVersion?.revision))
            // DC frequency is given no value, so it always shows NA.
            this.findViewById<TextView>(R.id.tvEcBmuDcFrequency).text =
                getString(R.string.bmu_dc_frequency, getDisplayString(null))
            // The pack current is divided by 10 before display, for example 123 becomes 12.3 and
            // shows "12.3 Amp".
            this.findViewById<TextView>(R.id.tvEcBmuDcCurrent).text =
                getString(R.string.bmu_dc_current, getDisplayString(ensembleDeviceData?.enchargePollData?.bmuLiveStatistics?.batPackCurr?.toDouble()?.div(10)?.toCurrentValue()))

            // Fixed cells for the four microinverter columns, in the same order as miColumn.
            val columns = arrayOf(
                this.findViewById<View>(R.id.table_column1),
                this.findViewById<View>(R.id.table_column2),
                this.findViewById<View>(R.id.table_column3),
                this.findViewById<View>(R.id.table_column4)
            )

            // Each microinverter's watts go to the column at its index, labelled Micro 1 onwards,
            // for example 250 gives "250.00 W".
            ensembleDeviceData?.enchargePollData?.pcuLiveStatistics?.forEachIndexed { index, pcuLiveStatistics ->
                setColumnValue(columns[index], "Micro ${index + 1}", pcuLiveStatistics.w.toPowerValue())
            }
            // Refreshes the details for the selected column with the new snapshot.
            showPcuData()
        }
    }

    /**
     * These formatters use String.format with the default locale, so the decimal separator follows
     * the phone settings, for example 230.456 V shows "230.46 V". The percentage and current
     * formatters use toString instead.
     */
    private fun Number.toPowerValue(): String = "%.2f W".format(this.toDouble())
    private fun Number.toPercentageValue(): String = "$this%"
    private fun Number.toVoltageValue(): String = "%.2f V".format(this.toFloat())
    private fun Number.toFrequencyValue(): String = "%.2f Hz".format(this.toFloat())
    private fun Number.toCurrentValue(): String = "$this Amp"

    /**
     * Null and empty both fall back to the resource, NA by default or another resource such as
     * "unknown".
     */
    private fun getDisplayString(value: String?, @StringRes default: Int = R.string.na): String {
        return if (value.isNullOrEmpty().not()) value!! else getString(default)
    }

    /**
     * Fills the microinverter details for the miColumn entry. AC and DC currents are rounded to
     * two places with half-even rounding, for example 1.235 gives 1.24 and 1.245 gives 1.24.
     */
    private fun showPcuData() {
        try {
            // A null list gives a null entry and every field shows NA. An index past the end of
            // the list throws, and the catch at the end handles it.
            val stat = ensembleDeviceData?.enchargePollData?.pcuLiveStatistics?.get(miColumn)

            val layoutEnchargeRealTimeDataView =
                view?.findViewById<View>(R.id.layoutEnchargeRealTimeData) ?: return

            // Returns when the details layout is absent. Its context is used for the state, error
            // and PLC text lookups.
            val layoutMicroinverterDetails =
                layoutEnchargeRealTimeDataView.findViewById<View>(R.id.layout_microinverters_details)
                    ?: return

            // The field lookups below go through requireView, while the presence checks above use
            // the Encharge layout.
            requireView().findViewById<TextView>(R.id.tv_microinverter_sn_number).text =
                getString(R.string.sn_number, getDisplayString(stat?.serialNumber))

            // Operating State
            requireView().findViewById<TextView>(R.id.tv_state).text =
                getString(
                    R.string.microinverter_state, getDisplayString(
                        PcuOperatingState.getForId(
                            stat?.operatingState
                        )?.getDisplayText(layoutMicroinverterDetails.context)
                    )
                )

            // Errors
            val isErrorDetected =
                PcuCounterEvents.processError(
                    layoutMicroinverterDetails.context,
                    stat?.pcuCounterEvents
                ).isNotEmpty()
            // The list kept for the error dialog comes from the same call as the flag above, for
            // the same counter events.
            pcuErrorList = PcuCounterEvents.processError(layoutMicroinverterDetails.context, stat?.pcuCounterEvents).toMutableList()
            Timber.i("PCU counter events: ${stat?.pcuCounterEvents}")
            Timber.i("PCU error list: ${pcuErrorList.toJson()}")
            // The error link shows only when processError found events for this microinverter.
            requireView().findViewById<TextView>(R.id.tv_pcu_error)
                .visibility = if (isErrorDetected) View.VISIBLE else View.GONE

            // Plc communication status
            requireView().findViewById<TextView>(R.id.tv_plc_communication_status).text =
                getString(
                    R.string.plc_communication_status, getDisplayString(
                        PLCDeviceStatus.getForIndex(stat?.plccommstate)
                            ?.getDisplayText(layoutMicroinverterDetails.context)
                    )
                )

            // Reactive power
            requireView().findViewById<TextView>(R.id.tv_reactive_power).text =
                getString(R.string.reactive_power, getDisplayString(stat?.vAr?.toPowerValue()))

            // FW version
            requireView().findViewById<TextView>(R.id.tv_dmir_version).text =
                getString(
                    R.string.fw_version,
                    getDisplayString(ensembleDeviceData?.pcuDmirVersion?.revision)
                )

            //Ac Voltage
            requireView().findViewById<TextView>(R.id.tv_ac_voltage).text =
                getString(R.string.ac_voltage, getDisplayString(stat?.v?.toVoltageValue()))

            //DC Voltage
            requireView().findViewById<TextView>(R.id.tv_dc_voltage).text =
                getString(R.string.dc_voltage, getDisplayString(stat?.dcv?.toVoltageValue()))

            //AC Frequency
            requireView().findViewById<TextView>(R.id.tv_ac_frequency).text =
                getString(R.string.ac_frequency, getDisplayString(stat?.hz?.toFrequencyValue()))

            //DC Frequency
            requireView().findViewById<TextView>(R.id.tv_dc_frequency).text =
                getString(R.string.dc_frequency, getDisplayString(null))

            //AC Current
            requireView().findViewById<TextView>(R.id.tv_ac_current).text =
                getString(R.string.ac_current, getDisplayString(BigDecimal(stat?.a?.toString()).setScale(2, RoundingMode.HALF_EVEN).toCurrentValue()))

            //DC Current
            requireView().findViewById<TextView>(R.id.tv_dc_current).text =
                getString(R.string.dc_current, getDisplayString(BigDecimal(stat?.dca?.toString()).setScale(2, RoundingMode.HALF_EVEN).toCurrentValue()))

        } catch (e: Exception) {
            // Any exception above is only logged, and fields after the failing one keep their
            // earlier text.
            Timber.i("error on adding pcu view ${e.message}")
        }
    }

    /**
     * Sets all four columns to unselected, then marks one as selected. miColumn values 0 to 2 pick
     * their own column; any other value picks the fourth.
     */
    private fun updateMiDetailsView(enchargeView: View) {
        enchargeView.findViewById<View>(R.id.table_column1)
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        enchargeView.findViewById<View>(R.id.table_column2)
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        enchargeView.findViewById<View>(R.id.table_column3)
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        enchargeView.findViewById<View>(R.id.table_column4)
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)

        when (miColumn) {
            0 -> enchargeView.findViewById<View>(R.id.table_column1)
            1 -> enchargeView.findViewById<View>(R.id.table_column2)
            2 -> enchargeView.findViewById<View>(R.id.table_column3)
            else -> enchargeView.findViewById<View>(R.id.table_column4)
        }.setBackgroundResource(R.drawable.selector_mi_column_selected)
    }

    /**
     * Fills the Solrovo layout from the stored snapshot and returns when there is no view. It
     * covers the relay table, which depends on the firmware version, and three telemetry tables of
     * voltage and frequency readings.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSolrovoUi() {
        val layoutSolrovoStatusView = view?.findViewById<View>(R.id.layoutSolrovoStatus) ?: return
        layoutSolrovoStatusView.apply {
            // Solrovo SN
            this.findViewById<TextView>(R.id.tvSolroVo).text =
                getString(R.string.solrovo) + " - " + ensembleDevice?.serialNumber

            // Updated time
            val lastUpdated = DateUtils.DateFormat.get("dd MMM yyyy, hh:mm a").format(Date())
            // The phone's clock at render time, in the same format as the Encharge screen.
            this.findViewById<TextView>(R.id.tvTimeLastUpdated).text = lastUpdated

            // Signal Strength
            this.findViewById<StateIndicatorView>(R.id.epSignalStrength)
                .setStrength(2)
            this.findViewById<TextView>(R.id.tvEpSignal).text = "-"

            //Current state
            this.findViewById<TextView>(R.id.tvEpState).text = String.format(
                getString(R.string.current_state),
                getDisplayString(
                    SolrovoRelayStatus.getForId(ensembleDeviceData?.solrovoPollData?.telemetry?.epCurrentState)
                        ?.getDisplayText(this.context),
                    R.string.unknown
                )
            )

            //Solrovo error
            val epErrorResult = SolrovoErrorFlag.processError(
                this.context,
                ensembleDeviceData?.solrovoPollData?.telemetry?.epErrorFlags
            )
            // The error views are shown only when the description list is non-empty. The title
            // comes from first, and the descriptions are joined with blank lines for the dialog
            // opened from ivSolrovoErrorStatus.
            if (epErrorResult?.second.isNullOrEmpty()) {
                this.findViewById<ImageView>(R.id.ivSolrovoErrorStatus).visibility = View.GONE
                this.findViewById<TextView>(R.id.tvSolrovoErrorStatus).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.tvSolrovoErrorStatus).text =
                    epErrorResult?.first
                this.findViewById<ImageView>(R.id.ivSolrovoErrorStatus).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tvSolrovoErrorStatus).visibility = View.VISIBLE
                // Each description is followed by a blank line, in the same format as the
                // microinverter error dialog.
                var epErrorDescriptions = ""
                epErrorResult?.second?.forEach { epErrorDescriptions += "$it \n\n" }
                epError = Pair(epErrorResult?.first!!, epErrorDescriptions)
                this.findViewById<ImageView>(R.id.ivSolrovoErrorStatus).isClickable = true
                this.findViewById<ImageView>(R.id.ivSolrovoErrorStatus).isEnabled = true
            }

            //App Version
            this.findViewById<TextView>(R.id.tvEpAppVersion).text = String.format(
                getString(R.string.app_version),
                getDisplayString(ensembleDeviceData?.appVersion?.revision)
            )

            //Bootloader Version
            this.findViewById<TextView>(R.id.tvEpBootLoaderVersion).text = String.format(
                getString(R.string.boot_loader_version),
                getDisplayString(ensembleDeviceData?.bootLoaderVersion?.revision)
            )

            //DMIR Version
            this.findViewById<TextView>(R.id.tvEpDmirVersion).text = String.format(
                getString(R.string.dmir_hash),
                ensembleDeviceData?.dmirVersion?.reference?.toHexString() ?: getString(R.string.invalid)
            )

            //ZigBee App Version
            this.findViewById<TextView>(R.id.tvEpZigBeeAppVersion).text = String.format(
                getString(R.string.zigbee_app_version),
                getDisplayString(ensembleDeviceData?.zbAppVersion?.revision)
            )

            //Zigbee BootLoader Version
            this.findViewById<TextView>(R.id.tvEpZigbeeBootloaderVersion).text = String.format(
                getString(R.string.zigbee_bootloader_version),
                getDisplayString(ensembleDeviceData?.zbBootLoaderVersion?.revision)
            )

            //Grid State
            this.findViewById<TextView>(R.id.tvGridGoodTimer).text = String.format(
                getString(R.string.grid_state),
                ensembleDeviceData?.solrovoPollData?.telemetry?.gridState.let {
                    // A missing grid state gives a null string here, which shows NA.
                    getDisplayString(
                        it?.getString(
                            this.context
                        )
                    )
                }
            )

            // A null relay state is passed to each getStatus call as null.
            val relayStatus: Int? = ensembleDeviceData?.solrovoPollData?.telemetry?.epRelayState
            // The relay bit layout is chosen from the first three characters of the app revision,
            // for example "2.0.14" gives "2.0". Unknown versions, including a revision shorter
            // than three characters, and a missing revision all use the 1.5 layout.
            if (ensembleDeviceData?.appVersion?.revision != null) {
                // For example "1.2.7" becomes "1.2". "1.0" shares the 1.2 table, and the version
                // string passed to showRelayState decides the NFT column title.
                when (ensembleDeviceData?.appVersion?.revision?.take(3)) {
                    "2.0" -> {
                        // The 2.0 table reads NFT_L2 as its fourth value, which goes into the
                        // column that showRelayState titles "NFT L2".
                        showRelayState(
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_MID)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_EC1_L1)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_EC1_L2)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_NFT_L2)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_NFT_N)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_GID_L1)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_GID_L2)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_EC2_L1)),
                            getString(SolrovoRelayStateFlag2Dot0.getStatus(relayStatus, SolrovoRelayStateFlag2Dot0.EP_RLY_STAT_EC2_L2)),
                            "2.0"
                        )
                    }
                    "1.5" -> {
                        // The 1.5 table reads NFT_L1 as its fourth value, and its title becomes
                        // "NFT L1".
                        showRelayState(
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_MID)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC1_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC1_L2)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_NFT_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_NFT_N)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_GID_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_GID_L2)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC2_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC2_L2)),
                            "1.5"
                        )
                    }
                    "1.0", "1.2" -> {
                        // The 1.2 table is used for both 1.0 and 1.2 revisions and, like 2.0,
                        // reads NFT_L2 for the fourth column.
                        showRelayState(
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_MID)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_EC1_L1)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_EC1_L2)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_NFT_L2)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_NFT_N)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_GID_L1)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_GID_L2)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_EC2_L1)),
                            getString(SolrovoRelayStateFlag1Dot2.getStatus(relayStatus, SolrovoRelayStateFlag1Dot2.EP_RLY_STAT_EC2_L2)),
                            "1.2"
                        )
                    }
                    else -> {
                        // Any other three-character prefix uses the 1.5 table and title.
                        showRelayState(
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_MID)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC1_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC1_L2)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_NFT_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_NFT_N)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_GID_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_GID_L2)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC2_L1)),
                            getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC2_L2)),
                            "1.5"
                        )
                    }
                }
            } else {
                // With no app revision, the relay state is decoded with the 1.5 table.
                showRelayState(
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_MID)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC1_L1)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC1_L2)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_NFT_L1)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_NFT_N)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_GID_L1)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_GID_L2)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC2_L1)),
                    getString(SolrovoRelayStateFlag1Dot5.getStatus(relayStatus, SolrovoRelayStateFlag1Dot5.EP_RLY_STAT_EC2_L2)),
                    "1.5"
                )
            }

            // table2 gets the comacl1V, comAcL2V and comAcFreq values, table3 the grid values and
            // table4 the gen values. Each missing value shows NA.
            val telemetry = ensembleDeviceData?.solrovoPollData?.telemetry

            setColumnValue(
                this.findViewById<View>(R.id.table2Column1),
                getString(R.string.voltage_l1),
                getDisplayString(telemetry?.comacl1V?.toVoltageValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table2Column2),
                getString(R.string.voltage_l2),
                getDisplayString(telemetry?.comAcL2V?.toVoltageValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table2Column3),
                getString(R.string.frequency),
                getDisplayString(telemetry?.comAcFreq?.toFrequencyValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table3Column1),
                getString(R.string.voltage_l1),
                getDisplayString(telemetry?.gridACL1V?.toVoltageValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table3Column2),
                getString(R.string.voltage_l2),
                getDisplayString(telemetry?.gridACL2V?.toVoltageValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table3Column3),
                getString(R.string.frequency),
                getDisplayString(telemetry?.gridACFreq?.toFrequencyValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table4Column1),
                getString(R.string.voltage_l1),
                getDisplayString(telemetry?.genACL1V?.toVoltageValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table4Column2),
                getString(R.string.voltage_l2),
                getDisplayString(telemetry?.genACL2V?.toVoltageValue())
            )

            setColumnValue(
                this.findViewById<View>(R.id.table4Column3),
                getString(R.string.frequency),
                getDisplayString(telemetry?.genACFreq?.toFrequencyValue())
            )
        }
    }

    /**
     * Writes nine relay cells, titled from string resources, in the order they are passed. The
     * fourth cell's title is then overwritten by version: "1.5" gives "NFT L1", and any other
     * version gives "NFT L2".
     */
    private fun showRelayState(
        midValue: String,
        ec1L1Value: String,
        ec1L2Value: String,
        nftL1L2Value: String,
        nftnValue: String,
        gidL1Value: String,
        gidL2Value: String,
        ec2L1Value: String,
        ec2L2Value: String,
        version: String
    ) {
        // requireView throws when detached. Callers reach this through updateUi inside
        // showLayout's try.
        requireView().apply {
            this.findViewById<View>(R.id.table1Column1).apply {
                setColumnValue(this, getString(R.string.mid), midValue)
            }
            this.findViewById<View>(R.id.table1Column2).apply {
                setColumnValue(this, getString(R.string.ec1_l1), ec1L1Value)
            }
            this.findViewById<View>(R.id.table1Column3).apply {
                setColumnValue(this, getString(R.string.ec1_l2), ec1L2Value)
            }
            this.findViewById<View>(R.id.table1Column4).apply {
                setColumnValue(this, getString(R.string.nft_l1), nftL1L2Value)
            }
            this.findViewById<View>(R.id.table1Column5).apply {
                setColumnValue(this, getString(R.string.nft_n), nftnValue)
            }
            this.findViewById<View>(R.id.table_gid_ec2_column_1).apply {
                setColumnValue(this, getString(R.string.gid_l1), gidL1Value)
            }
            this.findViewById<View>(R.id.table_gid_ec2_column_2).apply {
                setColumnValue(this, getString(R.string.gid_l2), gidL2Value)
            }
            this.findViewById<View>(R.id.table_gid_ec2_column_3).apply {
                setColumnValue(this, getString(R.string.ec2_l1), ec2L1Value)
            }
            this.findViewById<View>(R.id.table_gid_ec2_column_4).apply {
                setColumnValue(this, getString(R.string.ec2_l2), ec2L2Value)
            }
            // This runs last so it replaces the nft_l1 resource title set above.
            this.findViewById<View>(R.id.table1Column4).findViewById<TextView>(R.id.tv_title).text =
                when (version) {
                    "1.5" -> {
                        "NFT L1"
                    }
                    else -> {
                        "NFT L2"
                    }
                }
        }
    }

    /**
     * A null snapshot is ignored and the previous one kept. Otherwise it is stored first, because
     * both UI builders read the field, not the argument.
     */
    private fun updateUi(ensembleDeviceData: EnsembleDeviceData?) {
        ensembleDeviceData ?: return
        this.ensembleDeviceData = ensembleDeviceData
        if (isSolrovo)
            updateSolrovoUi()
        else
            updateEnchargeUi()
    }

    /**
     * Does nothing when detached. Before any snapshot exists, all state layouts are hidden while
     * permissions are checked. The manager returns a flag and an array of statuses; a true flag
     * takes the scan path, and a false flag handles each status.
     */
    private fun verifyAndScanDevices() {
        if (context == null) return
        if (ensembleDeviceData == null)
            showLayout(LayoutView.NONE)

        val (pendingPermissions, permissionArray) = XbeeEnsembleDataManager.getInstance()
            .isNecessaryPermissionsGranted(nnContext)

        if (pendingPermissions) {
            whenPermissionGranted(nnContext)
        } else {
            whenPermissionDenied(permissionArray, nnContext)
        }

    }

    /**
     * Hides the permission banner and shows the detecting loader, then scans with a SECONDS_30
     * timeout argument. On SCAN_COMPLETE it fetches. On any other result, it shows the no-device
     * screen if no snapshot was ever rendered, and the retry snackbar otherwise.
     */
    private fun whenPermissionGranted(ctx: Context) {
        Timber.i("All Permissions granted. Proceed to scan")
        binding.layoutBluetoothPermission.root.gone()
        showLoader(
            true,
            getString(R.string.detecting_device_s_s, getDeviceTypeString(), ensembleDevice?.serialNumber)
        )
        XbeeEnsembleDataManager.getInstance().scanForDevices(
            ctx,
            false,
            ensembleDevice,
            Constants.TimeConstants.SECONDS_30,
            object :
                XbeeEnsembleDataManager.XBeeTaskUpdateListener {
                override fun onTaskUpdate(
                    task: XBeeTask,
                    data: Any?
                ) {
                    try {
                        Timber.i(
                            "Scan complete with ensemeble device data as ${
                                XbeeEnsembleDataManager.getInstance().ensembleDeviceData.toJson()
                            }"
                        )
                        showLoader(false)
                        if (task == XBeeTask.SCAN_COMPLETE) {
                            // If no snapshot has been rendered when fetchInfo returns, all state
                            // layouts are hidden.
                            fetchInfo()
                            if (ensembleDeviceData == null)
                                showLayout(LayoutView.NONE)
                        } else {
                            // Without earlier data, a failed scan shows the no-device screen. With
                            // earlier data, the old values stay visible and the snackbar offers a
                            // retry.
                            if (ensembleDeviceData == null)
                                showLayout(LayoutView.NO_DEVICE)
                            else
                                deviceNotReachableToast()
                        }

                    } catch (ex: Exception) {
                        Timber.e(ex, "Exception while getting scanned devices")
                    }
                }

            })
    }

    /**
     * Statuses are handled in order, and each showLayout hides the others, so the last status
     * shown wins. For example, BLUETOOTH_DISABLED followed by LOCATION_DISABLED ends on the
     * location screen. The permission banner is not hidden by showLayout, so it can stay visible
     * alongside another screen.
     */
    private fun whenPermissionDenied(permissionArray: Array<PermissionStatus>, ctx: Context) {
        Timber.i("Permissions denied")
        permissionArray.forEach {
            when (it) {
                PermissionStatus.BLUETOOTH_DISABLED -> {
                    Timber.i("Bluetooth disabled")
                    // On S and later, without the Bluetooth runtime permission, return@forEach
                    // skips this status, and no enable prompt is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        context?.let {
                            if (isBluetoothPermissionGranted(it).not()) return@forEach
                        }
                    }

                    showLayout(LayoutView.BLUETOOTH)
                    val enableBT = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    // Request code 101 must match the check in onActivityResult, which rescans
                    // after the user enables Bluetooth.
                    startActivityForResult(enableBT, 101)
                }
                PermissionStatus.BLUETOOTH_PERMISSION_DENIED -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Timber.i("Bluetooth permission denied")

                        // The system prompt and the banner are both shown. The banner's refresh
                        // button reruns verifyAndScanDevices.
                        PermissionUtility.requestBluetoothPermission(activity)
                        showLayout(LayoutView.BLUETOOTH_PERMISSION)
                    }
                }
                PermissionStatus.BLUETOOTH_NOT_SUPPORTED -> {
                    Timber.i("BLE not supported")

                    // The same permission gate as for a disabled adapter: on S and later, the
                    // unsupported message is skipped until the permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        context?.let {
                            if (isBluetoothPermissionGranted(it).not()) return@forEach
                        }
                    }
                    Utility.showToast(
                        ctx,
                        getString(R.string.bluetooth_not_supported),
                        Toast.LENGTH_LONG
                    )
                    showLayout(LayoutView.BLUETOOTH)
                }
                PermissionStatus.LOCATION_PERMISSION_DENIED -> {
                    Timber.i("Location permission denied")
                    // The fragment's requestPermissions sends the result to this fragment's
                    // onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE
                    )
                    showLayout(LayoutView.LOCATION)
                }
                PermissionStatus.LOCATION_DISABLED -> {
                    Timber.i("Location disabled")
                    // Location services are off, which a permission prompt cannot change, so the
                    // message and the location screen are shown instead.
                    Utility.showToast(
                        ctx,
                        getString(R.string.location_disabled),
                        Toast.LENGTH_LONG
                    )
                    showLayout(LayoutView.LOCATION)
                }
                else -> {
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A rescan follows only when the enable-Bluetooth request returns RESULT_OK; a refusal
        // leaves the Bluetooth screen showing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Timber.i("Bluetooth access granted")
            verifyAndScanDevices()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. An empty result array, which the platform
        // returns when the request is interrupted, does not rescan.
        if (requestCode == PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.i("Location permission granted")
            Timber.i("#permission: Permission assigned as granted for camera")
            verifyAndScanDevices()
        }

    }

    /**
     * Removing the pending runnable and dropping the handler stops further scheduled fetches after
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            handler?.removeCallbacks(fetchInfoRunnable)
        } catch (ex: Exception) {
            Timber.e(ex,"Exception while removing fetchInfoRunnable")
        } finally {
            this.handler = null
        }
    }

    /**
     * Showing uses a blocking dialog before the first snapshot and the toolbar spinner afterwards.
     * Hiding clears both, whichever was shown. Exceptions, such as requireView on a detached
     * fragment, are only logged.
     */
    private fun showLoader(isShow: Boolean, message: String = "") {
        try {
            if (isShow) {
                if (ensembleDeviceData == null)
                    DialogUtils.showDialog(activity, true, message)
                else
                    requireView().findViewById<EnToolbar>(R.id.tbSolrovoLiveDetails)
                        .showSecondaryLoader(true, true)
            } else {
                requireView().findViewById<EnToolbar>(R.id.tbSolrovoLiveDetails)
                    .showSecondaryLoader(false, true)
                DialogUtils.showDialog(activity, false)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception while showing loader")
        }
    }

    /**
     * Picks the device label by type. Every type other than Solrovo is labelled Encharge.
     */
    private fun getDeviceTypeString(): String {
        return getString(if (ensembleDevice?.deviceType == DeviceType.SOLROVO.value) R.string.solrovo else R.string.encharge)
    }

}
