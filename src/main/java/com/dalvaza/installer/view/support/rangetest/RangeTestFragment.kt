/*
 * Runs the range-test screen. The user picks devices from the available list into the connected
 * list, configures them, runs a device discovery and then runs a range test on the links between
 * them. Both device lists come from LiveData in the activity-scoped view model, and the observers
 * copy them into the lists the adapters hold. Scanning, discovery and the range test go through
 * the RangeTestManager singleton, using private extension functions that collect its flows in the
 * view's lifecycle scope. The order is fixed: the requested device list must be loaded before a
 * scan can start, and a discovery must finish before the range test. The retry counters, stop
 * flags and last response list are fragment state shared across those callbacks.
 */
package com.dalvaza.installer.view.support.rangetest

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.model.data.RangeTestResponsePair
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.PermissionStatus
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomRangeTestSheet
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.RangeTestResult
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.ConfigurationTaskListener
import com.dalvaza.installer.view.support.ScanResultRunnable
import com.github.ybq.android.spinkit.SpinKitView
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.dalvaza.installer.view.base.NetworkCallbackState
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Implements the adapter's click listener, so taps in both lists come back here with the list's
 * connection kind and the row position.
 */
class RangeTestFragment : BaseFragment(), RangeTestDeviceAdapter.RangeTestDeviceClickListener {

    /**
     * Obtained with the activity as the store owner, so its state outlives this fragment's view.
     */
    lateinit var viewModel: RangeTestViewModel

    /**
     * Built in onViewCreated over the connectedDevices instance itself, so it shows whatever that
     * list holds at the time.
     */
    lateinit var connectedDevicesAdapter: RangeTestDeviceAdapter
    private lateinit var availableDevicesAdapter: RangeTestDeviceAdapter
    /**
     * Refilled in place by the connectedBleDevices observer and never replaced, because the
     * adapter keeps a reference to this same list.
     */
    var connectedDevices: ArrayList<RangeTestDevice> = arrayListOf()
    private var availableDevices: ArrayList<RangeTestDevice> = arrayListOf()

    /**
     * Emptied each time scanLeDevice(true) starts a scan.
     */
    val scannedDevices = hashSetOf<RangeTestDevice>()
    /**
     * Copy of the last isConfigured value applied by its observer. It decides what the start
     * button does and whether the toolbar refresh option shows.
     */
    private var isConfigured = false
    private var isEnvoy = false

    /**
     * Counts discovery passes. startDiscover increments it on every pass, including retries, and
     * handleRetryDiscovery sets it back to 0 once it has reached 3.
     */
    private var retryDiscoveryCount = 0
    /**
     * Counts range-test attempts. An empty result is retried while this is below 3, so there are
     * at most three attempts before it is reset.
     */
    private var retryRangeTestCount = 0
    /**
     * Set by the dialog's stop button. When it is set, the discovery callback drops its result and
     * a pending retry does not run.
     */
    private var isDiscoveryStopped = false
    /**
     * Set when the user stops configuration. While it is true, the isConfigured observer ignores
     * new values.
     */
    var isConfigurationStopped = false
    /**
     * Set by the stop button during a range test. The result callback then does nothing, not even
     * hide the dialog.
     */
    private var isRangeTestStopped = false
    private var isScanning = false
    /**
     * System picked in the result dialog's bottom sheet. It is cleared each time a result dialog
     * opens.
     */
    private var assignedSystem: EnSystem? = null
    /**
     * Response pairs of the last finished range test. The link graph, the result message and the
     * save all read this list.
     */
    private var rangeTestResponse: ArrayList<RangeTestResponsePair> = arrayListOf()
    /**
     * Taken when a range-test result arrives, and saved together with it.
     */
    private var rangeTestResultDate = Date()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_range_test, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity-scoped, so other fragments of the same activity get this same instance.
        viewModel = ViewModelProvider(requireActivity()).get(RangeTestViewModel::class.java)

        updateNavigationBar()

        // Asks the repository for the requested devices through the database helper. Nothing is
        // requested when the helper is null.
        DatabaseHelper.getInstance(requireActivity())?.let {
            viewModel.repo.getRequestedDevice(it)
        }

        requireView().findViewById<View>(R.id.llTurnOnBleContainer)
            .findViewById<ConstraintLayout>(R.id.btRefresh).setOnClickListener {
                verifyAndScanDevices()
            }

        requireView().findViewById<View>(R.id.llTurnOnLocationContainer)
            .findViewById<AppCompatButton>(R.id.bAllowLocationAccess).setOnClickListener {
                verifyAndScanDevices()
            }

        // The button does one of three things. If the devices are configured, it starts discovery.
        // If no device is connected yet, it scans. Otherwise it configures the connected devices.
        requireView().findViewById<AppCompatButton>(R.id.btStartRangeTest).isEnabled = true
        requireView().findViewById<AppCompatButton>(R.id.btStartRangeTest).setOnClickListener {
            if (isConfigured) {
                startDiscover()
            } else if (connectedDevices.isEmpty()) {
                verifyAndScanDevices()
            } else {
                startConfiguration()
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.btAddNewDevice).setOnClickListener {
            verifyAndScanDevices()
        }

        // The adapter is built over connectedDevices itself rather than a copy, so the observer's
        // in-place refill plus notifyDataSetChanged is enough to update it.
        with(requireView().findViewById<RecyclerView>(R.id.rvConnectedDevices)) {
            layoutManager = LinearLayoutManager(requireActivity())
            connectedDevicesAdapter = RangeTestDeviceAdapter(connectedDevices as ArrayList<RangeTestDevice?>, this@RangeTestFragment, RangeTestDeviceConnection.CONNECTED)
            adapter = connectedDevicesAdapter
        }

        // The placeholder state at first build. The connectedBleDevices observer keeps it up to
        // date after that.
        if (connectedDevices.size > 0){
            requireView().findViewById<AppCompatTextView>(R.id.tvNoConnectedDevices).visibility = View.GONE
        }else
            requireView().findViewById<AppCompatTextView>(R.id.tvNoConnectedDevices).visibility = View.VISIBLE

        with(requireView().findViewById<RecyclerView>(R.id.rvAvailableDevices)) {
            layoutManager = LinearLayoutManager(requireActivity())
            availableDevicesAdapter = RangeTestDeviceAdapter(availableDevices as ArrayList<RangeTestDevice?>, this@RangeTestFragment, RangeTestDeviceConnection.AVAILABLE)
            adapter = availableDevicesAdapter
        }
        // The placeholder for available devices is always hidden; an empty available list just
        // shows no rows.
        requireView().findViewById<AppCompatTextView>(R.id.tvNoAvailableDevices).visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(RangeTestFragment::class.java.simpleName, "Range Test Screen loaded")
        // The manager is a singleton that outlives this screen. Its lists are cleared here so that
        // devices from an earlier session do not show up in this one.
        // (init clears them, and the requested list only once a scan has set it.)
        RangeTestManager.instance.init()
        // Each emission replaces the local contents. A null emission leaves the list empty.
        viewModel.connectedBleDevices.observe(viewLifecycleOwner, Observer {
            connectedDevices.clear()
            it?.let { devices -> connectedDevices.addAll(devices) }
            connectedDevicesAdapter.notifyDataSetChanged()
            requireView().findViewById<AppCompatTextView>(R.id.tvNoConnectedDevices).visibility =
                if (connectedDevices.size > 0) View.GONE else View.VISIBLE
        })
        viewModel.availableBleDevices.observe(viewLifecycleOwner, Observer {
            availableDevices.clear()
            it?.let { devices -> availableDevices.addAll(devices) }
            availableDevicesAdapter.notifyDataSetChanged()
        })
        // Every new requested list re-runs the permission check. When permissions are granted,
        // that check shows a loading dialog and starts a scan.
        viewModel.requestedBleDevices.observe(viewLifecycleOwner, Observer {
            checkBlueToothPermissions()
        })

        // A rename changes the item objects in place, so both adapters only need to redraw.
        viewModel.renamed.observe(viewLifecycleOwner, Observer {
            connectedDevicesAdapter.notifyDataSetChanged()
            availableDevicesAdapter.notifyDataSetChanged()
        })

        // Switches the screen between its two modes. Unconfigured shows the connected-devices
        // title, the Configure button, the available list and the add button. Configured shows the
        // configured-devices title and the range-test button, and hides device settings in the
        // list.
        viewModel.isConfigured.observe(viewLifecycleOwner, Observer {
            if (!isConfigurationStopped) {
                requireView().findViewById<AppCompatTextView>(R.id.tvConnectedDevices).text = if (it) {
                    getString(R.string.configured_devices)
                } else {
                    getString(R.string.connected_devices)
                }
                requireView().findViewById<AppCompatButton>(R.id.btStartRangeTest).text = if (it) {
                    getString(R.string.start_range_test)
                } else {
                    getString(R.string.configure)
                }

                requireView().findViewById<AppCompatTextView>(R.id.tvCommsInstruction).text = if (it) {
                    getString(R.string.range_test_instruction)
                } else {
                    getString(R.string.configure_instruction)
                }

                requireView().findViewById<ConstraintLayout>(R.id.llAvailableDevicesContainer).visibility = if (it) View.GONE else View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btAddNewDevice).visibility = if (it) View.GONE else View.VISIBLE
                if (it) {
                    requireView().findViewById<RecyclerView>(R.id.rvConnectedDevices)?.adapter.let {
                        (it as? RangeTestDeviceAdapter)?.shouldShowSettings = false
                    }
                    requireView().findViewById<RecyclerView>(R.id.rvConnectedDevices)?.adapter.let {
                        (it as? RangeTestDeviceAdapter)?.notifyDataSetChanged()
                    }
                }
                // Stored after the UI changes so that updateNavigationBar hides the refresh option
                // once the devices are configured.
                isConfigured = it
                updateNavigationBar()
            }
        })

        // The configuration's outcome (complete or failed) comes from the view model's collector.
        viewModel.rangeTestTask.observe(viewLifecycleOwner) { task -> task?.let { ConfigurationTaskListener(this).onTaskUpdate(it, null) } }

        // Only a true value shows the dialog. It cannot be cancelled, and its OK button leaves the
        // screen through the activity's back handling.
        viewModel.isRangeTestSavedLocally.observe(viewLifecycleOwner, Observer {
            if (it) {
                val errorDialogFragment = ErrorDialogFragment().apply {
                    mDescription = this@RangeTestFragment.getString(R.string.range_test_saved_locally)
                    mErrorIcon = R.drawable.ic_success_icon_green
                    mPositiveButton = this@RangeTestFragment.getString(R.string.okay)
                    positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                        this@RangeTestFragment.requireActivity().onBackPressed()
                    }
                }
                (activity)?.supportFragmentManager.let {
                    try {
                        if (!errorDialogFragment.isAdded) {
                            it?.also { errorDialogFragment.isCancelable = false }?.let { it1 ->
                                errorDialogFragment.show(
                                    it1,
                                    ""
                                )
                            }
                            // Runs the show transaction at once. Any exception while showing is
                            // logged instead of thrown.
                            it?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                }
            }
        })

        // A null value is ignored. The "start over" answer clears the local-save flag and the
        // configured flag, resets the view model and empties the available list, which returns the
        // screen to its unconfigured mode.
        viewModel.isRangeTestSaved.observe(viewLifecycleOwner, Observer { isSaved ->
            if(isSaved != null) {
                Utility.showDialogRangeTest(this, isSaved, getString(R.string.range_test_save_error), R.drawable.ic_success_icon_green,
                    getString(R.string.start_over), true, Utility.IDialogInteractionListener { positive ->
                        if (positive) {
                            viewModel.isRangeTestSavedLocally.postValue(false)
                            viewModel.isConfigured.postValue(false)
                            viewModel.reset()
                            viewModel.removeDeviceList(RangeTestDeviceConnection.AVAILABLE)
                            viewModel.availableBleDevices.postValue(arrayListOf())
                        }})
            }
        })
        // Each load of the screen begins with the repository's configured flag set to false.
        viewModel.repo.isConfigured.postValue(false)
    }

    /**
     * Leaving the screen resets the view model, and true is returned to the caller.
     */
    override fun onBackPressed(): Boolean {
        viewModel.reset()
        return true
    }

    /**
     * Called when the view is created and on every configured-state change. The refresh option
     * rescans, and it is shown only while the devices are not configured.
     */
    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbRangeTest).apply {
            addHeaderTitles(getString(R.string.range_test))
            this.setNavigationIcon(R.drawable.ic_back)
            this.setNavigationOnClickListener { requireActivity().onBackPressed() }
            this.setOption_2(R.drawable.ic_refresh, View.OnClickListener { verifyAndScanDevices() })
            this.setOption_2_Visibility(!isConfigured)
        }
    }

    override fun onConnectivityChange(isAvailable: Boolean, tag: NetworkCallbackState) { }


    /**
     * Only request code 100 with a granted first result is handled here. It shows the Bluetooth
     * container and then re-runs the full permission check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100 && !grantResults.isEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
            requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.VISIBLE
            checkBlueToothPermissions()
        }
    }

    /**
     * The manager returns whether everything is granted, together with the statuses that are
     * missing. If all are granted, the main container shows and a scan starts under a loading
     * dialog. Otherwise each status switches to the container that explains it.
     */
    private fun checkBlueToothPermissions() {
        val (permissionsGranted, permissions) = RangeTestManager.instance.isNecessaryPermissionsGranted(requireActivity())
        if (permissionsGranted) {
            requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.GONE
            requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.VISIBLE
            Utility.showProgressDialog(requireActivity(), getString(R.string.loading))
            verifyAndScanDevices()
        } else {
            permissions.forEach { permission ->
                when (permission) {
                    // A disabled location service shows the Bluetooth container, the same one used
                    // for disabled Bluetooth, plus a toast.
                    PermissionStatus.LOCATION_DISABLED -> {
                        requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.GONE
                        requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
                        requireActivity()?.let {
                            Utility.showToast(it, "Location disabled!")
                        }
                    }
                    PermissionStatus.LOCATION_PERMISSION_DENIED -> {
                        requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
                    }
                    PermissionStatus.BLUETOOTH_DISABLED -> {
                        requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.GONE
                        requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
                    }
                    PermissionStatus.BLUETOOTH_NOT_SUPPORTED -> {
                        requireActivity()?.let {
                            Utility.showToast(it, "Bluetooth not supported!")
                        }
                    }
                    else -> {
                    }
                }
                // Runs once for each missing status, so a loading dialog never stays up when
                // something is still missing.
                Utility.dismissProgressDialog(requireActivity())
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the enable-Bluetooth request is handled here. If the user declines, the screen
        // stays as it is until the next tap.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.i("Bluetooth Enabled")
                verifyAndScanDevices()
            }
        }
    }

    private fun verifyAndScanDevices() {
        // This guards against starting a second scan while one is running. The flag is cleared
        // only in scanLeDevice(false), which runs when the scan callback finishes or when the
        // requested device list has not been loaded yet.
        if (isScanning)
            return
        // Same status handling as checkBlueToothPermissions, with one difference: for disabled
        // Bluetooth it launches the system enable request, whose answer comes back in
        // onActivityResult.
        val (permissionsGranted, permissions) = RangeTestManager.instance.isNecessaryPermissionsGranted(requireActivity())
        if (!permissionsGranted) {
            requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
            Utility.dismissProgressDialog(requireActivity())
            permissions.forEach { permission ->
                when (permission) {
                    PermissionStatus.LOCATION_DISABLED -> {
                        requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.GONE
                        requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
                        requireActivity()?.let {
                            Utility.showToast(it, "Location disabled!")
                        }
                    }
                    PermissionStatus.LOCATION_PERMISSION_DENIED -> {
                        requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.GONE
                    }
                    PermissionStatus.BLUETOOTH_DISABLED -> {
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT)
                    }
                    PermissionStatus.BLUETOOTH_NOT_SUPPORTED -> {
                        requireActivity()?.let {
                            Utility.showToast(it, "Bluetooth not supported!")
                        }
                    }
                    else -> {
                    }
                }
                Utility.dismissProgressDialog(requireActivity())
            }
        } else {
            // Everything is granted, so the main container shows and the scanning state is set
            // before the requested list is checked.
            Utility.showProgressDialog(requireActivity(),getString(R.string.loading))
            requireView().findViewById<View>(R.id.llTurnOnLocationContainer).visibility = View.GONE
            requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.VISIBLE
            scanLeDevice(true)
            // A scan starts only when the requested device list has already been loaded. If it is
            // still null, the spinner and the isScanning flag are reset, and the list observer
            // starts the scan once the list arrives.
            viewModel.requestedBleDevices.value?.let { devices ->
                val rangeTestManager = RangeTestManager.instance
                // The scan extension below passes requestedDevices to the manager, so this list
                // must be set before the scan is called.
                rangeTestManager.requestedDevices = devices
                val activity = requireActivity()

                // The scan result arrives off the main thread, so the UI is reset on the UI thread
                rangeTestManager.scanDevices(activity, 5 * 1000L) {
                    this@RangeTestFragment.activity?.runOnUiThread { scanLeDevice(false) }
                }
            } ?: scanLeDevice(false)
        }
    }

    /**
     * true shows the spinner in the refresh button and sets isScanning. false hides the spinner
     * and the progress dialog, shows the main container and clears isScanning, whether or not the
     * scan found anything.
     */
    fun scanLeDevice(enable: Boolean) {
        if (enable) {
            scannedDevices.clear()
            requireView().findViewById<View>(R.id.llTurnOnBleContainer)
                .findViewById<ConstraintLayout>(R.id.btRefresh).findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.llTurnOnBleContainer)
                .findViewById<ConstraintLayout>(R.id.btRefresh).findViewById<AppCompatImageView>(R.id.ivRefresh).visibility = View.GONE
            isScanning = true
        } else {
            Utility.dismissProgressDialog(requireActivity())
            requireView().findViewById<View>(R.id.llTurnOnBleContainer)
                .findViewById<ConstraintLayout>(R.id.btRefresh).findViewById<SpinKitView>(R.id.progressIndicator).visibility = View.GONE
            requireView().findViewById<View>(R.id.llTurnOnBleContainer)
                .findViewById<ConstraintLayout>(R.id.btRefresh).findViewById<AppCompatImageView>(R.id.ivRefresh).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.llTurnOnBleContainer).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer).visibility = View.VISIBLE
            isScanning = false
        }
    }

    /** Configures the connected devices through the view model: the coordinator and the others join one network. */
    private fun startConfiguration() {
        // Cleared so that the isConfigured observer applies the result of this new configuration.
        isConfigurationStopped = false
        viewModel.updateRangeTestStoppedProcess(false)
        // The loading dialog's stop button marks the configuration as stopped, both here and in
        // the view model.
        Utility.showDialogRangeTest(this, true, getString(R.string.loading), null,
            getString(R.string.stop_and_exit), true, Utility.IDialogInteractionListener {
                isConfigurationStopped = true
                viewModel.updateRangeTestStoppedProcess(true)
            })
        // Passes a copy, so observer refills of connectedDevices during configuration do not
        // change the list being configured.
        viewModel.configureDevices(ArrayList(connectedDevices))
    }

    /**
     * Each pass increments the counter before anything else, so the first pass leaves it at 1.
     */
    private fun startDiscover() {
        retryDiscoveryCount++
        isDiscoveryStopped = false
        Timber.i("Start Discover")
        Utility.showDialogRangeTest(this, true, getString(R.string.range_test_discovery_in_progress), null,
            getString(R.string.stop_and_exit), true, Utility.IDialogInteractionListener {
                isDiscoveryStopped = true
                RangeTestManager.instance.stopScan()
            })
        val discoveryDevices = ArrayList<RangeTestDevice>()
        // Devices without a name or a MAC address are left out of the discovery.
        connectedDevices.forEach { device ->
            if (device?.deviceName != null && device.macAddress != null) {
                Timber.i("Added to discovery list: %s - %s", device.deviceName, device.macAddress)
                discoveryDevices.add(device)
            }
        }
        var discoveredCount = 0
        // The callback passes only the number of discovered devices on, on the UI thread, and only
        // if the user has not stopped the discovery.
        RangeTestManager.instance.startDiscover(discoveryDevices, requireActivity()) { discoveredDevices ->
            discoveredCount = discoveredDevices.size
            activity?.runOnUiThread {
                if (!isDiscoveryStopped) {
                    handleRetryDiscovery(discoveredCount)
                }
            }
        }
    }

    /**
     * Passes 1 and 2 always schedule another pass, even when devices were found; only the third
     * pass decides. For example, if pass 3 finds 2 devices, the range test starts one second
     * later. If pass 3 finds 0, a failure alert is shown.
     */
    private fun handleRetryDiscovery(discoveredDeviceCount: Int) {
        if (retryDiscoveryCount < 3) {
            Looper.myLooper()?.let {
                // The retry waits Constants.TimeConstants.SECONDS_60. It is dropped if the user
                // stopped discovery or the view is gone by then.
                Handler(it).postDelayed({ if (!isDiscoveryStopped && view != null) startDiscover() }, Constants.TimeConstants.SECONDS_60)
            }
        } else if (discoveredDeviceCount == 0) {
            retryDiscoveryCount = 0
            Utility.showDialogRangeTest(this, false)
            AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.failed_to_discover_devices))
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .show()
        } else {
            retryDiscoveryCount = 0
            Looper.myLooper()?.let {
                // Waits Constants.TimeConstants.SECONDS_1 and then runs the range test on the main
                // looper, since this method is reached through runOnUiThread.
                Handler(it).postDelayed({ startRangeTest(discoveredDeviceCount) }, Constants.TimeConstants.SECONDS_1)
            }
        }
    }

    /**
     * An empty result is retried at once, without delay. Attempt 1 gives count 1, which is below
     * 3, so it retries. Attempt 2 gives 2 and retries. Attempt 3 gives 3, so the failure result is
     * shown.
     */
    private fun startRangeTest(discoveredDeviceCount: Int) {
        retryRangeTestCount++
        isRangeTestStopped = false
        // The same filter as discovery: only devices with a name and a MAC address are tested.
        val rangeTestDevices = ArrayList<RangeTestDevice>()
        connectedDevices.forEach { device ->
            if (device?.deviceName != null && device.macAddress != null) {
                Timber.i("Added to range test devices list: %s - %s", device.deviceName, device.macAddress)
                rangeTestDevices.add(device)
            }
        }
        // Shown again on every retry. Its stop button drops any result that arrives later.
        Utility.showDialogRangeTest(this, true, getString(R.string.range_test_in_progress), null,
            getString(R.string.stop_and_exit), true, Utility.IDialogInteractionListener {
                isRangeTestStopped = true
                RangeTestManager.instance.stopScan()
            })
        RangeTestManager.instance.startRangeTest(rangeTestDevices, requireActivity()) { responses ->
            activity?.runOnUiThread {
                if (!isRangeTestStopped) {
                    Utility.showDialogRangeTest(this, false)
                    if (responses.isEmpty() && retryRangeTestCount < 3) {
                        startRangeTest(discoveredDeviceCount)
                    } else {
                        retryRangeTestCount = 0
                        // Stored before the dialog is built, because the link graph and the
                        // message both read rangeTestResponse.
                        rangeTestResponse = ArrayList(responses)
                        rangeTestResultDate = Date()
                        showRangeTestResultDialog(responses.isNotEmpty(), rangeTestDevices)
                    }
                }
            }
        }
    }

    /**
     * Opens with no current item set. The chosen system goes to the given listener.
     */
    private fun showRangeTestBottomSheet(listener: BottomRangeTestSheet.BottomOptionSelectedListener) {
        val bottomSheet = BottomRangeTestSheet(listener)
        bottomSheet.currentItem = null
        bottomSheet.show(childFragmentManager, BottomRangeTestSheet::class.java.simpleName)
    }

    private fun showRangeTestResultDialog(isSuccess: Boolean, devices: ArrayList<RangeTestDevice>) {
        // Returns when the fragment is no longer attached.
        if (context == null) return
        // Cleared so that a system picked for an earlier result is not saved with this one.
        assignedSystem = null
        val dialogView = layoutInflater.inflate(R.layout.dialog_range_test_result, null)
        if (isSuccess) {
            dialogView.findViewById<ConstraintLayout>(R.id.llResultSuccessful).visibility = View.VISIBLE
            dialogView.findViewById<ConstraintLayout>(R.id.llResultFailure).visibility = View.GONE
            dialogView.findViewById<RangeTestResult>(R.id.llRangeTestResultView)?.let { result ->
                showDeviceLinks(result, devices)
            }
            // A non-null message means only part of the test succeeded, so the caution icon shows
            // with that text. Null means every expected link succeeded, which shows the tick icon.
            val message = getRangeTestResultMessage(dialogView.context, devices)
            if (message != null) {
                dialogView.findViewById<AppCompatImageView>(R.id.ivResult).setImageResource(R.drawable.ic_caution_big)
            } else {
                dialogView.findViewById<AppCompatImageView>(R.id.ivResult).setImageResource(R.drawable.ic_tickmark_big)
            }
            dialogView.findViewById<AppCompatTextView>(R.id.tvRangeTestResult).text =
                message ?: getString(R.string.range_test_successful)
            // Stamped with the time the dialog is built, on a 12-hour clock with an AM/PM marker.
            dialogView.findViewById<AppCompatTextView>(R.id.tvRangeTestLastUpdated)?.text =
                getString(R.string.range_test_last_updated,
                    SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date()))
            dialogView.findViewById<ConstraintLayout>(R.id.llAssignSystemSpinner)?.setOnClickListener {
                showRangeTestBottomSheet(BottomRangeTestSheet.BottomOptionSelectedListener { system ->
                    assignedSystem = system
                })
            }
        } else {
            dialogView.visibility = View.VISIBLE
            dialogView.findViewById<ConstraintLayout>(R.id.llResultSuccessful).visibility = View.GONE
            dialogView.findViewById<ConstraintLayout>(R.id.llResultFailure).visibility = View.VISIBLE
        }
        // The Assign button saves only when a system has been picked. On the failure view no
        // system can be picked, so the button saves nothing there.
        val dialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton(R.string.assign) { _, _ ->
                viewModel.saveRangeTest(assignedSystem, rangeTestResponse, rangeTestResultDate)
            }
            .setNegativeButton(R.string.close) { dialog, _ -> dialog.dismiss() }
            .create()
        dialog.show()
    }

    // Draws the links between up to three devices: left = first, right = second, top = third
    private fun showDeviceLinks(result: RangeTestResult, allDevices: ArrayList<RangeTestDevice>) {
        // With fewer than two devices, the index access throws and the graph keeps its inflated
        // layout.
        try {
            val device1 = allDevices[0]
            val device2 = allDevices[1]
            val device3 = if (allDevices.size > 2) allDevices[2] else null
            // An index of -1 means there is no response pair for this link, and its arrow is
            // hidden.
            val d1ToD2 = rangeTestResponse.indexOf(RangeTestResponsePair(device1, device2))
            val d1ToD3: Int
            val d2ToD3: Int
            if (device3 != null) {
                d1ToD3 = rangeTestResponse.indexOf(RangeTestResponsePair(device1, device3))
                d2ToD3 = rangeTestResponse.indexOf(RangeTestResponsePair(device2, device3))
            } else {
                d2ToD3 = -1
                d1ToD3 = -1
            }
            // When the link was found, its arrow shows, tinted by success. Both end devices are
            // drawn at full opacity, and the RSSI and success rate show as text.
            if (d1ToD2 > -1) {
                val pair = rangeTestResponse[d1ToD2]
                result.findViewById<ConstraintLayout>(R.id.llArrowRightLeft).visibility = View.VISIBLE
                result.findViewById<AppCompatImageView>(R.id.ivArrowRightLeft).setLinkArrow(pair)
                result.findViewById<ConstraintLayout>(R.id.llRightDeviceContainer).alpha = 1.0f
                result.findViewById<ConstraintLayout>(R.id.llLeftDeviceContainer).alpha = 1.0f
                result.findViewById<AppCompatTextView>(R.id.tvRightLeft).text = getLinkDescription(result.context, pair)
            } else {
                result.findViewById<ConstraintLayout>(R.id.llArrowRightLeft).visibility = View.INVISIBLE
            }
            if (d1ToD3 > -1) {
                val pair = rangeTestResponse[d1ToD3]
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopLeft).visibility = View.VISIBLE
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopLeft).setLinkArrow(pair)
                result.findViewById<AppCompatTextView>(R.id.tvTopLeft).visibility = View.VISIBLE
                result.findViewById<ConstraintLayout>(R.id.llTopDeviceContainer).alpha = 1.0f
                result.findViewById<ConstraintLayout>(R.id.llLeftDeviceContainer).alpha = 1.0f
                result.findViewById<AppCompatTextView>(R.id.tvTopLeft).text = getLinkDescription(result.context, pair)
            } else {
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopLeft).visibility = View.INVISIBLE
                result.findViewById<AppCompatTextView>(R.id.tvTopLeft).visibility = View.GONE
            }
            if (d2ToD3 > -1) {
                val pair = rangeTestResponse[d2ToD3]
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopRight).visibility = View.VISIBLE
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopRight).setLinkArrow(pair)
                result.findViewById<AppCompatTextView>(R.id.tvTopRight).visibility = View.VISIBLE
                result.findViewById<ConstraintLayout>(R.id.llTopDeviceContainer).alpha = 1.0f
                result.findViewById<ConstraintLayout>(R.id.llRightDeviceContainer).alpha = 1.0f
                result.findViewById<AppCompatTextView>(R.id.tvTopRight).text = getLinkDescription(result.context, pair)
            } else {
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopRight).visibility = View.INVISIBLE
                result.findViewById<AppCompatTextView>(R.id.tvTopRight).visibility = View.GONE
            }
            result.findViewById<AppCompatTextView>(R.id.tvLeftDeviceName).text = getDeviceLabel(device1)
            result.findViewById<AppCompatTextView>(R.id.tvRightDeviceName).text = getDeviceLabel(device2)
            val topDeviceContainer = result.findViewById<ConstraintLayout>(R.id.llTopDeviceContainer)
            // Without a third device, both top arrows and the top device container are removed
            // from the layout, not just made invisible.
            if (device3 != null) {
                result.findViewById<AppCompatTextView>(R.id.tvTopDeviceName).text = getDeviceLabel(device3)
                topDeviceContainer.visibility = View.VISIBLE
            } else {
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopLeft).visibility = View.GONE
                result.findViewById<AppCompatImageView>(R.id.ivArrowTopRight).visibility = View.GONE
                topDeviceContainer.visibility = View.GONE
            }
        } catch (e: IndexOutOfBoundsException) {
            // Also catches the StringIndexOutOfBoundsException from getDeviceLabel when a serial
            // number is shorter than four characters, because it is a subclass of
            // IndexOutOfBoundsException.
            e.printStackTrace()
        }
    }

    /**
     * Two lines: the RSSI, then the success rate taken from pair.per.
     */
    private fun getLinkDescription(context: Context, pair: RangeTestResponsePair): String =
        context.getString(R.string.rssi, pair.rssi.toString()) + "\n" +
            context.getString(R.string.success_rate, pair.per.toString())

    // Clean name followed by the last four digits of the serial number
    private fun getDeviceLabel(device: RangeTestDevice): String =
        (device.getCleanDeviceName()?.let { "$it/" } ?: "") +
            device.serialNumber.substring(device.serialNumber.length - 4)

    /**
     * Returns null when every link succeeded, and otherwise a message naming the first problem
     * found. Discovery problems come before link quality.
     */
    private fun getRangeTestResultMessage(context: Context, devices: ArrayList<RangeTestDevice>): String? {
        val discoveredDevices = HashSet<RangeTestDevice?>()
        var successLinks = 0
        // Any device that appears as tester or node in any pair counts as discovered. Each pair
        // whose link succeeded adds 1.
        rangeTestResponse.forEach { pair ->
            discoveredDevices.add(pair.tester)
            discoveredDevices.add(pair.node)
            successLinks += if (pair.isSuccessLink()) 1 else 0
        }
        // Keeps the order of the tested devices, so the one undiscovered device named below is the
        // first one in that order.
        val undiscoveredDevices = LinkedHashSet<RangeTestDevice?>(devices).apply {
            removeAll(discoveredDevices)
        }.toList()
        // The number of possible links between n devices. For 3 devices it is 2 * 3 / 2 = 3, and
        // for 2 devices it is 1.
        val totalLinks = (devices.size - 1) * devices.size / 2
        val successRatio = successLinks.toFloat() / totalLinks
        println("$successRatio = $successLinks / $totalLinks")
        // The first matching case wins. With 3 devices all discovered, 2 good links give 2/3,
        // about 0.67, so the "move closer" message shows. 1 good link gives about 0.33, so the
        // fiber-extender message shows. 3 good links give 1.0, so the result is null.
        return when {
            undiscoveredDevices.size == 1 ->
                context.getString(R.string.range_test_one_device_not_discovered, undiscoveredDevices[0]?.deviceName)
            undiscoveredDevices.size != devices.size && undiscoveredDevices.size > 1 ->
                context.getString(R.string.range_test_some_of_the_devices_not_discovered)
            undiscoveredDevices.size == devices.size ->
                context.getString(R.string.range_test_none_of_the_devices_discovered)
            successRatio < 0.5 ->
                context.getString(R.string.range_test_move_devices_closer_with_fiber_extender)
            successRatio < 1 ->
                context.getString(R.string.range_test_move_devices_closer)
            else -> null
        }
    }

    /**
     * Tapping an unconnected valid device moves it into the connected list. Tapping a connected
     * device opens its details, but only before configuration.
     */
    override fun onViewClicked(connectivity: RangeTestDeviceConnection, position: Int) {

        val item = if (connectivity == RangeTestDeviceConnection.CONNECTED) {
            connectedDevices[position]
        } else {
            availableDevices[position]
        }

        if (item?.isConnected == false) {
            if (item.isValidRangeTester()) {

                connectedDevices.forEach {
                    // Only one device of each type may be connected. The return leaves
                    // onViewClicked itself, because forEach is inline.
                    if (it?.deviceType == item.deviceType) {
                        requireActivity().run {
                            val message = getString(R.string.range_test_only_allowed_to_connect_one_each_type)
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                        return
                    }
                }

                item.isConnected = true
                // Three connected devices is the limit. The dialog's only action hides it.
                if(connectedDevices.size == 3)
                 {
                   Utility.showDialogRangeTest(this,true,getString(R.string.range_test_maximum_devices), R.drawable.ic_error,
                       null,false,
                       Utility.IDialogInteractionListener { Utility.showDialogRangeTest(this, false) })
                 }
                else {
                    // The move goes through the view model, and the list observers then refresh
                    // both lists.
                    viewModel.addDevice(item,RangeTestDeviceConnection.CONNECTED)
                    viewModel.removeDevice(item, RangeTestDeviceConnection.AVAILABLE)
                    connectedDevices.forEach {
                        Timber.i("Connected device name is %s",it?.deviceName)
                    }
                }
            } else {
                // Devices that fail isValidRangeTester get an alert and are not added.
                AlertDialog.Builder(context).apply {
                    setMessage(R.string.incompatible_range_test_device)
                    setPositiveButton(R.string.ok, null)
                    show()
                }
            }
        } else if(item?.isConnected == true && !isConfigured){
            context?.let {
                (activity as? MainActivity)?.addFragment(RangeTestDeviceDetailsFragment.newInstance(item, position,
                    RangeTestDeviceDetailsFragment.Companion.RequestType.RANGE_TEST_SCREEN), true, true, MainActivity.Tab.SUPPORT)
            }
        }

    }

    /**
     * Opens the details screen for any non-null item, whatever its connection or configured state.
     */
    override fun onSettingsClicked(connectivity: RangeTestDeviceConnection, position: Int) {
        val item = if (connectivity == RangeTestDeviceConnection.CONNECTED) {
            connectedDevices[position]
        } else {
            availableDevices[position]
        }

        if(item!=null) {
            context?.let {
                (activity as? MainActivity)?.addFragment(RangeTestDeviceDetailsFragment.newInstance(item, position,
                    RangeTestDeviceDetailsFragment.Companion.RequestType.RANGE_TEST_SCREEN), true, true, MainActivity.Tab.SUPPORT)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the manager's scanning when the fragment is destroyed.
        RangeTestManager.instance.stopScan() // Stop BLE device search
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The scan in the form this screen calls it: scans for the requested devices for the given
     * time, hands the result to [ScanResultRunnable] (the available list) and then calls back.
     */
    private fun RangeTestManager.scanDevices(activity: Activity, scanInterval: Long, onScanDone: () -> Unit) {
        // Runs in the view's lifecycle scope, so if the view is destroyed first the coroutine is
        // cancelled and onScanDone never runs.
        viewLifecycleOwner.lifecycleScope.launch {
            // Calls the manager's three-argument scan, passing requestedDevices.
            val (task, devices) = scanDevices(activity, scanInterval, requestedDevices)
            // ScanResultRunnable gets the task and devices on the UI thread. onScanDone runs only
            // after it has been posted.
            activity.runOnUiThread(ScanResultRunnable(this@RangeTestFragment, task, devices))
            onScanDone()
        }
    }

    /** One discovery pass over the devices; the callback gets the devices that were discovered. */
    private fun RangeTestManager.startDiscover(
        devices: ArrayList<RangeTestDevice>, activity: Activity, onDiscovered: (List<Discovery>) -> Unit
    ) {
        // first stops collecting at the first terminal task. A successful discovery and both kinds
        // of failure all end the wait.
        viewLifecycleOwner.lifecycleScope.launch {
            val (_, discovered) = discoverRangeTestDevices(activity, devices).first { (task, _) ->
                task == RangeTestTask.DEVICE_DISCOVERY_COMPLETE || task == RangeTestTask.DEVICE_DISCOVERY_FAILED ||
                    task == RangeTestTask.ENVOY_DISCOVERY_FAILED
            }
            // The discovered devices are kept on the manager as a set.
            discoveredDeviceSet = HashSet(discovered)
            onDiscovered(discovered)
        }
    }

    /**
     * One range test over the devices; the callback gets one pair per tested link (empty when the
     * test failed). Repeated responses of a link are averaged into its RSSI and PER.
     */
    private fun RangeTestManager.startRangeTest(
        devices: ArrayList<RangeTestDevice>, activity: Activity, onResult: (List<RangeTestResponsePair>) -> Unit
    ) {
        // Waits for the first RANGE_TEST_COMPLETE or RANGE_TEST_FAILED task. A failure yields an
        // empty list, which startRangeTest treats as a reason to retry.
        viewLifecycleOwner.lifecycleScope.launch {
            val (task, _) = performRangeTest(activity, devices).first { (task, _) ->
                task == RangeTestTask.RANGE_TEST_COMPLETE || task == RangeTestTask.RANGE_TEST_FAILED
            }
            val pairs = ArrayList<RangeTestResponsePair>()
            if (task == RangeTestTask.RANGE_TEST_COMPLETE) {
                // Keys are the upper-cased XBee MAC addresses. Response keys and child MAC
                // addresses are looked up as they are, so they must already be upper case to
                // match.
                val deviceMap = devices.associateBy { it.xBeeMacAddress?.uppercase() }
                // Responses whose parent or child is not one of the tested devices are skipped.
                rangeTestResponseMap?.forEach { (macAddress, responses) ->
                    val parent = deviceMap[macAddress] ?: return@forEach
                    responses.forEach { response ->
                        val child = deviceMap[response.getChildMacAddress()] ?: return@forEach
                        val link = RangeTestResponsePair(parent, child, response.rssi ?: 0, response.getPacketErrorRate(), arrayListOf(response))
                        // Repeated responses for the same link are merged into the pair already in
                        // the list.
                        val index = pairs.indexOf(link)
                        if (index > -1) {
                            pairs[index].apply {
                                // This is a running average, not a plain mean. RSSI -60 and then
                                // -70 gives -65, and a third response of -80 gives -145 / 2 = -72
                                // with integer division. A null RSSI counts as 0.
                                rssi = (rssi + (response.rssi ?: 0)) / 2
                                per = (per + response.getPacketErrorRate()) / 2
                                links.add(response)
                            }
                        } else pairs.add(link)
                    }
                }
            }
            onResult(pairs)
        }
    }

    /** Clears the list of the given connection, so its observers see an empty list. */
    private fun RangeTestViewModel.removeDeviceList(connection: RangeTestDeviceConnection) {
        when (connection) {
            RangeTestDeviceConnection.CONNECTED -> connectedBleDevices.value = arrayListOf()
            RangeTestDeviceConnection.AVAILABLE -> availableBleDevices.value = arrayListOf()
            RangeTestDeviceConnection.REQUESTED -> requestedBleDevices.value = arrayListOf()
        }
    }

    /** Assigns the result to the system: the view model stores it and uploads it; its saved states reach this screen's observers. */
    private fun RangeTestViewModel.saveRangeTest(system: EnSystem?, responses: List<RangeTestResponsePair>, date: Date) {
        // When no system was picked, nothing is saved and no saved state reaches the observers.
        system?.let { assignRangeTestResult(ArrayList(responses), date, it) }
    }

    /** A link's arrow: green when the link succeeded, red otherwise (as RangeTestResult shows it). */
    private fun AppCompatImageView.setLinkArrow(pair: RangeTestResponsePair) {
        // The green or red tint applies to whatever drawable the arrow view already shows.
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(ContextCompat.getColor(context, if (pair.isSuccessLink()) R.color.frog_green else R.color.lightish_red))
        )
    }

    companion object {
        /**
         * Request code for the enable-Bluetooth intent, checked again in onActivityResult.
         */
        private const val REQUEST_ENABLE_BT = 101
    }

}
