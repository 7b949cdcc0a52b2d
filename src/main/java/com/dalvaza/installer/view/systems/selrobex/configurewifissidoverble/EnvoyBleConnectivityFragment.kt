/*
 * Shows a list of envoy serial numbers, makes sure Bluetooth permission is granted and Bluetooth
 * is on, runs a timed BLE scan and lets the user connect to an envoy. The serial numbers come in
 * through the arguments bundle, are paired with a "searching" status in onCreate, and go to both
 * the view model and the recycler adapter in onViewCreated. From onResume the permission state is
 * observed; handlePermissionStatus then requests permissions, asks to enable Bluetooth, or starts
 * scanJob. onPause cancels the job, stops the scan and drops that observer, so the next resume
 * checks the state again. View model LiveData for discovery, connection and loading drives row
 * updates, result dialogs and a progress dialog.
 */
package com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.ble.communication.PermissionStatus
import com.dalvaza.installer.databinding.FragmentEnvoyBleConnectivityBinding
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.ui.dialog.EnErrorDialogFragment
import com.dalvaza.installer.view.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/***
 *   * This screen will represent every envoy discovery and connection states
 */

class EnvoyBleConnectivityFragment : BaseFragment(), EnvoyBleRecyclerAdapter.OnConnectClick {

    companion object {

        /***   envoyList is a list of serial numbers, bundle them inside KEY_ENSYSTEM */
        fun newInstance(envoyList: ArrayList<String>): EnvoyBleConnectivityFragment =
            EnvoyBleConnectivityFragment().apply {
                val bundle = Bundle().apply {
                    // This key must match the one read back in onCreate.
                    putStringArrayList("KEY_ENSYSTEM", envoyList)
                }
                arguments = bundle
            }

    }

    /** ViewModel **/
    private val viewModel: EnvoyBleConnectivityViewModel by viewModels()

    /** ViewBinding **/
    private var binding: FragmentEnvoyBleConnectivityBinding? = null

    /** Scanning Job **/
    private var scanJob: Job? = null

    /**
     * Holds the last dialog shown so that showBleDialog can dismiss it if it is still visible
     * before showing a new one.
     */
    private var errorDialogFragment: EnErrorDialogFragment? = null

    /* Bluetooth permissions **/
    private lateinit var permissionsArray: Array<PermissionStatus>

    /**
     * request permission for bluetooth
     */
    private val nearbyPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.values.all { it }) askToTurnOnBluetooth()
            else activity?.onBackPressed()
        }

    /**
     * Envoy serial numbers from the arguments, each paired with its current status
     */
    private var envoyList: List<Pair<String, String>> = listOf()

    /**
     * Override OnCreate Method to inject
     * envoysList from arguments
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing list gives an empty screen; otherwise each serial is paired with the
            // searching text, e.g. ["A","B"] becomes [("A",searching),("B",searching)], and
            // handleDiscoveredDevices later looks rows up by that exact pair.
            envoyList = (it.getStringArrayList("KEY_ENSYSTEM") ?: arrayListOf()).map { envoy ->
                envoy to getString(R.string.envoy_ble_connectivity_searching)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentEnvoyBleConnectivityBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // LiveData delivers its current value when the observer is added, so each return to the
        // screen, such as after the permission prompt, runs handlePermissionStatus again; the
        // observer is removed in onPause, so it is never registered twice.
        viewModel.permissionState.observe(viewLifecycleOwner, ::handlePermissionStatus)
    }

    override fun onPause() {
        super.onPause()
        // Setting the job back to null is what lets handlePermissionStatus and runScanJob start a
        // fresh scan on the next resume.
        scanJob?.cancel()
        scanJob = null
        viewModel.stopScan()
        viewModel.permissionState.removeObservers(viewLifecycleOwner)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is given the serials, and the adapter is set up, before the observers are
        // attached, so their handlers find both ready.
        updateNavigationBar()
        initViewModel()
        initEnvoyListRecycler()
        observeEnvoysDiscoveryState()
        observeBleConnectionState()
        observeLoading()
    }

    /**
     * Sets up the recycler view with the envoy list
     */
    private fun initEnvoyListRecycler() {
        // The adapter gets the current list and this fragment as its connect-click listener.
        binding?.rvEnvoys?.adapter =
            EnvoyBleRecyclerAdapter(envoyList, this@EnvoyBleConnectivityFragment)
    }

    /**
     * Passes the envoy serial numbers to the view model
     */
    private fun initViewModel() {
        viewModel.initData(requireContext(), envoyList.map { it.first })
    }

    /**
     * Handles the Bluetooth state while no scan is running: requests the runtime permissions,
     * asks to turn on Bluetooth, or starts scanning
     */
    private fun handlePermissionStatus(permissionStatus: Array<PermissionStatus>) {
        // While a scan is running, later permission emissions are ignored; the array is stored for
        // use in onRequestPermissionsResult.
        if (scanJob != null) return
        this.permissionsArray = permissionStatus
        when {
            // Index 1 holds the permission status and index 0 the enabled status; permission is
            // checked before enablement.
            permissionStatus[1] != PermissionStatus.BLUETOOTH_PERMISSION_GRANTED -> {
                nearbyPermission.launch(
                    arrayOf(
                        BLUETOOTH_CONNECT,
                        BLUETOOTH_SCAN
                    )
                )
            }
            permissionStatus[0] != PermissionStatus.BLUETOOTH_ENABLED -> askToTurnOnBluetooth()
            else -> runScanJob()
        }
    }

    /*** Ask user to turn on the Bluetooth */
    private fun askToTurnOnBluetooth() {
        // ask for turn on Bluetooth
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 101)
    }

    /*** Start Scan job to scan for the configured discovery time */
    private fun runScanJob() {
        if (scanJob == null) {
            // The job runs on IO and switches to Main for each UI change.
            scanJob = lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    updateDiscoveredStatus(getString(R.string.envoy_ble_connectivity_searching))
                }
                viewModel.scanForEnvoys()
                // The configured seconds are turned into milliseconds, e.g. 30 gives 30000 ms;
                // with no config the wait is 60000 ms.
                delay((ITKAppConfig.INSTANCE?.bleDiscoveryTimeSeconds ?: 60) * 1000L)
                // The scan is stopped and the failure dialog shown only when the state holds an
                // empty value after the wait; a null value skips this.
                if (viewModel.discoveredDevicesState.value?.isEmpty() == true) {
                    viewModel.stopScan()
                    withContext(Dispatchers.Main) {
                        updateDiscoveredStatus(getString(R.string.not_discovered))
                        showBleDialog(
                            msg = getString(R.string.envoy_ble_connectivity_unable_to_discover),
                            icon = R.drawable.ic_error
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets the given status on every envoy in [envoyList]
     * and refreshes the recycler view
     * */
    private fun updateDiscoveredStatus(discoveredStatus: String) {
        // Every row gets the same status, whatever it held before.
        envoyList = envoyList.map { it.first to discoveredStatus }
        (binding?.rvEnvoys?.adapter as? EnvoyBleRecyclerAdapter)?.update(envoyList)
    }

    private fun updateNavigationBar() {
        binding?.tbBleConnectivity?.apply {
            addHeaderTitles(getString(R.string.title_envoy_connectivity))
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    private fun observeBleConnectionState() {
        viewModel.isBleConnectedState.observe(viewLifecycleOwner) { handleBleConnected(it) }
    }

    private fun observeEnvoysDiscoveryState() {
        viewModel.discoveredDevicesState.observe(viewLifecycleOwner) { handleDiscoveredDevices(it) }
    }

    private fun observeLoading() {
        viewModel.loadingMessageState.observe(viewLifecycleOwner) { handleLoadingMessage(it) }
    }

    /**
     * Function to show dialog according to task statuses
     * @param positiveBtnAction event to be triggered when dialog action positive button
     */
    private fun showBleDialog(
        title: String = "NA",
        msg: String,
        @DrawableRes icon: Int,
        positiveBtnAction: () -> Unit = {},
    ) {
        activity?.let { fragmentActivity ->
            val fragmentManager = fragmentActivity.supportFragmentManager
            // Only a visible dialog is dismissed before it is replaced.
            errorDialogFragment?.let { if (it.isVisible) it.dismiss() }

            errorDialogFragment = EnErrorDialogFragment(
                title = title.toUpCase(),
                positiveBtnText = getString(R.string.ok).toUpCase(),
                message = msg, icon = icon,
                positiveBtnAction = positiveBtnAction
            )
            errorDialogFragment?.show(fragmentManager, "")
        }
    }

    /**
     * check for [requestCode] and [resultCode] to check if ble enablement is done and start discovery
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 101 matches the request in askToTurnOnBluetooth; a cancelled request or any other
        // code leaves the screen.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) runScanJob()
        else activity?.onBackPressed()
    }

    /**
     * Function triggered when connect button is clicked for specific envoy
     */
    override fun onItemClick(serialNumber: String) {
        // The view model takes the connection attempt from here; its outcome comes back through
        // isBleConnectedState.
        viewModel.connect(requireContext(), serialNumber)
    }

    /**
     * handle runtime permission request results
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // For code 203 only the first grant result is checked; permissionsArray must already
            // have been set by handlePermissionStatus, as it is lateinit.
            203 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if (permissionsArray[0] != PermissionStatus.BLUETOOTH_ENABLED) askToTurnOnBluetooth()
                    else runScanJob()
                else activity?.onBackPressed()
            }
        }
    }

    /**
     * Only a row that still shows the searching text is matched, and the discovered serial is
     * passed as the change payload.
     */
    private fun handleDiscoveredDevices(envoySn: String) {
        (binding?.rvEnvoys?.adapter as? EnvoyBleRecyclerAdapter)?.notifyItemChanged(
            envoyList.indexOf(
                envoySn to getString(R.string.envoy_ble_connectivity_searching)
            ), envoySn
        )
    }

    private fun handleBleConnected(isBleConnected: Boolean) {
        if (isBleConnected) {
            // Sets a shared flag other screens can read; the success message is formatted with the
            // current discovered value, and pressing OK leaves this screen.
            EnvoyHelper.isEnvoyConnectedViaBle = true
            showBleDialog(
                msg = getString(
                    R.string.envoy_ble_connectivity_connected_to_bluetooth,
                    viewModel.discoveredDevicesState.value
                ),
                icon = R.drawable.ic_success_icon_green,
                positiveBtnAction = {
                    activity?.onBackPressed()
                }
            )

        } else showBleDialog(
            msg = getString(
                R.string.envoy_ble_connectivity_unable_to_connect
            ), icon = R.drawable.ic_error
        )
    }

    private fun handleLoadingMessage(msg: String?) {
        // A non-null message shows the loading dialog with that text and null hides it.
        DialogUtils.showDialog(
            requireActivity(),
            msg != null,
            msg
        )
    }
}
