/*
 * Drives the installer's connection to a gateway device and publishes what it learns through
 * LiveData fields and a StateFlow for the UI to observe. Most methods set a loading message,
 * enqueue a call on the client from EnvoyApiClientHelper, then clear loading with setLoading() in
 * the callback and either fill fields or report through setError. Some calls chain into others,
 * such as DHCP to IP renewal to re-reading the current IP, or connectToEnvoy into version,
 * provisioning, cellular and tunnel lookups. Wi-Fi setup over BLE runs as suspend functions
 * bounded by withTimeout and publishes with postValue. fetchEnvoyDataProgressState drops a second
 * public fetchEnvoyData while one is running, and upgrade status is polled every 3 seconds through
 * one main-thread Handler runnable.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.ble.BleManager
import com.dalvaza.installer.ble.device.Transport
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.core.data.envoy.IpResponse
import com.dalvaza.installer.model.data.EnvoyDiscoveryData
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.UpdateFirmwareResponse
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.SelroBexUIUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FirmwareSecurityUpdateWorkManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber

/**
 * Open repository that layers state fields and follow-up calls on top of SelroBexBaseRepo,
 * overriding connectToEnvoy and getEnvoyStatus to wrap their listeners.
 */
open class SelroBexRepo : SelroBexBaseRepo() {

    companion object {}

    /**
     * Connection kinds a screen can pick from, which code can also rebuild from a stored ordinal
     * through get.
     */
    enum class SelroBexType {
        ETHERNET, WIFI, CELLULAR, NONE, HEMS;

        companion object {
            /**
             * Maps an ordinal back to its constant and falls back to NONE when the index is out of
             * range: get(1) gives WIFI, while get(7) or get(-1) throws inside values() and yields
             * NONE.
             */
            fun get(ordinal: Int): SelroBexType {
                return try {
                    values()[ordinal]
                } catch (e: Exception) {
                    NONE
                }
            }
        }
    }


    /**
     * Provisioning record for the current serial number, read from the local database by
     * getProvisionDetails, or null when no serial is set.
     */
    val lastProvisionData: MutableLiveData<EnvoyProvisionDetail?> = MutableLiveData()
    /**
     * Discovery result carrying a gateway's serial number and IP; it is set outside this class.
     */
    val envoySerialNumberIp: MutableLiveData<EnvoyDiscoveryData?> = MutableLiveData()

    // First -> Connection Status, Second -> Is Force Fetch Cloud Open
    val isTunnelConnectionOpen: MutableLiveData<Pair<Boolean?, Boolean?>> = MutableLiveData()
    /**
     * Gateway list returned by getEnvoyInfoFromEnlighten; set to null when that call fails.
     */
    val envoyInfoFromEnlighten: MutableLiveData<List<EnvoyInfoFromEnlighten>?> = MutableLiveData()
    /**
     * Set to true by a successful IP renewal, static IP set or Wi-Fi join; setStaticIP and
     * setToDHCP reset it to false first, so observers see a change on every attempt.
     */
    val isConnectionSuccessful: MutableLiveData<Boolean> = MutableLiveData()
    val shouldShowUpgradeDialog: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * True while the upgrade-status poll keeps getting 202; cleared by any other reply or by an
     * error.
     */
    val isEnvoyUpdateInProgress: MutableLiveData<Boolean?> = MutableLiveData(false)
    val envoyUpdateViaEnlightenResponse: MutableLiveData<Pair<Boolean, UpdateFirmwareResponse?>> = MutableLiveData()
    val ethernetIP: MutableLiveData<String> = MutableLiveData()
    val isEthconnectionSuccessful: MutableLiveData<Boolean> = MutableLiveData()
    val ethernetType: MutableLiveData<String> = MutableLiveData()
    /**
     * Mirrors the busy state of the Ethernet IP calls, which is separate from the shared
     * setLoading message.
     */
    val loadingInProgress: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Ethernet settings filled together by getCurrentEthIP from a single IpResponse.
     */
    val netmask: MutableLiveData<String?> = MutableLiveData()
    val gatewayip: MutableLiveData<String?> = MutableLiveData()
    val pDNS: MutableLiveData<String?> = MutableLiveData()
    val sDNS: MutableLiveData<String?> = MutableLiveData()

    private val bleManager = BleManager.instance
    /**
     * SSID list read over BLE, each with a flag; an empty list is posted when the read times out,
     * fails, or ends without completion.
     */
    val ssidList: MutableLiveData<List<Pair<String, Boolean>>> = MutableLiveData()
    /**
     * Result of sending Wi-Fi credentials over BLE; this class only posts false, on timeout or
     * error.
     */
    val isSsidSentToEnvoy: MutableLiveData<Boolean?> = MutableLiveData()
    var isFirmwareUpgradeInProgress = false
    /**
     * Handler on the main looper, so the delayed upgrade poll and the LiveData writes it triggers
     * run on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * The one pending upgrade-status poll; kept so removeHandlerCallback can cancel it before
     * another is scheduled.
     */
    private var mRunnable: Runnable? = null
    /**
     * Gate for the public fetchEnvoyData: a new fetch starts only from NOT_INITIATED or COMPLETE,
     * and connectToEnvoy or the fetch listener sets it back to COMPLETE.
     */
    val fetchEnvoyDataProgressState: MutableStateFlow<NetworkCallProgressState?> =
        MutableStateFlow(NetworkCallProgressState.NOT_INITIATED)

    /**
     * Turned on by the upgrade poll when an update was running and the status call then fails with
     * a server error or a code below -1000.
     */
    val isEnvoyRebootInProgress: MutableLiveData<Boolean?> = MutableLiveData(false)
    val isEnvoySecurityPackageOutOfDate: MutableLiveData<Boolean?> = MutableLiveData()
    /**
     * Progress text relayed from FirmwareSecurityUpdateWorkManager by updateFirmwareSecurityFiles.
     */
    val securityFileUpdateProgress: MutableLiveData<String> = MutableLiveData()
    /**
     * Loading text for the non-AP-mode lookup; set to null when that lookup ends, unless the BLE
     * SSID list is already present but empty.
     */
    val nonAPmodeEnvoyDataProgress: MutableLiveData<String?> = MutableLiveData()

    /**
     * Derives the firmware version from envoyInfo when it holds a value; otherwise it leaves
     * currentEnvoyFirmwareVersion unchanged.
     */
    private fun checkEnvoyVersion(context: Context) {
        val physicalEnvoy = envoyInfo.value
        if (physicalEnvoy != null) {
            currentEnvoyFirmwareVersion.value = getFirmwareVersion(physicalEnvoy)
        }
    }

    /**
     * Looks up the provisioning record by the current serial; the result is null when there is no
     * serial, no database helper or no DAO.
     */
    private fun getProvisionDetails(context: Context) {
        lastProvisionData.value = if (currentEnvoySerialNumber.value != null) {
            val databaseHelper = (context.applicationContext as ITKApplication).databaseHelper
            databaseHelper?.envoyProvisionDao()?.getProvisionDetails(currentEnvoySerialNumber.value!!)
        } else {
            null
        }
    }

    /**
     * Cancels any pending upgrade poll and forgets it, so at most one delayed poll is waiting at a
     * time.
     */
    private fun removeHandlerCallback() {
        mRunnable?.let { mHandler.removeCallbacks(it) }
        mRunnable = null
    }

    /**
     * Starts the upgrade-status poll; checkIfEnvoyUpdateOrRestartIsInProgress keeps it going while
     * the gateway answers 202.
     */
    fun checkEnvoyUpdate(context: Context) {
        Timber.i("checking envoy update")
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        val call: Call<EnvoyUpgradeResponse> = apiClient.getUpgradeStatus()
        call.enqueue(checkIfEnvoyUpdateOrRestartIsInProgress(context))
    }

    /**
     * Always passes false for fetchStatus to the base connect and runs the real status fetch here
     * only after a successful connection, so it runs after the connect has succeeded.
     */
    override fun connectToEnvoy(
        context: Context, ip: String, serialNumber: String,
        fetchStatus: Boolean, isRefreshRequest: Boolean, statusListener: StatusListener?,
    ) {
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            false,
            isRefreshRequest,
            object : StatusListener{
                override fun onComplete(isSuccess: Boolean) {
                    // The caller hears the result before any follow-up work starts, on success and
                    // on failure alike.
                    statusListener?.onComplete(isSuccess)
                    if (!isSuccess) {
                        // A failed connect still ends the fetch, so that the gate in
                        // fetchEnvoyData lets the next attempt through.
                        fetchEnvoyDataProgressState.value = NetworkCallProgressState.COMPLETE
                        return
                    }

                    // Runs on the IO dispatcher without waiting, so the status fetch overlaps with
                    // the four lookups started below on the current thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        fetchEnvoyStatus(fetchStatus, context)
                    }

                    // Follow-up lookups run only after a successful connect: firmware version,
                    // stored provisioning, cellular info, then tunnel state.
                    checkEnvoyVersion(context)
                    getProvisionDetails(context)
                    fetchCellularInfo(context, null)
                    getTunnelConnection(context)
                }
            },
        )
    }

    /** Fetches the gateway status and Wi-Fi networks when [fetchStatus] asks for them, then marks the fetch COMPLETE. */
    private suspend fun CoroutineScope.fetchEnvoyStatus(fetchStatus: Boolean, context: Context) =
        connectToEnvoyOnComplete(this@SelroBexRepo, fetchStatus, context)

    /** Whether a failed connection to the gateway in AP mode is tried again. */
    private fun updateApModeRetryOnFailureStatus(retryOnFailure: Boolean) {
        apModeRetryOnFailure = retryOnFailure
    }

    fun fetchCellularDetail(context: Context) {
        setLoading(context.getString(R.string.fetching_cellular_details))
        super.fetchCellularInfo(context) { isSuccess, response ->
            onCellularDetailFetched(isSuccess, response)
        }
    }

    /**
     * Public fetch that is dropped while another fetch is in progress; for example, a second tap
     * while the state is IN_PROGRESS only logs the state and returns.
     */
    fun fetchEnvoyData(
        context: Context,
        isRefreshRequest: Boolean,
        fetchStatus: Boolean,
        retryOnFailure: Boolean,
    ) {
        Timber.i("fetchEnvoyDataProgressState: ${fetchEnvoyDataProgressState.value}")
        if (fetchEnvoyDataProgressState.value != NetworkCallProgressState.NOT_INITIATED
            && fetchEnvoyDataProgressState.value != NetworkCallProgressState.COMPLETE) {
            return
        }
        fetchEnvoyDataProgressState.value = NetworkCallProgressState.IN_PROGRESS
        // Stored before the fetch starts, so that the base repo uses this retry choice for this
        // attempt.
        updateApModeRetryOnFailureStatus(retryOnFailure)
        fetchEnvoyData(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                // Marked COMPLETE on success and on failure, so that a later call can start again.
                fetchEnvoyDataProgressState.value = NetworkCallProgressState.COMPLETE
                if (!isSuccess) {
                    setLoading()
                    // Unable to connect to Envoy and fetch data -> not connected to AP Mode
                    ethernetConnection.value = null
                    wifiConnection.value = null
                    cellularConnection.value = null
                    Timber.i("Phone is not connected in AP Mode")
                } else {
                    Timber.i("Phone is connected in AP Mode")
                }
            }
        }, fetchStatus, isRefreshRequest)
    }

    /**
     * Calls the inherited fetchEnvoyData directly, without the progress-state gate, and goes on to
     * the cellular details only when the fetch succeeds.
     */
    fun fetchEnvoyDataForCellular(context: Context) {
        setLoading(context.getString(R.string.loading_))
        fetchEnvoyData(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    // Only fetch data if user is connected to AP Mode
                    fetchCellularDetail(context)
                    Timber.i("Phone is connected in AP Mode")
                } else {
                    Timber.i("Phone is not connected in AP Mode")
                }
            }
        }, fetchStatus = false)
    }

    /**
     * Reads the gateway's current Ethernet settings; a null response leaves every field null and
     * the type "Static", because only dhcp == true gives "DHCP".
     */
    fun getCurrentEthIP(context: Context) {
        setLoading(context.getString(R.string.loading))
        loadingInProgress.value = true
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        val call: Call<IpResponse> = apiClient.getCurrentIP()
        call.enqueue(object : ApiCallback<IpResponse>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                loadingInProgress.value = false
                Timber.i("failed getting IP address")
            }

            override fun onSuccess(response: IpResponse?, headers: Headers) {
                setLoading()
                loadingInProgress.value = false
                ethernetIP.value = response?.ip
                gatewayip.value = response?.gateway
                netmask.value = response?.netmask
                pDNS.value = response?.primary_dns
                sDNS.value = response?.secondary_dns
                if (response?.dhcp == true)
                    ethernetType.value = "DHCP"
                else ethernetType.value = "Static"
            }
        })
    }

    /**
     * Builds a client aimed at the given IP instead of the current gateway and leaves the reply to
     * EnvoySerialNumberCallback.
     */
    fun getEnvoySerialNumber(context: Context, envoyIp: String) {
        val apiRx = EnvoyApiClientHelper.getClient(context, envoyIp)
        apiRx.getInfo().enqueue(EnvoySerialNumberCallback(context, this, envoyIp))
    }

    /**
     * Wraps the caller's listener in EnvoyStatusListener before handing it to the base class, so
     * this repo takes part in handling the status result.
     */
    override fun getEnvoyStatus(context: Context, statusListener: StatusListener?, showLoader: Boolean, callCompleteListener: CallCompleteListener<Boolean>?) {
        super.getEnvoyStatus(context,
            EnvoyStatusListener(statusListener, this, context, showLoader),
            showLoader, callCompleteListener)
    }

    /**
     * Reads whether the tunnel is open; a missing "tunnel_open" key counts as closed, and the
     * second value false marks a plain check rather than an update.
     */
    fun getTunnelConnection(context: Context) {
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        apiClient.tunnelConnectionStatus().enqueue(object : ApiCallback<HashMap<String, Boolean>>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                // On failure only an error is raised; isTunnelConnectionOpen keeps its previous
                // value.
                setError(
                    "Failed to get the tunnel connection",
                    Exception(response.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY,
                )
            }

            override fun onSuccess(
                response: HashMap<String, Boolean>?,
                headers: Headers,
            ) {
                Timber.i("Successfully fetched the tunnel connection")
                isTunnelConnectionOpen.value = Pair(response?.get("tunnel_open") ?: false, false)
            }
        })
    }

    /**
     * Asks the BLE device for visible SSIDs within a time limit; WifiListCallback reports
     * completion through the lambda, and the finally block posts an empty list if completion never
     * arrived.
     */
    suspend fun getWifiList(context: Context) {
        setLoading(context.getString(R.string.envoy_ble_connectivity_getting_wifi_list))
        Timber.i("#wifiSsidOverBle: Getting wifi ssid via BLE")

        var isFetchDataComplete = false
        try {
            // The limit is the configured BLE discovery seconds times 1000 in milliseconds; with
            // no config it is 60 × 1000 = 60000 ms, and multiplying by a Long keeps the product a
            // Long.
            withTimeout((ITKAppConfig.INSTANCE?.bleDiscoveryTimeSeconds ?: 60) * 1.toLong() * 1000) {
                bleManager.fetchData(
                    1,
                    Transport(),
                    WifiListCallback(this@SelroBexRepo) { isComplete ->
                        isFetchDataComplete = isComplete
                    }
                )
            }
        } catch (e: TimeoutCancellationException) {
            Timber.i("#wifiSsidOverBle: Getting wifi ssid request timed out! - $e")
            setLoading()
            // postValue is used because a suspend function may resume off the main thread.
            ssidList.postValue(emptyList())
            isFetchDataComplete = true
        } catch (e: Exception) {
            Timber.i("#wifiSsidOverBle: Caught Exception - $e")
            setLoading()
            ssidList.postValue(emptyList())
            isFetchDataComplete = true
        } finally {
            setLoading()
            // Covers a fetch that ends without error and without the callback reporting
            // completion, so observers still get a list.
            if(!isFetchDataComplete) {
                ssidList.postValue(emptyList())
            }
            Timber.i("#wifiSsidOverBle: Getting wifi ssid finished!")
        }
    }

    /**
     * Asks the gateway for a new eth0 address; on success it re-reads the settings through
     * getCurrentEthIP, which sets loading again.
     */
    fun renewIP(context: Context) {
        loadingInProgress.value = true
        setLoading(context.getString(R.string.loading))
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        val call: Call<ResponseBody> = apiClient.renewIP("getnewipaddr", "eth0")
        call.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                loadingInProgress.value = false
                Timber.i("failed updating IP address")
                setError(
                    context.getString(R.string.ip_error_retry),
                    Exception(response.toString()),
                    ErrorShow.DIALOG,
                    ErrorType.NETWROK,
                )
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                setLoading()
                isConnectionSuccessful.value = true
                loadingInProgress.value = false
                Timber.i("successfuly updated IP address")
                getCurrentEthIP(context)
            }
        })
    }

    /**
     * Sends a fixed static configuration for eth0; on success the new values are not re-read, so
     * the Ethernet fields keep what getCurrentEthIP last fetched.
     */
    fun setStaticIP(context: Context, ip: String, netmask: String, gatewayip: String, primarydns: String, secondarydns: String) {
        isConnectionSuccessful.value = false
        loadingInProgress.value = true
        setLoading(context.getString(R.string.loading))
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        val call: Call<ResponseBody> = apiClient.setStaticIp("set", "off", "eth0", ip, netmask, gatewayip, primarydns, secondarydns)
        call.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                loadingInProgress.value = false
                Timber.i("failed updating Static IP address")
                setError(
                    context.getString(R.string.static_error_retry),
                    Exception(response.toString()),
                    ErrorShow.DIALOG,
                    ErrorType.NETWROK,
                )
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                isConnectionSuccessful.value = true
                setLoading()
                loadingInProgress.value = false
                Timber.i("successfuly updated IP address")
            }
        })
    }

    /**
     * Switches to DHCP and then chains renewIP and getCurrentEthIP, so isConnectionSuccessful
     * turns true only when the renewal also succeeds.
     */
    fun setToDHCP(context: Context) {
        isConnectionSuccessful.value = false
        loadingInProgress.value = true
        setLoading(context.getString(R.string.loading))
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        val call: Call<ResponseBody> = apiClient.setDHCP("set", "on")
        call.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                loadingInProgress.value = false
                Timber.i("failed updating IP address")
                setError(
                    context.getString(R.string.ip_error_retry),
                    Exception(response.toString()),
                    ErrorShow.DIALOG,
                    ErrorType.NETWROK,
                )
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                setLoading()
                loadingInProgress.value = false
                Timber.i("successfuly updated IP address")
                renewIP(context)
            }
        })
    }

    /**
     * Sends SSID and password over BLE within two minutes; this method only reports failure, and
     * SetWifiSsidCallback gets the timeout scope and this repo to report the rest.
     */
    suspend fun setWifiSsid(ssid: String, password: String, context: Context) {
        setLoading(context.getString(R.string.connecting_to, ssid))
        try {
            withTimeout(Constants.TimeConstants.MINUTES_2) {
                bleManager.fetchData(
                    2,
                    Transport(ssid = ssid, passKey = password),
                    SetWifiSsidCallback(this, this@SelroBexRepo, ssid)
                )
            }
        } catch (e: TimeoutCancellationException) {
            Timber.i("#wifiSsidOverBle: Setting wifi request timed out! - $e")
            isSsidSentToEnvoy.postValue(false)
            setLoading()
        } catch (e: Exception) {
            Timber.i("#wifiSsidOverBle: Caught Exception - $e")
            isSsidSentToEnvoy.postValue(false)
            setLoading()
        } finally {
            setLoading()
            Timber.i("#wifiSsidOverBle: Setting wifi finished!")
        }
    }

    /**
     * Fetches the Wi-Fi networks the gateway sees into wifiResponse and selectedWifiNetwork;
     * pollingDuration falls back to 10 when null, and the listener hears when the call ends.
     */
    fun getWirelessNetworks(
        context: Context,
        pollingDuration: Int? = null,
        disableLoading: Boolean = false,
        listener: CallCompleteListener<Boolean>? = null
    ) {
        if (!disableLoading) setLoading(context.getString(R.string.fetching_networks))
        // When getClient returns null nothing is enqueued and the listener is not called, since
        // the safe calls skip the request.
        EnvoyApiClientHelper.getClient(context)?.getWireless(pollingDuration ?: 10)
            ?.enqueue(object : ApiCallback<EnvoyWirelessResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    if (!disableLoading) setLoading()
                    setError(context.getString(R.string.failed_to_fetch_wifi_networks), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                    listener?.onComplete(false, false)
                }

                override fun onSuccess(response: EnvoyWirelessResponse?, headers: Headers) {
                    if (!disableLoading) setLoading()
                    // The selected network changes only when a response is present, while
                    // wifiResponse is set even to null.
                    response?.let { selectedWifiNetwork.value = it.currentNetwork }
                    wifiResponse.value = response
                    listener?.onComplete(true, true)
                }
            })
    }

    /**
     * Creates a new EnvoyInventoryRepo for each call and passes the listener through unchanged.
     */
    fun getEnsembleInventory(context: Context, listener: CallCompleteListener<List<EnsembleInventory>>?) =
        EnvoyInventoryRepo().fetchEnsembleInventory(context, true, listener)

    /**
     * Joins the gateway to a scanned network; a null password is sent as an empty string, and auto
     * is used only in the activation log.
     */
    fun setWirelessNetwork(context: Context, network: Site, password: String?, auto: Boolean) {
        setLoading(context.getString(R.string.connecting_to, network.ssid))
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        val call: Call<ResponseBody> = apiClient.setWirelessNetwork(
            "backbone_manual_form",
            network.mac,
            0, network.ssid,
            0, network.securityMode,
            network.encryptionType, password ?: "", "doit",
        )
        call.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                setError(
                    context.getString(R.string.unable_to_connect_to_wifi_please_make_sure_the_credentials_are_valid),
                    Exception(response.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY,
                )
                isConnectionSuccessful.value = false
                ActivationLogUtils.logWifiConfigurationEvent(context, network.ssid, "failed", auto)
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                setLoading()
                isConnectionSuccessful.value = true
                // After a successful join the network list is fetched again, so the current
                // network shown comes from the gateway.
                getWirelessNetworks(context)
                ActivationLogUtils.logWifiConfigurationEvent(context, network.ssid, "success", auto)
            }
        })
    }

    fun updateFirmwareSecurityFiles(
        context: Context, viewLifecycleOwner: LifecycleOwner, workManager: WorkManager,
        firmwareVersion: String,
    ) {
        // Does nothing when systemData has no value; otherwise a new manager is made for each
        // call.
        systemData.value?.let {
            val manager = FirmwareSecurityUpdateWorkManager()
            // The observer is bound to viewLifecycleOwner, so progress stops being relayed once
            // that owner is destroyed.
            manager.reportProgress.observe(viewLifecycleOwner) { progress ->
                securityFileUpdateProgress.postValue(progress)
            }
            manager.updateFirmwareSecurityFiles(context, viewLifecycleOwner, firmwareVersion, workManager)
        }
    }

    /**
     * Opens or closes the tunnel; on success the second value true marks the result as coming from
     * this update, and the log records whether the tunnel ended up open.
     */
    fun updateTunnelConnection(context: Context, shouldTurnOn: Boolean) {
        setLoading(context.getString(R.string.please_wait_))
        val apiClient = EnvoyApiClientHelper.getClient(context)!!
        apiClient.updateTunnelConnection(if (shouldTurnOn) "tunnelopen" else "tunnelclose")
            .enqueue(object : ApiCallback<HashMap<String, Boolean>>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setError(
                        "Failed to update the tunnel connection",
                        Exception(response.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY,
                    )
                    setLoading()
                }

                override fun onSuccess(
                    response: HashMap<String, Boolean>?,
                    headers: Headers,
                ) {
                    Timber.i("Successfully updated the tunnel connection")
                    isTunnelConnectionOpen.value =
                        Pair(response?.get("tunnel_open") ?: false, true)
                    val data = isTunnelConnectionOpen.value
                    ActivationLogUtils.logDalvazaSupportEvent(
                        context,
                        data?.first == true
                    )
                    setLoading()
                }
            })
    }

    /**
     * Loads gateway details through OAuth2ApiClientHelper; no call is made when it has no
     * instance, and a null body on success changes nothing.
     */
    fun getEnvoyInfoFromEnlighten(context: Context, systemId: Long, showLoader: Boolean) {
        Timber.i("getEnvoyInfoFromEnlighten..")
        if(showLoader) {
            nonAPmodeEnvoyDataProgress.value = context.getString(R.string.loading)
        }
        val callback: Call<List<EnvoyInfoFromEnlighten>>? =
            OAuth2ApiClientHelper.getInstance(context)?.getEnvoyInfo(systemId)
        callback?.enqueue(object : ApiCallback<List<EnvoyInfoFromEnlighten>>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Couldn't fetch the envoy info from Enlighten (error code) :$code")
                // The progress text is cleared only when the BLE SSID list is not already present
                // and empty, as isGetSsidListRequestComplete decides.
                if(!isGetSsidListRequestComplete()) {
                    nonAPmodeEnvoyDataProgress.value = null
                }
                envoyInfoFromEnlighten.value = null
            }

            override fun onSuccess(
                response: List<EnvoyInfoFromEnlighten>?,
                headers: Headers,
            ) {
                if (response != null) {
                    envoyInfoFromEnlighten.value = response
                    // Only the first entry sets the firmware version and the connected flag; an
                    // empty list sets the flag to false and keeps the old version.
                    if (response.size > 0) {
                        //for now and showing fw version of first envoy as we are checking only first index for envoy details
                        currentEnvoyFirmwareVersion.value = response[0].envoySwVersion
                        isEnvoyEnlightenConnected.value =
                            SelroBexUIUtil.isEnvoyNetworkConnectedNonAPmode(response[0])
                    } else {
                        isEnvoyEnlightenConnected.value = false
                    }
                    if(!isGetSsidListRequestComplete()) {
                        nonAPmodeEnvoyDataProgress.value = null
                    }
                }
            }
        })
    }

    /**
     * Only clears loading; the success flag and response are not read here.
     */
    private fun onCellularDetailFetched(isSuccess: Boolean?, response: CellularResponse?) {
        setLoading()
    }

    /**
     * Builds a callback that polls the upgrade status: each reply first cancels any pending poll,
     * and a 202 marks the update in progress and schedules the same request again after 3000 ms.
     */
    private fun checkIfEnvoyUpdateOrRestartIsInProgress(context: Context): ApiCallback<EnvoyUpgradeResponse> {
        return object : ApiCallback<EnvoyUpgradeResponse>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("checkIfEnvoyUpdateOrRestartIsInProgress on error $code")
                removeHandlerCallback()

                // A server error such as 503 during an update is read as a reboot; a 404 in the
                // same state only clears the update flag.
                if (isEnvoyUpdateInProgress.value == true && (code >= 500 || code < -1000)) {
                    isEnvoyRebootInProgress.value = true
                }
                isEnvoyUpdateInProgress.value = false
            }

            override fun onSuccess(response: EnvoyUpgradeResponse?, headers: Headers) {
                removeHandlerCallback()
                Timber.i("checkIfEnvoyUpdateOrRestartIsInProgress onSuccess ")
                if (response?.statusCode == 202) {
                    Timber.i("checkIfEnvoyUpdateOrRestartIsInProgress 202 and checking after 3 seconds")
                    isEnvoyUpdateInProgress.value = true
                    // The runnable builds a new callback from this method, so polling continues
                    // for as long as 202 keeps coming back.
                    mRunnable = Runnable {
                        val apiClient = EnvoyApiClientHelper.getClient(context)!!
                        val call: Call<EnvoyUpgradeResponse> = apiClient.getUpgradeStatus()
                        call.enqueue(checkIfEnvoyUpdateOrRestartIsInProgress(context))
                    }
                    mRunnable?.let {
                        mHandler.postDelayed(it, 3000L)
                    }
                } else {
                    Timber.i("checkIfEnvoyUpdateOrRestartIsInProgress ${response?.statusCode}")
                    isEnvoyUpdateInProgress.value = false
                }
            }
        }
    }

    /**
     * Returns true only when the Envoy is connected via BLE and the SSID list is present but empty.
     */
    private fun isGetSsidListRequestComplete(): Boolean{
        return EnvoyHelper.isEnvoyConnectedViaBle && ssidList.value?.isEmpty() == true
    }

    /**
     * Drops the BLE link held by the shared BleManager instance.
     */
    fun disconnectBle(){
        bleManager.disconnectFromBleDevice()
    }
}
