package com.dalvaza.installer.view.systems.selrobex

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.nsd.NsdManager
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.system.SelroBexType
import com.dalvaza.installer.databinding.FragmentSelroBexBinding
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyUpdateState
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.CurrentNetwork
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.synchronization.SyncFirmwareUpgradeRequest
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.NSDHelper
import com.dalvaza.installer.utils.NetworkConnectionHelper
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.envoyupgrade.EnvoyUpgrade
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.FirmwareUpgradeService
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.envoy.EnvoyServerFoundListener
import com.dalvaza.installer.view.envoy.EnvoyProvisionFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.connecttoenvoy.SelroBexActivity
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper
import com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble.EnvoyBleConnectivityFragment
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The gateway connectivity hub: how the phone, the gateway and the cloud are linked, the gateway's
 * own Wi-Fi, Ethernet and cellular links, its firmware and the way on to provisioning. Opened from
 * the system status screen, the device screens and the provisioning flow with newInstance.
 */
@AndroidEntryPoint
class SelroBexFragment : Hilt_SelroBexFragment(), EnvoyUpgrade.UpgradeStatusListener {

    lateinit var binding: FragmentSelroBexBinding
    val selroBexViewModel: SelroBexViewModel by lazy { ViewModelProvider(this)[SelroBexViewModel::class.java] }
    val viewModel: SelroBexViewModel get() = selroBexViewModel
    private val sharedViewModel: ZalleRioSharedViewModel by lazy {
        ViewModelProvider(requireActivity())[ZalleRioSharedViewModel::class.java]
    }

    var system: EnSystem? = null
    private var singleCall = false
    private var navigationListener: FragmentNavigationListener? = null
    private var shouldShowFirmwareUpdateDialog = false
    private var navigateToUpdateMicros = false
    private var checkOTAStatus = false
    private var isMIQ8OTAStarted = false
    private var isIQ8POTAStarted = false

    var logEvents = true
    var firmwareUpgradeComplete = false
    var isUpgradeEnabled = false
    var upgradeToFirmwareVersion: Version? = null
    var currentEnvoySerialNumberString: String? = null
    var currentEnvoyPartNumber: String? = null
    var isEnvoyInfoErrorDialogShown = false
    var apModeNetworkId: String? = null
    var selectedNetwork: CurrentNetwork? = null
    val connectedEnvoysViaBle: HashMap<String, Boolean> = HashMap()
    val envoy30List: ArrayList<Envoy> = ArrayList()

    private var nsdHelper: NSDHelper? = null
    private var firmwareUpgradeService: FirmwareUpgradeService? = null
    private var showingEnvoyUpgradePopup = false

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            firmwareUpgradeService = (service as FirmwareUpgradeService.FirmwareUpgradeBinder).service
            firmwareUpgradeService?.attach(this@SelroBexFragment)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            firmwareUpgradeService = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelroBexBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selroBexViewModel.updateSystemData(system)
        binding.tbSelroBex.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.layoutPullToRefresh.refreshListener = object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                selroBexViewModel.fetchEnvoyData(isRefreshRequest = true)
            }
        }
        val apMode = binding.layoutEnvoyConnectAPModeDetails
        val nonApMode = binding.layoutEnvoyConnectNonAPModeDetails
        apMode.connectivityDetails.viewWifi.setOnClickListener { openConnectivity(SelroBexType.WIFI) }
        apMode.connectivityDetails.viewEthernet.setOnClickListener {
            if (selroBexViewModel.isConnectedToEnvoy()) (activity as? MainActivity)?.addFragment(EnvoyToEthernetFragment(), true, true)
        }
        apMode.connectivityDetails.viewCellular.setOnClickListener { openConnectivity(SelroBexType.CELLULAR) }
        apMode.diagnosticTools.setOnClickListener {
            if (selroBexViewModel.isConnectedToEnvoy()) {
                (activity as? MainActivity)?.addFragment(EnvoyDiagnosticFragment().apply { system = this@SelroBexFragment.system }, true, true)
            }
        }
        apMode.connectionToSupport.setOnClickListener { showTunnelConnectionDialog() }
        apMode.provisionEnvoy.setOnClickListener { onProvisionClicked() }
        apMode.layoutUpgrade.btnUpgrade.setOnClickListener { onUpgradeClicked() }
        nonApMode.layoutUpgradeNonApmode.btnUpgrade.setOnClickListener { onUpgradeClicked() }
        nonApMode.troubleConnectingApMode.setOnClickListener {
            (activity as? MainActivity)?.addFragment(EnvoyTroubleshootingTipsFragment(), true, true)
        }
        nonApMode.layoutEnvoyNetworks.rvEnvoyNetworks.layoutManager = LinearLayoutManager(context)
        nonApMode.layoutEnvoyNetworks.rvEnvoyNetworks.adapter = EnvoyNetworkConnectAdapter(
            envoyNetworkList(), ConnectEnvoyNetworkClickAction(this)
        )
        observe()
        if (system?.systemId != null) selroBexViewModel.getEnvoyConnectionInfoFromEnlighten(system?.systemId!!, false)
    }

    private fun observe() {
        selroBexViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
            binding.envoyStatusView.stateLeftToCenter = isConnected
            binding.layoutEnvoyConnectAPModeDetails.root.isVisible = isConnected == true
            binding.layoutEnvoyConnectNonAPModeDetails.root.isVisible = isConnected != true
            if (isConnected != true) unbindUpgradeService()
            updateUpgradeButton(if (isConnected == true) View.VISIBLE else View.GONE)
            updateConnectionStatus()
        }
        selroBexViewModel.isEnvoyEnlightenConnected.observe(viewLifecycleOwner) { isConnected ->
            firmwareUpgradeComplete = false
            binding.envoyStatusView.stateCenterToRight = isConnected
            updateConnectionStatus()
        }
        selroBexViewModel.isPhoneEnlightenConnected.observe(viewLifecycleOwner) { isConnected ->
            binding.envoyStatusView.stateLeftToRight = isConnected == true
            updateConnectionStatus()
        }
        selroBexViewModel.currentEnvoySerialNumber.observe(viewLifecycleOwner) { serialNumber ->
            currentEnvoySerialNumberString = serialNumber
            binding.tvCurrentEnvoySN.text = serialNumber
            binding.connectionRibbonView.updateEnvoySerialNumber(serialNumber)
        }
        selroBexViewModel.currentEnvoyFirmwareVersion.observe(viewLifecycleOwner) { version ->
            if (version == null) return@observe
            if (logEvents) {
                DalvazaEventManager.getInstance(context)?.logEvent("envoy_firmware_version", DalvazaEventParam(envoyFwVersion = version))
                logEvents = false
            }
            currentEnvoyPartNumber = selroBexViewModel.envoyInfo.value?.device?.partNumber
            upgradeToFirmwareVersion = getFirmwareVersionToUpgrade().second?.versionName?.let { Version(it) }
            updateUpgradeButton(0)
            if (shouldShowFirmwareUpdateDialog && isUpgradeEnabled) {
                shouldShowFirmwareUpdateDialog = false
                showFirmwareUpdateDialog()
            }
        }
        selroBexViewModel.getWifiConnection().observe(viewLifecycleOwner) {
            binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewWifi.setIpAddress(it)
            updateConnectionStatus()
        }
        selroBexViewModel.getEthernetConnection().observe(viewLifecycleOwner) {
            binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewEthernet.setIpAddress(it)
            updateConnectionStatus()
        }
        selroBexViewModel.getCellularConnection().observe(viewLifecycleOwner) {
            binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewCellular.setIpAddress(it)
            binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewCellular.setAction(it != null)
            updateConnectionStatus()
        }
        selroBexViewModel.getLastProvisionData().observe(viewLifecycleOwner) { detail ->
            binding.layoutEnvoyConnectAPModeDetails.provisionEnvoy.isVisible =
                detail == null && selroBexViewModel.isPhoneEnvoyConnected.value == true
        }
        selroBexViewModel.loading.observe(viewLifecycleOwner) { message ->
            binding.layoutPullToRefresh.setRefreshing(false)
            if (message.isNullOrEmpty()) Utility.dismissProgressDialog() else Utility.showProgressDialog(activity, message)
        }
        selroBexViewModel.error.observe(viewLifecycleOwner) { error ->
            error?.message?.let { Utility.showToast(context, it) }
        }
        selroBexViewModel.selroBexStatus.observe(viewLifecycleOwner) { status ->
            if (status != null && selroBexViewModel.isCellularModelCheckInProgress.value == true) {
                selroBexViewModel.isCellularModelCheckInProgress.value = false
                Utility.dismissProgressDialog()
                onWirelessInfoVerified(status)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let { startDiscovery(it) }
        bindUpgradeService()
        if (!singleCall) selroBexViewModel.fetchEnvoyData()
    }

    override fun onPause() {
        super.onPause()
        stopDiscovery(true, false)
        unbindUpgradeService()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        context?.let { binding.connectionRibbonView.updateStatus(EnvoyHelper.isConnectedViaAPMode(it), true) }
        selroBexViewModel.fetchEnvoyData()
    }

    private fun startDiscovery(context: Context) {
        val nsdManager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return
        nsdHelper = NSDHelper(nsdManager).also { it.startDiscovery(EnvoyServerFoundListener(this)) }
    }

    /**
     * Stops the search for gateways on the local network; with [clearResults] the gateways found
     * so far are forgotten too, and [restart] searches again at once.
     */
    fun stopDiscovery(clearResults: Boolean, restart: Boolean) {
        nsdHelper?.stopDiscovery()
        if (clearResults) NSDHelper.mResolvedNsdServices.clear()
        if (restart) context?.let { startDiscovery(it) }
    }

    private fun envoyNetworkList(): ArrayList<EnvoyNetworkConnectionList> {
        val list = ArrayList<EnvoyNetworkConnectionList>()
        system?.envoys?.forEach { envoy ->
            envoy.serialNumber?.takeIf { it.length >= 6 }?.let { list.add(EnvoyNetworkConnectionList(it.takeLast(6), true)) }
        }
        return list
    }

    private fun openConnectivity(type: SelroBexType) {
        if (!selroBexViewModel.isConnectedToEnvoy()) {
            Utility.showToast(context, getString(R.string.envoy_is_not_connected_to_installer_toolkit))
            return
        }
        val intent = Intent(context, SelroBexActivity::class.java)
        intent.putExtra("SYSTEM", system)
        intent.putExtra("CONNECTIVITY_TYPE", type)
        startActivity(intent)
    }

    private fun showTunnelConnectionDialog() {
        if (!selroBexViewModel.isConnectedToEnvoy()) return
        val isConnectionOpen = selroBexViewModel.isTunnelConnectionOpen().value?.first == true
        val toggle = ToggleTunnelConnectionAction(this, isConnectionOpen)
        AlertDialog.Builder(context)
            .setTitle(R.string.connection_to_dalvaza_support)
            .setMessage(if (isConnectionOpen) R.string.connection_to_dalvaza_support_info_close else R.string.connection_to_dalvaza_support_info_open)
            .setPositiveButton(if (isConnectionOpen) R.string.close_connection else R.string.open_connection) { _, _ -> toggle() }
            .show()
    }

    /**
     * Shows or hides the firmware upgrade row (a View visibility; 0 is View.VISIBLE) and refreshes
     * whether an upgrade is offered.
     */
    fun updateUpgradeButton(visibility: Int) {
        val upgrade = binding.layoutEnvoyConnectAPModeDetails.layoutUpgrade
        val upToDate = binding.layoutEnvoyConnectAPModeDetails.layoutSoftwareUptodate
        upgrade.root.visibility = visibility
        val current = selroBexViewModel.currentEnvoyFirmwareVersion.value?.let { Version(it) }
        isUpgradeEnabled = current != null && upgradeToFirmwareVersion != null && upgradeToFirmwareVersion!! > current
        upgrade.btnUpgrade.isEnabled = isUpgradeEnabled
        upgrade.btnUpgrade.alpha = if (isUpgradeEnabled) 1.0f else 0.5f
        upToDate.root.isVisible = upgrade.root.isVisible && !isUpgradeEnabled && current != null
    }

    /**
     * Writes the summary line under the status picture from the three links.
     */
    fun updateConnectionStatus() {
        if (!::binding.isInitialized) return
        val phoneToEnvoy = selroBexViewModel.isPhoneEnvoyConnected.value == true
        val envoyToCloud = selroBexViewModel.isEnvoyEnlightenConnected.value == true
        binding.tvEnvoyConnectionStatus.text = getString(
            when {
                phoneToEnvoy && envoyToCloud -> R.string.connected
                else -> R.string.envoy_is_not_connected_to_installer_toolkit
            }
        )
        context?.let { binding.connectionRibbonView.updateStatus(EnvoyHelper.isConnectedViaAPMode(it), true) }
    }

    /**
     * Returns the update state of the connected gateway and the firmware it would be upgraded to.
     */
    fun getFirmwareVersionToUpgrade(): Pair<EnvoyUpdateState, FirmwareVersion?> {
        val context = context ?: return Pair(EnvoyUpdateState.None, null)
        val current = selroBexViewModel.currentEnvoyFirmwareVersion.value?.let { Version(it) }
        val state = EnvoyUpgradeHelper(context, system, currentEnvoySerialNumberString)
            .getEnvoyUpdateState(current, currentEnvoyPartNumber, false)
        return Pair(state, (state as? EnvoyUpdateState.NeedUpdate)?.updateFirmwareVersion)
    }

    private fun onUpgradeClicked() {
        val context = context ?: return
        if (!EnvoyHelper.isConnectedViaAPMode(context)) {
            Utility.showToast(context, getString(R.string.connect_to_envoy_via_ap_mode_to_proceed))
            return
        }
        if (isUpgradeEnabled) showFirmwareUpdateDialog()
    }

    fun showFirmwareUpdateDialog() {
        if (showingEnvoyUpgradePopup) return
        val firmwareVersion = getFirmwareVersionToUpgrade().second ?: return showUpdateEnvoyOption()
        showingEnvoyUpgradePopup = true
        AlertDialog.Builder(context)
            .setTitle(R.string.envoy_firmware_upgrade)
            .setMessage(getString(R.string.update_firmware_alert, firmwareVersion.versionName))
            .setPositiveButton(R.string.update) { _, _ ->
                showingEnvoyUpgradePopup = false
                startUpgrade(false, firmwareVersion)
            }
            .setNegativeButton(R.string.not_now) { _, _ -> showingEnvoyUpgradePopup = false }
            .setOnCancelListener { showingEnvoyUpgradePopup = false }
            .show()
    }

    /**
     * Gateways too old for the in-app upgrade: the firmware files must be downloaded first, or the
     * gateway updated from the cloud.
     */
    fun showUpdateEnvoyOption() {
        AlertDialog.Builder(context)
            .setTitle(R.string.alert)
            .setMessage(R.string.firmware_image_files_not_found_please_download)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Starts the gateway upgrade through [FirmwareUpgradeService].
     */
    fun startUpgrade(isForceUpgrade: Boolean, envoyFirmwareVersion: FirmwareVersion) {
        PreferencesManager.getInstance(context)?.setFirmwareUpdateStepsDialogShownStatus(false)
        if (firmwareUpgradeService == null) bindUpgradeService()
        val intent = Intent(context, FirmwareUpgradeService::class.java)
        intent.putExtra("envoy_info", selroBexViewModel.envoyInfo.value as Parcelable?)
        intent.putExtra("is_force_upgrade", isForceUpgrade)
        intent.putExtra("upgrade_version_info", envoyFirmwareVersion)
        activity?.startService(intent)
        val data = Bundle()
        data.putString("envoyID", selroBexViewModel.currentEnvoySerialNumber.value)
        logEvent("update_envoy_fromItk", data)
        if (system?.isConnectedEnvoyHasEnsembleDevices(selroBexViewModel.currentEnvoySerialNumber.value) == true) {
            selroBexViewModel.disableEssUpdate()
        }
        binding.layoutEnvoyConnectAPModeDetails.layoutUpgrade.progressIndicator.isVisible = true
    }

    private fun bindUpgradeService() {
        activity?.bindService(Intent(context, FirmwareUpgradeService::class.java), connection, 0)
    }

    fun unbindUpgradeService() {
        firmwareUpgradeService?.detach()
        if (firmwareUpgradeService != null) activity?.unbindService(connection)
        firmwareUpgradeService = null
    }

    override fun onStatusUpdate(currentTask: String?, error: Error?) {
        activity?.runOnUiThread {
            if (!::binding.isInitialized) return@runOnUiThread
            val upgrade = binding.layoutEnvoyConnectAPModeDetails.layoutUpgrade
            upgrade.progressIndicator.isVisible = currentTask != null
            upgrade.tvFirmwareStatus.text = currentTask ?: error?.message ?: ""
            if (currentTask == null && error == null && firmwareUpgradeService != null) {
                firmwareUpgradeComplete = true
                selroBexViewModel.fetchEnvoyData()
            }
            error?.message?.let { Utility.showToast(context, it) }
        }
    }

    fun onProvisionClicked() {
        if (!selroBexViewModel.isConnectedToEnvoy()) {
            Utility.showToast(context, getString(R.string.envoy_is_not_connected_to_installer_toolkit))
            return
        }
        fetchWirelessInfo()
    }

    /**
     * Checks the gateway's cellular modem and communications kit; the result decides whether
     * provisioning may go on.
     */
    fun fetchWirelessInfo() {
        Utility.showProgressDialog(activity, getString(R.string.verifying))
        selroBexViewModel.verifyCommunicationsInfo()
    }

    private fun onWirelessInfoVerified(status: EnvoyCommunicationDeviceConnectivityStatus) {
        val isWiFiConnected = selroBexViewModel.getWifiConnection().value?.second == true
        val isEthernetConnected = selroBexViewModel.getEthernetConnection().value?.second == true
        if ((isWiFiConnected || isEthernetConnected) && status.isAllDeviceConnectedState(false, false)) {
            navigateToProvisionFragment()
        } else {
            showSelroBexInfoDialog(currentEnvoySerialNumberString, system, false, status, false) {
                cellularAlertDialog?.dismiss()
                navigateToProvisionFragment()
            }
        }
    }

    fun navigateToProvisionFragment() {
        startProvisioningFlow(null)
    }

    /**
     * Runs the checks before provisioning from [value] on; they end on the provisioning screen.
     */
    fun startProvisioningFlow(value: PreProvisionValidationFlowHelper.PreProvisioningStep?) {
        val context = context ?: return
        PreProvisionValidationFlowHelper(
            WeakReference(this),
            context.applicationContext,
            selroBexViewModel as SelroBexBaseViewModel<SelroBexBaseRepo>,
            sharedViewModel,
            false,
            false,
            selroBexViewModel.currentEnvoyFirmwareVersion.value?.let { Version(it) },
            navigateToUpdateMicros,
            ProvisionType.All,
            navigationListener,
            isMIQ8OTAStarted,
            isIQ8POTAStarted
        ).start(value)
    }

    fun sendMSeriesUpdateAndShowConfirmation(shouldUpdate: Boolean) {
        val context = context ?: return
        if (!shouldUpdate) {
            DialogUtils.showCenteredDialog(activity, getString(R.string.commissioning_cannot_be_completed), null, null, null, getString(R.string.ok), null, true)
            return
        }
        selroBexViewModel.currentEnvoySerialNumber.value?.let { serial ->
            CoroutineScope(Dispatchers.IO).launch {
                DalvazaHelper.addMSeriesFirmwareUpdateRequest(context.applicationContext, serial, system?.systemId)
                SyncFirmwareUpgradeRequest.schedule(context.applicationContext, "sync_mseries_firmware_update_request_job")
            }
        }
        DialogUtils.showMSeriesFirmwareUpdateRequestConfirmationDialog(
            activity,
            getString(if (NetworkUtility.isDeviceOnLine(context)) R.string.firmware_update_request_sent else R.string.mseries_firmware_update_offline_message)
        )
    }

    fun isEnvoyConnectedViaWifiOrEthernet(): Boolean =
        selroBexViewModel.getWifiConnection().value?.second == true || selroBexViewModel.getEthernetConnection().value?.second == true

    fun isEnsemble3_0(): Boolean =
        AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0") && system?.isEnsemble3NaByCountry() == true

    fun checkAndConnectAPmode(networkId: String) {
        apModeNetworkId = networkId
        activity?.let { PermissionUtility.checkLocationPermissionAndGpsEnabled(it, CheckAndConnectApModeListener(this, networkId)) }
    }

    fun enableWifi(networkId: String) {
        startActivity(NetworkConnectionHelper.getWifiPanelIntent())
        apModeNetworkId = networkId
    }

    fun showAPModeError() {
        Utility.showToast(context, getString(R.string.connect_to_envoy_via_ap_mode_to_proceed))
    }

    fun showBleDialog() {
        val serialNumbers = ArrayList(system?.envoys?.mapNotNull { it.serialNumber } ?: emptyList())
        (activity as? MainActivity)?.addFragment(EnvoyBleConnectivityFragment.newInstance(serialNumbers), true, true)
    }

    fun showUIAfterSettingWifiOverBle() {
        apModeNetworkId?.let { connectedEnvoysViaBle[it] = true }
        selroBexViewModel.fetchEnvoyData()
    }

    companion object {
        fun newInstance(
            systemData: EnSystem?,
            singleCall: Boolean = false,
            wifiCallback: FragmentNavigationListener? = null,
            shouldShowFirmwareUpdateDialog: Boolean = false
        ): SelroBexFragment = SelroBexFragment().also {
            it.system = systemData
            it.singleCall = singleCall
            it.navigationListener = wifiCallback
            it.shouldShowFirmwareUpdateDialog = shouldShowFirmwareUpdateDialog
        }

        fun newInstance(
            system: EnSystem?,
            navigateToUpdateMicros: Boolean,
            navigationListener: FragmentNavigationListener?,
            checkOTAStatus: Boolean,
            isMIQ8OTAStarted: Boolean = false,
            isIQ8POTAStarted: Boolean = false
        ): SelroBexFragment = SelroBexFragment().also {
            it.system = system
            it.navigateToUpdateMicros = navigateToUpdateMicros
            it.navigationListener = navigationListener
            it.checkOTAStatus = checkOTAStatus
            it.isMIQ8OTAStarted = isMIQ8OTAStarted
            it.isIQ8POTAStarted = isIQ8POTAStarted
        }
    }
}
