/*
 * Connects the app to a local gateway, at the Wi-Fi address SiteDataManager holds or at a fixed
 * fallback address, reads its info, status, meters, firmware, comms and error state, and writes
 * meter states, DER details, ESS update and backup settings back. Most calls are enqueued
 * asynchronously and publish their result into one of the repo's LiveData streams and often into
 * the SiteDataManager singleton, where later methods read it again. A connection runs
 * fetchEnvoyData, then connectToEnvoy, which on success may schedule getEnvoyStatus and then
 * confirms through confirmConnectionStatusEntrez or schedules getFirmwareUpdateState. Loading and
 * errors go through the inherited setLoading and setError.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.MSeriesOverrideParamsListener

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.model.data.envoy.CurrentNetwork
import com.dalvaza.installer.core.data.envoy.DERDetails
import com.dalvaza.installer.core.data.envoy.SolrovoManualOverrideResponse
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.core.data.envoy.AutoESSUpdateStartResponse
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo.SelroBexType
import com.dalvaza.installer.utils.AWSUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.withContext
import com.dalvaza.installer.utils.SelroBexUIUtil
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.repository.UpdateFullBackupCallback
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DevicesStatus
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.core.data.SolrovoErrorState
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.view.base.BaseRepo
import com.dalvaza.installer.repository.FetchGeneratorDataCallback
import com.dalvaza.installer.repository.FetchMeterDataCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import retrofit2.Call
import timber.log.Timber
import java.net.HttpURLConnection
import java.util.LinkedList
import java.util.regex.Pattern

/**
 * Holds every LiveData stream that observers read for the gateway and the calls that fill them;
 * the class and connectToEnvoy, fetchEnvoyData and getEnvoyStatus are open, so a subclass can
 * change how a connection is made while keeping the same streams.
 */
open class SelroBexBaseRepo : BaseRepo() {
    // The streams below are read both as properties and through their get/is functions.
    @get:JvmName("isEnvoyEnlightenConnectedLiveData")
    val isEnvoyEnlightenConnected = MutableLiveData<Boolean>()
    /**
     * Each stream that also has an explicit getX() or isX() function below has its property getter
     * renamed with JvmName; without it the getter and the function would share one JVM signature
     * and the class would not compile.
     */
    @get:JvmName("isPhoneEnvoyConnectedLiveData")
    val isPhoneEnvoyConnected = MutableLiveData<Boolean>()
    @get:JvmName("isPhoneEnlightenConnectedLiveData")
    val isPhoneEnlightenConnected = MutableLiveData<Boolean>()
    @get:JvmName("metersLiveData")
    val meters = MutableLiveData<ArrayList<MeterResponse>>()
    /**
     * Filled by fetchGeneratorData through NetworkUtility.getCallback; it has no explicit accessor
     * below, so its getter keeps the default JVM name.
     */
    val genConfigForDetection = MutableLiveData<GenConfigResponse?>()
    @get:JvmName("envoyStatusLiveData")
    val envoyStatus = MutableLiveData<EnvoyStatus>()
    @get:JvmName("envoyInfoLiveData")
    val envoyInfo = MutableLiveData<PhysicalEnvoy>()
    @get:JvmName("envoyTypeLiveData")
    val envoyType = MutableLiveData<String>()
    @get:JvmName("currentEnvoySerialNumberLiveData")
    val currentEnvoySerialNumber = MutableLiveData<String>()
    @get:JvmName("currentEnvoyFirmwareVersionLiveData")
    val currentEnvoyFirmwareVersion = MutableLiveData<String>()
    @get:JvmName("cellularInfoLiveData")
    lateinit var cellularInfo: MutableLiveData<CellularResponse>
    lateinit var cellularModemAndCommsKitConnectivity: MutableLiveData<EnvoyCommunicationDeviceConnectivityStatus?>
    @get:JvmName("essAutoUpdateEnabledLiveData")
    lateinit var essAutoUpdateEnabled: MutableLiveData<Boolean>
    @get:JvmName("fullBackupForEssUpgradedLiveData")
    lateinit var fullBackupForEssUpgraded: MutableLiveData<Boolean>
    @get:JvmName("wifiConnectionLiveData")
    lateinit var wifiConnection: MutableLiveData<Pair<String?, Boolean>?>
    @get:JvmName("ethernetConnectionLiveData")
    lateinit var ethernetConnection: MutableLiveData<Pair<String?, Boolean>?>
    @get:JvmName("cellularConnectionLiveData")
    lateinit var cellularConnection: MutableLiveData<Pair<String?, Boolean>?>
    /**
     * Gateways replaced on the site; fetchEnvoyData adds them to the site's own gateways before
     * looking for the one the phone is on, so a gateway in this list is matched even when
     * systemData does not list it.
     */
    lateinit var listOfReplaceEnvoys: LinkedList<Envoy>
    @get:JvmName("mSeriesParameterDownloadStatusLiveData")
    lateinit var mSeriesParameterDownloadStatus: MutableLiveData<String>
    @get:JvmName("isFirmwareUpdateInProgressLiveData")
    lateinit var isFirmwareUpdateInProgress: MutableLiveData<Boolean>
    /**
     * Written by getManualOverrideStatus: true or false from a response, false on a call error or
     * when reading the response throws; it holds null until the first answer.
     */
    lateinit var isSolrovoManualOverrideEnabled: MutableLiveData<Boolean?>

    /** Whether a failed connection to the gateway in AP mode is tried again (ConnectToEnvoyCallback). */
    var apModeRetryOnFailure = false
    @get:JvmName("mSeriesParameterDownloadLoadingLiveData")
    lateinit var mSeriesParameterDownloadLoading: MutableLiveData<String>
    lateinit var updateDerDetailsToEnvoy: MutableLiveData<DERDetails?>
    lateinit var solrovoDerDetails: MutableLiveData<DERDetails?>
    lateinit var updateSolrovoDerDetails: MutableLiveData<DERDetails?>
    @get:JvmName("wifiResponseLiveData")
    lateinit var wifiResponse: MutableLiveData<EnvoyWirelessResponse>
    @get:JvmName("selectedWifiNetworkLiveData")
    lateinit var selectedWifiNetwork: MutableLiveData<CurrentNetwork>
    /**
     * The Set-Cookie value from the last gateway info response that reached connectToEnvoy's
     * onSuccess; null until then, and null when that response carried no such header.
     */
    var cookies: String? = null
    @get:JvmName("selroBexStatusLiveData")
    val selroBexStatus = MutableLiveData<com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus>()
    @get:JvmName("firmwareUpdateEstimatedTimeLiveData")
    val firmwareUpdateEstimatedTime = MutableLiveData<String>()
    @get:JvmName("isSolrovoErrorBitSetLiveData")
    val isSolrovoErrorBitSet = MutableLiveData<Pair<Boolean, Boolean>>()
    @get:JvmName("firmwareSecurityVersionLiveData")
    val firmwareSecurityVersion = MutableLiveData<String>()
    @get:JvmName("shouldCheckSolrovoError30SecLiveData")
    val shouldCheckSolrovoError30Sec = MutableLiveData<Boolean>()
    @get:JvmName("isSolrovoDeviceResetLiveData")
    val isSolrovoDeviceReset = MutableLiveData<Boolean>()
    @get:JvmName("ensembleOneGridProfilesLiveData")
    val ensembleOneGridProfiles = MutableLiveData<List<ZalleRio>?>()
    @get:JvmName("shouldShowDCSwitchPopupLiveData")
    val shouldShowDCSwitchPopup = MutableLiveData<Boolean>()
    @get:JvmName("isPCUsCommunicatingLiveData")
    val isPCUsCommunicating = MutableLiveData<Boolean>()
    @get:JvmName("isDCSwitchOffForEnchargesLiveData")
    val isDCSwitchOffForEncharges = MutableLiveData<Boolean>()
    @get:JvmName("responseDataLiveData")
    val responseData = MutableLiveData<Boolean>()
    @get:JvmName("prodMeterReadingLiveData")
    val prodMeterReading = MutableLiveData<MeterReadingsResponse>()
    val ensemblePairingData = MutableLiveData<EnsembleDevicesProvisionStatus?>()

    /**
     * Assigns every lateinit stream and the replace-gateway list, so none of them is read
     * uninitialized once the object exists; the vals above are created at their declaration
     * instead.
     */
    init {
        cellularInfo = MutableLiveData()
        essAutoUpdateEnabled = MutableLiveData()


        wifiConnection = MutableLiveData()
        cellularConnection = MutableLiveData()
        cellularModemAndCommsKitConnectivity = MutableLiveData()
        ethernetConnection = MutableLiveData()
        listOfReplaceEnvoys = LinkedList()
        fullBackupForEssUpgraded = MutableLiveData()

        mSeriesParameterDownloadStatus = MutableLiveData()
        isFirmwareUpdateInProgress = MutableLiveData()
        isSolrovoManualOverrideEnabled = MutableLiveData()
        mSeriesParameterDownloadLoading = MutableLiveData()
        updateDerDetailsToEnvoy = MutableLiveData()
        solrovoDerDetails = MutableLiveData()
        updateSolrovoDerDetails = MutableLiveData()
        wifiResponse = MutableLiveData()
        selectedWifiNetwork = MutableLiveData()
    }

    /**
     * Explicit accessors for the same objects the properties hold; each returns the live instance,
     * so a caller can both observe it and set its value.
     */
    fun isEnvoyEnlightenConnected(): MutableLiveData<Boolean> = isEnvoyEnlightenConnected
    fun isPhoneEnvoyConnected(): MutableLiveData<Boolean> = isPhoneEnvoyConnected
    fun isPhoneEnlightenConnected(): MutableLiveData<Boolean> = isPhoneEnlightenConnected
    fun getMeters(): MutableLiveData<ArrayList<MeterResponse>> = meters
    fun getEnvoyStatus(): MutableLiveData<EnvoyStatus> = envoyStatus
    fun getEnvoyInfo(): MutableLiveData<PhysicalEnvoy> = envoyInfo
    fun getEnvoyType(): MutableLiveData<String> = envoyType
    fun getCurrentEnvoySerialNumber(): MutableLiveData<String> = currentEnvoySerialNumber
    fun getCurrentEnvoyFirmwareVersion(): MutableLiveData<String> = currentEnvoyFirmwareVersion
    fun getCellularInfo(): MutableLiveData<CellularResponse> = cellularInfo
    fun getEssAutoUpdateEnabled(): MutableLiveData<Boolean> = essAutoUpdateEnabled
    fun getFullBackupForEssUpgraded(): MutableLiveData<Boolean> = fullBackupForEssUpgraded
    fun getWifiConnection(): MutableLiveData<Pair<String?, Boolean>?> = wifiConnection
    fun getEthernetConnection(): MutableLiveData<Pair<String?, Boolean>?> = ethernetConnection
    fun getCellularConnection(): MutableLiveData<Pair<String?, Boolean>?> = cellularConnection
    fun getMSeriesParameterDownloadStatus(): MutableLiveData<String> = mSeriesParameterDownloadStatus
    fun isFirmwareUpdateInProgress(): MutableLiveData<Boolean> = isFirmwareUpdateInProgress
    fun getMSeriesParameterDownloadLoading(): MutableLiveData<String> = mSeriesParameterDownloadLoading
    fun getWifiResponse(): MutableLiveData<EnvoyWirelessResponse> = wifiResponse
    fun getSelectedWifiNetwork(): MutableLiveData<CurrentNetwork> = selectedWifiNetwork
    /**
     * The return type is inferred from selroBexStatus, the core.data status type, not the imported
     * model.data one.
     */
    fun getSelroBexStatus() = selroBexStatus
    fun getFirmwareUpdateEstimatedTime(): MutableLiveData<String> = firmwareUpdateEstimatedTime
    fun isSolrovoErrorBitSet(): MutableLiveData<Pair<Boolean, Boolean>> = isSolrovoErrorBitSet
    fun getFirmwareSecurityVersion(): MutableLiveData<String> = firmwareSecurityVersion
    fun getShouldCheckSolrovoError30Sec(): MutableLiveData<Boolean> = shouldCheckSolrovoError30Sec
    fun isSolrovoDeviceReset(): MutableLiveData<Boolean> = isSolrovoDeviceReset
    fun getEnsembleOneGridProfiles(): MutableLiveData<List<ZalleRio>?> = ensembleOneGridProfiles
    fun getShouldShowDCSwitchPopup(): MutableLiveData<Boolean> = shouldShowDCSwitchPopup
    fun isPCUsCommunicating(): MutableLiveData<Boolean> = isPCUsCommunicating
    fun isDCSwitchOffForEncharges(): MutableLiveData<Boolean> = isDCSwitchOffForEncharges
    fun getResponseData(): MutableLiveData<Boolean> = responseData
    fun getProdMeterReading(): MutableLiveData<MeterReadingsResponse> = prodMeterReading

    /**
     * Single-result callback used by the connect and fetch methods here: true on success, false on
     * each failure path that reports back.
     */
    interface StatusListener {
        fun onComplete(success: Boolean)
    }

    /**
     * Fetches the meters from the Envoy into [meters]; with [checkPcsPelSettings] the stored PCS
     * settings are then checked against the Envoy's.
     */
    fun fetchMeterData(context: Context, statusListener: StatusListener?, checkPcsPelSettings: Boolean) {
        // With checkPcsPelSettings the completion goes to FetchMeterDataCallback, given this repo,
        // the context and the listener; otherwise the inline callback copies meters into
        // SiteDataManager and then reports to the listener.
        val callBack = if (checkPcsPelSettings) FetchMeterDataCallback(this, context, statusListener)
        else object : NetworkUtility.NetworkCallBack {
            override fun onComplete(success: Boolean) {
                // meters is the same stream handed to NetworkUtility.getCallback below, so this
                // copies whatever that call left in it.
                SiteDataManager.instance.meter = meters.value
                statusListener?.onComplete(success)
            }
        }
        // When no gateway client is available the ?. chain sends nothing, and neither the callback
        // nor statusListener is invoked.
        EnvoyApiClientHelper.getClient(context)?.getMeters()
            ?.enqueue(NetworkUtility.getCallback(isLoading, errorText, meters, callBack))
    }

    /** Fetches the generator configuration from the Envoy into [genConfigForDetection]. */
    fun fetchGeneratorData(context: Context, statusListener: StatusListener?) {
        // The response lands in genConfigForDetection and FetchGeneratorDataCallback, given this
        // repo and the listener, handles completion; with no client nothing is sent and the
        // listener is not called.
        EnvoyApiClientHelper.getClient(context)?.getGeneratorConfig()
            ?.enqueue(NetworkUtility.getCallback(isLoading, errorText, genConfigForDetection,
                FetchGeneratorDataCallback(this, statusListener)))
    }

    /**
     * Asks the gateway to update all its storage devices (ESS firmware); with
     * [shouldSendCommissionOnly] it only commissions them.
     */
    fun updateAllEnsembleDevices(context: Context, shouldSendCommissionOnly: Boolean = false) {
        // The body stays empty unless commission-only is asked: false sends an empty map, true
        // sends commission_only with the string value true, not a Boolean.
        val body = HashMap<String, String>()
        if (shouldSendCommissionOnly) body["commission_only"] = "true"
        EnvoyApiClientHelper.getClient(context)?.updateAllEnsembleDevices(body)
            ?.enqueue(object : ApiCallback<AutoESSUpdateStartResponse>() {
                // Success is only logged; no stream and no listener is updated here.
                override fun onSuccess(response: AutoESSUpdateStartResponse?, headers: Headers) {
                    Timber.i("ESS update all requested: $response")
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    // A failure is raised as an ErrorShow.TOAST Envoy error carrying the raw error
                    // body as the exception message.
                    setError(context.getString(R.string.update_failed), Exception(response.toString()),
                        ErrorShow.TOAST, ErrorType.ENVOY)
                }
            })
    }

    /** The gateway confirmed that ESS auto update is off (for 8 hours). */
    fun essUpdateDisableSuccessAction(context: Context) {
        Timber.i("ESS auto update disabled on ${currentEnvoySerialNumber.value}")
        // Only the local stream changes; nothing is sent to the gateway here.
        essAutoUpdateEnabled.value = false
    }

    /** The gateway did not take the ESS auto update setting: sends it again. */
    fun retryEssUpdate(context: Context, isUpdate: String) {
        // Resends the same parameter string with no completion listener, so the retried call
        // reports only through EssAutoUpdateCallback itself.
        essAutoUpdateSettings(context, isUpdate)
    }

    /**
     * Sends the ESS auto-update enable/disable parameter to the Envoy
     */
    fun essAutoUpdateSettings(
        context: Context,
        parameter: String,
        listener: CallCompleteListener<Any>? = null
    ) {

        val parameters: HashMap<String, Any> = HashMap()
        // The value is sent exactly as the string given, with no conversion, so the caller decides
        // the form the gateway receives.
        parameters["auto_update_enable"] = parameter

        EnvoyApiClientHelper.getClient(context)?.apply {
            val call = essAutoUpdate(parameters)
            // EssAutoUpdateCallback gets the listener, this repo, the context, the parameter and
            // two false flags, and handles the response; with no client the request is not sent
            // and the listener is never called.
            call?.enqueue(
                EssAutoUpdateCallback(
                    listener,
                    this@SelroBexBaseRepo,
                    false,
                    context,
                    false,
                    parameter
                )
            )
        }
    }


    fun confirmConnectionStatusEntrez(
        context: Context,
        ip: String,
        fetchStatus: Boolean,
        statusListener: StatusListener?
    ) {
        // The loading text stays until one of the two callbacks clears it.
        setLoading(context.getString(R.string.communicating_with_envoy))
        // getClient with an explicit ip must return a client here, since the !! throws a
        // NullPointerException on the calling thread otherwise; only success or failure of the
        // device-status request matters, its body is not read.
        EnvoyApiClientHelper.getClient(context, ip)!!.getDevStatus()
            .enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(
                    statusCode: Int,
                    body: Any?,
                    headers: Headers?
                ) {
                    // A failed check drops the gateway from SiteDataManager before the stream and
                    // listener are told, so anything reacting to false finds the disconnected
                    // state.
                    SiteDataManager.getInstance().disconnectEnvoy()
                    Timber.i("Phone to Envoy connection failed!")
                    Timber.i(body.toString())
                    setLoading()
                    setError(
                        context.getString(R.string.envoy_connection_failed),
                        Exception(body?.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    isPhoneEnvoyConnected.value = false
                    statusListener?.apply {
                        onComplete(false)
                    }
                }

                override fun onSuccess(body: ResponseBody?, headers: Headers) {
                    setLoading()
                    // When fetchStatus is set, the status read is posted with a one-second delay;
                    // the listener is told true at once, before that status arrives.
                    isPhoneEnvoyConnected.value = true
                    if (fetchStatus)
                        Handler().postDelayed({ getEnvoyStatus(context) }, Constants.TimeConstants.SECONDS_1)
                    Timber.i("Phone to Envoy connection successful!")
                    statusListener?.apply {
                        onComplete(true)
                    }
                }
            })
    }

    open fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean = false,
        statusListener: StatusListener?
    ) {
        // Logs a get_envoy_info analytics event with the expected serial before any request is
        // made.
        val fBundle = Bundle()
        fBundle.putString("envoyID", serialNumber)
        logEvent(context, "get_envoy_info", fBundle)
        setLoading(context.getString(R.string.communicating_with_envoy))
        EnvoyApiClientHelper.getClient(context, ip)!!.getInfo()
            .enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(
                    statusCode: Int,
                    body: Any?,
                    headers: Headers?
                ) {
                    // Every failure first disconnects the current gateway in SiteDataManager, even
                    // when a retry follows below.
                    SiteDataManager.getInstance().disconnectEnvoy()
                    val prefs = PreferencesManager.getInstance(context)
                    // The elvis binds before ==, so this is (flag ?: false) == true: a missing
                    // preference, feature set or flag counts as false.
                    val entrezEnabled =
                        prefs?.abGatedFeatures?.output?.allowEntrezSupport ?: false == true
                    // A 301 from the gateway with the flag on marks Entrez as supported and
                    // connects again, to the developer override IP when overrideIp is set or else
                    // to the fixed fallback address, with the same serial, flags and listener; a
                    // 301 with the flag off takes the plain failure path and the listener gets
                    // false.
                    if (statusCode == HttpURLConnection.HTTP_MOVED_PERM && entrezEnabled) {
                        PreferencesManager.getInstance(context)?.setEntrezSupported(true)
                        connectToEnvoy(
                            context,
                            DevPreferencesManager.getInstance(context)?.let {
                                if (it.overrideIp) {
                                    it.envoyIp
                                } else
                                    "172.30.1.1"
                            } ?: "172.30.1.1",
                            serialNumber,
                            fetchStatus,
                            isRefreshRequest,
                            statusListener
                        )
                    }
                    Timber.i("Phone to Envoy connection failed!")
                    Timber.i(body.toString())
                    setLoading()
                    setError(
                        context.getString(R.string.envoy_connection_failed),
                        Exception(body?.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    isPhoneEnvoyConnected.value = false
                    // In the 301 retry case the listener is left to the retried call, so it hears
                    // one result; the error and the false connection state above are still set
                    // first.
                    if (!(statusCode == HttpURLConnection.HTTP_MOVED_PERM && entrezEnabled)) {
                        statusListener?.onComplete(false)
                    }
                }

                override fun onSuccess(body: ResponseBody?, headers: Headers) {
                    try {

                        // OkHttp's Headers.get returns only the last Set-Cookie value; it is
                        // stored before any check, so it stays even when the serial check below
                        // fails.
                        cookies = headers.get("Set-Cookie")

                        // The info body is XML and is parsed with Simple XML; a parse failure
                        // lands in the catch below, which clears loading and reports failure to
                        // the listener.
                        val physicalEnvoy: PhysicalEnvoy? = Persister().read(
                            PhysicalEnvoy::class.java,
                            FileUtils.getStringFromResponseBody(body)
                        )
                        // TextUtils.equals tolerates null: a body with no device or no serial
                        // never equals the non-null serialNumber, so such a gateway is rejected as
                        // the wrong one.
                        if (!TextUtils.equals(physicalEnvoy?.device?.serialNumber, serialNumber)) {
                            SiteDataManager.getInstance().disconnectEnvoy()
                            setError(
                                context.getString(
                                    R.string.you_are_not_connected_to_envoy_with_serial_number,
                                    serialNumber
                                ),
                                Exception(physicalEnvoy?.toString()),
                                ErrorShow.NONE,
                                ErrorType.ENVOY
                            )
                            Timber.i("Phone to Envoy connection failed! Serial is not matching")
                            statusListener?.apply {
                                onComplete(false)
                            }
                            setLoading()
                            return
                        }

                        // Only a gateway that passed the serial check is stored as the connected
                        // one, together with the address used to reach it.
                        PreferencesManager.getInstance(context)
                            ?.setConnectedEnvoy(serialNumber, ip)
                        envoyInfo.value = physicalEnvoy
                        physicalEnvoy?.let {
                            // device is non-null here, because a null device would have failed the
                            // serial check above; EnvoyHelper.getEnvoyType turns the part number
                            // into the type string.
                            envoyType.value = EnvoyHelper.getEnvoyType(
                                context,
                                it.device!!.partNumber
                            )
                        }
                        // Null when the info lists no package named app.
                        currentEnvoyFirmwareVersion.value = physicalEnvoy?.let {
                            getFirmwareVersion(it)
                        }
                        /**
                         *  set data to SiteDataManager object
                         */
                        SiteDataManager.getInstance().envoyInfo = physicalEnvoy
                        var ssid: String? = null
                        // WifiManager's connection info wraps a UTF-8 SSID in double quotes; every
                        // quote is removed, so "Site" with quotes becomes Site, and a missing
                        // Wi-Fi service or connection info gives a null SSID.
                        val wifiManager = context.applicationContext
                            ?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                        val wifiInfo = wifiManager?.connectionInfo
                        ssid = wifiInfo?.let {
                            Pattern.compile("\"")
                                .matcher(it.ssid)
                                .replaceAll("")
                        }
                        // SiteDataManager keeps the SSID, serial and address for later calls;
                        // fetchEnvoyData's Wi-Fi path reads envoyIPOverWIFI from here.
                        SiteDataManager.getInstance().envoyNetworkSSID = ssid
                        SiteDataManager.getInstance().envoySNOverWIFI = serialNumber
                        SiteDataManager.getInstance().envoyIPOverWIFI = ip
                        isPhoneEnvoyConnected.value = true
                        if (fetchStatus)
                            // Posted before the branch below, so the delayed status read happens
                            // on both the Entrez and the direct path.
                            Handler().postDelayed({ getEnvoyStatus(context) }, Constants.TimeConstants.SECONDS_1)

                        // With Entrez support the connection is confirmed by a device-status
                        // request that sets the connection stream, clears loading and answers the
                        // listener itself; returning here keeps the listener from being answered
                        // twice.
                        if (PreferencesManager.getInstance(context)?.isEntrezSupported == true) {
                            confirmConnectionStatusEntrez(context, ip, fetchStatus, statusListener)
                            return
                        } else {
                            isPhoneEnvoyConnected.value = true
                            // Only on the direct path is the firmware update state read, one
                            // second after the connection, with no listener.
                            if (fetchStatus)
                                Handler().postDelayed(
                                    { getFirmwareUpdateState(context, null) },
                                    1000
                                )
                            Timber.i("Phone to Envoy connection successful!")
                            statusListener?.apply {
                                onComplete(true)
                            }
                        }
                        setLoading()

                    } catch (e: Exception) {
                        // Any exception, such as an XML parse failure or a failing preference
                        // write, undoes the connection state, clears loading and reports false.
                        Timber.e(e.localizedMessage)
                        SiteDataManager.getInstance().disconnectEnvoy()
                        isPhoneEnvoyConnected.value = false
                        setLoading()
                        statusListener?.onComplete(false)
                    }
                }
            })
    }

    /**
     * For a first-time storage provision: reads the gateway's meters and, for each meter that is
     * enabled and configured, sends a request to disable a meter of the matching kind. Nothing is
     * reported to a caller; each request only logs its outcome through DisableMeterCallback.
     */
    fun disableMetersForFirstTimeEnsembleProvision(
        context: Context
    ) {
        /**
         * fetch meters list from envoy
         */
        EnvoyApiClientHelper.getClient(context)?.getMeters()?.apply {
            enqueue(object : ApiCallback<ArrayList<MeterResponse>>() {
                override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                    Timber.i("Error while fetching meter status..")
                }

                override fun onSuccess(body: ArrayList<MeterResponse>?, headers: Headers) {
                    // A null list ends here with nothing stored; a non-null list replaces
                    // SiteDataManager's meters before any disable request is sent.
                    body?.let {
                        Timber.i("Meter status response received..")
                        SiteDataManager.getInstance().meter = body
                        for (meter in body) {
                            if (!meter.isEnabledAndConfigured) {
                                continue
                            }
                            /**
                             * An enabled production meter: disable the first production meter
                             */
                            if (meter.measurementTypeEnum == MeterMeasurementType.PRODUCTION) {
                                // The search starts again from the list's head, so the first
                                // production meter in the list is chosen, which need not be the
                                // meter being looked at. Example: meters [production enabled, net
                                // consumption enabled] send two requests, one for the production
                                // meter and one for the net consumption meter.
                                var meterToBeDisabled: MeterResponse? = null
                                for (netMeter in body) {
                                    if (netMeter.measurementTypeEnum != MeterMeasurementType.PRODUCTION) {
                                        continue
                                    }
                                    // An unconfigured candidate has clearState called on it and is
                                    // still chosen.
                                    if (!netMeter.isConfigured()) {
                                        netMeter.clearState()
                                    }
                                    meterToBeDisabled = netMeter
                                    break
                                }
                                if (meterToBeDisabled != null) {
                                    Timber.i("disable meter begins ..  " + meterToBeDisabled.measurementTypeEnum.value)
                                    // Each request gets its own throwaway stream, so its response
                                    // does not replace the meters stream; the shared isLoading and
                                    // errorText are still used.
                                    val meterLiveData: MutableLiveData<ArrayList<MeterResponse>> = MutableLiveData()
                                    val params: MutableMap<String, Any?> = HashMap()
                                    params["eid"] = meterToBeDisabled.eid
                                    params["phaseCount"] = meterToBeDisabled.phaseCount
                                    params["measurementType"] = meterToBeDisabled.measurementTypeEnum.value
                                    // One map per request, sent as a one-element list: eid,
                                    // phaseCount, measurementType and the state string disabled.
                                    params["state"] = "disabled"
                                    EnvoyApiClientHelper.getClient(context)?.apply {
                                        val call = setMeters(listOf(params))
                                        call?.enqueue(
                                            NetworkUtility.getCallback(
                                                this@SelroBexBaseRepo.isLoading,
                                                this@SelroBexBaseRepo.errorText,
                                                meterLiveData,
                                                DisableMeterCallback(meterLiveData, meterToBeDisabled)
                                            )
                                        )
                                    }
                                }
                                // A production meter never falls through to the consumption search
                                // below.
                                continue
                            }
                            /**
                             * Any other enabled meter: disable the first net or total consumption meter
                             */
                            var meterToBeDisabled: MeterResponse? = null
                            // For any other enabled meter type the target is the first net or
                            // total consumption meter in the list; with none in the list no
                            // request is sent.
                            for (netMeter in body) {
                                if (netMeter.measurementTypeEnum != MeterMeasurementType.NET_CONSUMPTION
                                    && netMeter.measurementTypeEnum != MeterMeasurementType.TOTAL_CONSUMPTION
                                ) {
                                    continue
                                }
                                if (!netMeter.isConfigured()) {
                                    netMeter.clearState()
                                }
                                meterToBeDisabled = netMeter
                                break
                            }
                            if (meterToBeDisabled != null) {
                                Timber.i("disable meter begins ..  " + meterToBeDisabled.measurementTypeEnum.value)
                                val meterLiveData: MutableLiveData<ArrayList<MeterResponse>> = MutableLiveData()
                                val params: MutableMap<String, Any?> = HashMap()
                                params["eid"] =
                                    meterToBeDisabled.eid
                                params["phaseCount"] = meterToBeDisabled.phaseCount
                                params["measurementType"] = meterToBeDisabled.measurementTypeEnum.value
                                params["state"] = "disabled"
                                EnvoyApiClientHelper.getClient(context)?.apply {
                                    val call = setMeters(listOf(params))
                                    call?.enqueue(
                                        NetworkUtility.getCallback(
                                            this@SelroBexBaseRepo.isLoading,
                                            this@SelroBexBaseRepo.errorText,
                                            meterLiveData,
                                            DisableMeterCallback(meterLiveData, meterToBeDisabled)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            })
        }

    }


    /**
     * Logs whether a disable request succeeded; it changes no state and does not retry.
     */
    private inner class DisableMeterCallback(
        val meterLiveData: MutableLiveData<ArrayList<MeterResponse>>,
        private val meterToBeDisabled: MeterResponse?
    ) : NetworkUtility.NetworkCallBack {
        override fun onComplete(
            success: Boolean
        ) {
            if (success) {
                Timber.i("disable meter completed successfully for meter " + meterToBeDisabled?.measurementTypeEnum?.value)
            } else {
                Timber.i("disable meter unsuccessful for meter " + meterToBeDisabled?.measurementTypeEnum?.value)
            }
        }

    }

    /**
     * Calls API to fetch cellular info from Envoy
     */
    fun fetchCellularInfo(
        context: Context,
        statusListener: CallCompleteListener<CellularResponse>?
    ) {
        EnvoyApiClientHelper.getClient(context)?.apply {
            val call = getCellularInfo()
            call?.enqueue(object : ApiCallback<CellularResponse>() {
                override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                    setError(
                        "Failed to fetch Cellular Info",
                        Exception(body?.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    // On failure the stream is set to null and the listener gets false with no
                    // response.
                    this@SelroBexBaseRepo.cellularInfo.value = null
                    statusListener?.apply {
                        onComplete(false, null)
                    }
                }

                override fun onSuccess(body: CellularResponse?, headers: Headers) {
                    val cellularResponse = body
                    this@SelroBexBaseRepo.cellularInfo.value = cellularResponse
                    // A success is copied to SiteDataManager as well, even when the body is null.
                    SiteDataManager.getInstance().cellularResponse = cellularResponse
                    statusListener?.apply {
                        onComplete(true, cellularResponse)
                    }
                }
            })
        } ?: statusListener?.onComplete(false, null)
    }

    open fun fetchEnvoyData(
        context: Context,
        listener: StatusListener? = null,
        fetchStatus: Boolean = true,
        isRefreshRequest: Boolean = false
    ) {
        // A HashSet merges the site's gateways with the replaced ones, so a gateway in both lists,
        // as far as Envoy equality goes, is offered once.
        val allSystemEnvoysAndReplacedEnvoys = HashSet<Envoy>()
        systemData.value?.envoys?.let {
            allSystemEnvoysAndReplacedEnvoys.addAll(it)
        }
        allSystemEnvoysAndReplacedEnvoys.addAll(listOfReplaceEnvoys)

        // Whatever EnvoyHelper.checkAPMode returns for these gateways becomes the current serial;
        // null means no gateway matched and leads to the failure branch below.
        currentEnvoySerialNumber.value = EnvoyHelper.checkAPMode(
            context,
            allSystemEnvoysAndReplacedEnvoys.toList()
        )
        val prefs = PreferencesManager.getInstance(context)
        // Compared before the new serial is stored, so it tells whether the phone is on the same
        // gateway as the stored one.
        val isFetchedFromSystem = prefs?.currentEnvoySerialNumber == currentEnvoySerialNumber.value

        currentEnvoySerialNumber.value?.let {
            prefs?.currentEnvoySerialNumber = it
            if (!isFetchedFromSystem) {
                // On a different gateway the Entrez flag learned before is reset, so
                // connectToEnvoy uses the direct path until a 301 sets it again.
                prefs?.setEntrezSupported(false)
            }
        }
        var isEnvoyFound = true
        // With a serial found the block starts a connection and then yields false, so this stream
        // is false in that case; only without a serial does it hold the phone's online check.
        isPhoneEnlightenConnected.value = currentEnvoySerialNumber.value?.let {
            Timber.i("phone is connected to envoy $it")
            if (EnvoyHelper.isEnvoyConnectedViaWifi(context)) {
                Timber.i("phone is connected to envoy $it via Wifi..")
                // On Wi-Fi the address saved by an earlier connectToEnvoy is used; when none is
                // saved no connection is attempted and the listener is not called.
                SiteDataManager.getInstance().envoyIPOverWIFI?.apply {
                    connectToEnvoy(
                        context,
                        this,
                        it,
                        fetchStatus,
                        isRefreshRequest,
                        listener
                    )
                }
            } else {
                // Not on Wi-Fi: the developer override IP when overrideIp is set, otherwise the
                // same fixed fallback address connectToEnvoy retries with after a 301.
                connectToEnvoy(
                    context,
                    DevPreferencesManager.getInstance(context)?.let { prefs ->
                        if (prefs.overrideIp) {
                            prefs.envoyIp
                        } else
                            "172.30.1.1"
                    } ?: "172.30.1.1",
                    it,
                    fetchStatus,
                    isRefreshRequest,
                    listener
                )
            }
            false
        } ?: run {
            // Marks the failure case for the block below, which runs only when no serial was
            // found.
            isEnvoyFound = false
            NetworkUtility.isDeviceOnLine(context)
        }
        if (!isEnvoyFound) {
            // Without a gateway the connection is cleared, the gateway's Enlighten link becomes
            // unknown (null), the phone-to-gateway link false, and the listener gets false.
            SiteDataManager.getInstance().disconnectEnvoy()
            isEnvoyEnlightenConnected.value = null
            isPhoneEnvoyConnected.value = false

            Timber.i(
                "phone is " + (if (isPhoneEnlightenConnected.value == true) "" else "not") + " connected to enlighten"
            )
            listener?.apply {
                onComplete(false)
            }
        }
    }

    fun getConnections(context: Context, status: EnvoyStatus) {
        // Each interface type is upper-cased and compared with the SelroBexType names; matching
        // types publish (ip, carrier), other types are skipped, and a later interface of the same
        // type overwrites an earlier one. Streams for types not present keep their old value.
        status.network.interfaces.forEach { connection ->
            when (connection.type?.uppercase()) {
                SelroBexType.ETHERNET.name -> ethernetConnection.value =
                    Pair(connection.ip, connection.carrier)
                SelroBexType.WIFI.name -> wifiConnection.value =
                    Pair(connection.ip, connection.carrier)
                SelroBexType.CELLULAR.name -> cellularConnection.value =
                    Pair(connection.ip, connection.carrier)
            }
        }
    }

    /**
     * Reads the gateway status into envoyStatus and SiteDataManager and derives
     * isEnvoyEnlightenConnected from it; both listeners are optional and both are answered on
     * success and on error. With no client nothing is sent and neither listener is called.
     */
    open fun getEnvoyStatus(
        context: Context,
        statusListener: StatusListener? = null,
        showLoader: Boolean = true,
        callCompleteListener: CallCompleteListener<Boolean>? = null
    ) {
        val fBundle = Bundle()
        fBundle.putString("envoyID", currentEnvoySerialNumber.value)
        logEvent(context, "get_envoy_status", fBundle)
        // With showLoader false both callbacks skip setLoading as well, so the shared loading text
        // is never touched.
        if (showLoader) setLoading(context.getString(R.string.fetching_envoy_status))
        Timber.i(
            "Fetching envoy status..."
        )
        EnvoyApiClientHelper.getClient(context)?.apply {
            val call = getStatus()
            call?.enqueue(object : ApiCallback<EnvoyStatus>() {
                override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                    Timber.i(
                        "Unable to fetch envoy status"
                    )
                    Timber.i(body.toString())
                    if (showLoader) setLoading()
                    setError(
                        context.getString(R.string.unable_to_get_envoy_status),
                        Exception(body?.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    // A failed status read makes the gateway's Enlighten link unknown (null)
                    // rather than false.
                    isEnvoyEnlightenConnected.value = null
                    statusListener?.apply {
                        onComplete(false)
                    }
                    // callCompleteListener gets the success flag twice, as its flag and as its
                    // value.
                    callCompleteListener?.onComplete(false, false)
                }

                override fun onSuccess(body: EnvoyStatus?, headers: Headers) {
                    Timber.i(
                        "Envoy status fetched successfully"
                    )
                    envoyStatus.value = body
                    envoyStatus.value?.apply {
                        // The new status decides the gateway's Enlighten link through
                        // isEnvoyConnectedToInternet; with a null body that stream is left as it
                        // was.
                        isEnvoyEnlightenConnected.value = isEnvoyConnectedToInternet()
                    }
                    /**
                     *  set data to SiteDataManager object
                     */
                    SiteDataManager.getInstance().envoyStatus = body
                    if (showLoader) setLoading()
                    statusListener?.apply {
                        onComplete(true)
                    }
                    callCompleteListener?.onComplete(true, true)
                }
            })
        }
    }

    fun getFirmwareUpdateState(
        context: Context,
        callCompleteListener: CallCompleteListener<EnsembleUpdateStateData?>?
    ) {
        // Loading is shown at the start and cleared on every path, including when there is no
        // client.
        setLoading(context.getString(R.string.loading))
        EnvoyApiClientHelper.getClient(context)?.apply {
            val call = getFirmwareState()
            call?.enqueue(object : ApiCallback<EnsembleUpdateStateData>() {
                override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                    Timber.i(
                        "Unable to fetch firmware state "
                    )
                    isFirmwareUpdateInProgress.value = false
                    callCompleteListener?.onComplete(false, null)
                    setLoading()
                }

                override fun onSuccess(body: EnsembleUpdateStateData?, headers: Headers) {
                    Timber.i(
                        "firmware state fetched successfully"
                    )
                    setLoading()
                    body?.siteSync?.apply {
                        // Example: currentStatus 0 sets in-progress true, 2 sets false; a null
                        // body or a null siteSync also sets false.
                        isFirmwareUpdateInProgress.value = currentStatus == 0
                    } ?: run {
                        isFirmwareUpdateInProgress.value = false
                    }
                    callCompleteListener?.onComplete(true, body)
                }
            })
        } ?: run {
            setLoading()
            callCompleteListener?.onComplete(false, null)
        }
    }

    /**
     * Returns the version of the first package named app, as a string; null when the package list
     * is null or holds no app package.
     */
    fun getFirmwareVersion(physicalEnvoy: PhysicalEnvoy): String? {
        physicalEnvoy.packages?.let { packages ->
            for (pEP in packages) {
                if ("app" == pEP.name) {
                    return pEP.version.toString()
                }
            }
        }
        return null
    }

    fun getMSeriesOverrideParams(
        context: Context
    ) {
        // Both the download stream and the shared loading text are set;
        // MSeriesOverrideParamsListener, given this repo and context, receives the S3 result from
        // AWSUtil.
        mSeriesParameterDownloadLoading.value = context.getString(R.string.downloading)
        setLoading(context.getString(R.string.downloading))
        AWSUtil.fetchMEnvoyParamsFromS3(context, MSeriesOverrideParamsListener(this@SelroBexBaseRepo, context))
    }

    fun getManualOverrideStatus(context: Context, sn: String?) {
        setLoading(context.getString(R.string.loading))
        val client = EnvoyApiClientHelper.getClient(context)
        // Nothing is sent when sn is null, and sn must be a decimal number, since toLong throws
        // NumberFormatException otherwise.
        sn?.let {
            val serial = it.toLong()
            client?.apply {
                val call = getManualOverrideStatus(serial)
                call?.enqueue(object : ApiCallback<SolrovoManualOverrideResponse>() {
                    override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                        Timber.i(
                            "getManualOverrideStatus Error : $statusCode"
                        )
                        isSolrovoManualOverrideEnabled.value = false
                        setLoading()
                    }

                    override fun onSuccess(body: SolrovoManualOverrideResponse?, headers: Headers) {
                        try {
                            Timber.i(
                                "getManualOverrideStatus - response : $body"
                            )
                            // Enabled only when epCurrentState equals 0x8000 exactly; a missing
                            // record compares as null and gives false.
                            isSolrovoManualOverrideEnabled.value =
                                body?.dataRecords?.solrovoOverrideDetails?.epCurrentState == 0x8000
                        } catch (ex: Exception) {
                            isSolrovoManualOverrideEnabled.value = false
                            Timber.i(ex.localizedMessage)
                        }
                        setLoading()
                    }
                })
            }
        }
    }

    fun updateSolrovoDERDetailsToEnvoy(
        context: Context,
        updateDERDetails: DERDetails
    ) {
        setLoading(context.getString(R.string.loading))
        EnvoyApiClientHelper.getClient(context)?.apply {
            val call = setDERSettings(updateDERDetails)
            call?.enqueue(object : ApiCallback<DERDetails>() {
                override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                    Timber.i(
                        "Unable to update Solrovo DER details to Envoy : Error code$statusCode"
                    )
                    // On failure the stream gets null and a long toast is shown; any throwable
                    // from showing the toast is only printed.
                    updateDerDetailsToEnvoy.value = null
                    setLoading()
                    val message = context.getString(R.string.could_not_send_der_details_to_envoy)
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onSuccess(body: DERDetails?, headers: Headers) {
                    Timber.i("Solrovo DER details updated successfully $body")
                    // A null body leaves the stream unchanged, so observers hear only of a
                    // returned DER details object.
                    body?.apply {
                        updateDerDetailsToEnvoy.value = this
                    }
                    setLoading()
                }
            })
        }
    }

    /**
     * After the ensemble inventory is stored: whether any IQ Battery of the inventory reports its
     * DC switch off. The result goes to [shouldShowDCSwitchPopup] and [isDCSwitchOffForEncharges].
     */
    fun checkDCSwitchConditions(context: Context) {
        // Only ENCHARGE-type entries count. Example: one ENCHARGE entry with devices reporting
        // dcSwitchOff false and true gives true; an empty inventory or a null device list gives
        // false.
        val isDCSwitchOff = SiteDataManager.getInstance().ensembleInventory.orEmpty()
            .filter { it.type.equals(EnsembleInventory.DeviceType.ENCHARGE.name) }
            .any { inventory -> inventory.devices?.any { it.dcSwitchOff == true } == true }
        Timber.i("DC switch off for Encharges: $isDCSwitchOff")
        // postValue lets this run off the main thread; both streams get the same value.
        shouldShowDCSwitchPopup.postValue(isDCSwitchOff)
        isDCSwitchOffForEncharges.postValue(isDCSwitchOff)
    }

    /** Before the site goes off grid: the gateway gets the site's DER mapping. */
    fun updateDerMappingBeforeOffGrid(context: Context) {
        // The system stream is used first, then SiteDataManager's site; with neither nothing is
        // sent.
        val system = systemData.value ?: SiteDataManager.getInstance().site ?: return
        // The DER list from DerUtils, built with excludeDer3 = false, is wrapped in DERDetails and
        // sent by updateSolrovoDERDetailsToEnvoy, whose result lands in updateDerDetailsToEnvoy.
        val der = DerUtils.getDerDetails(context, system, excludeDer3 = false)
        Timber.i("DER mapping before off grid: $der")
        updateSolrovoDERDetailsToEnvoy(context, DERDetails(der))
    }

    /**
     * The site's production and consumption meter flags follow the gateway's meters (as last
     * fetched); the site is stored locally.
     */
    fun updateLocalMeterStatus(context: Context) {
        val site = SiteDataManager.getInstance().site ?: return
        val meters = SiteDataManager.getInstance().meter ?: return
        // A flag changes only when the matching meter is found; otherwise the site keeps its
        // earlier value.
        MeterUtils.getDorveRa(meters)?.let { site.dorveRaEnabled = it.isEnabled }
        MeterUtils.getConsumptionMeter(meters)?.let { site.consumptionMeterEnabled = it.isEnabled }
        // The database write runs on an IO coroutine and is not awaited, so this returns before
        // the site is stored.
        CoroutineScope(Dispatchers.IO).launch { DatabaseUtil().updateSystem(context, listOf(site)) }
    }

    /**
     * After a meter of [meterType] was enabled on the gateway: the site records it as enabled and
     * its local "disabled" flag is cleared. With [updateEnvoy] the site is also sent to Enlighten,
     * else it is stored locally only.
     */
    fun updateLocalMeterStatusAfterEnabling(context: Context, updateEnvoy: Boolean, meterType: MeterEnumData.MeterType) {
        val site = SiteDataManager.getInstance().site ?: return
        // A generator meter has no local disabled flag to clear here; only its site flag is set.
        when (meterType) {
            MeterEnumData.MeterType.PRODUCTION -> {
                site.dorveRaEnabled = true
                SiteDataManager.getInstance().dorveRaDisable = false
            }
            MeterEnumData.MeterType.CONSUMPTION -> {
                site.consumptionMeterEnabled = true
                SiteDataManager.getInstance().consumptionMeterDisable = false
            }
            MeterEnumData.MeterType.GENERATOR -> site.isGeneratorMeterEnabled = true
        }
        // true hands the site to the inherited updateSystem with null callbacks and a false flag;
        // false only writes it to the database on an IO coroutine, not awaited.
        if (updateEnvoy) {
            updateSystem(context, site, null, false, null)
        } else {
            CoroutineScope(Dispatchers.IO).launch { DatabaseUtil().updateSystem(context, listOf(site)) }
        }
    }

    /** Whether the gateway's microinverters all communicate (ivp/peb/devstatus), posted to [isPCUsCommunicating]. */
    fun getDeviceStatus(context: Context) {
        EnvoyApiClientHelper.getClient(context)?.getDeviceStatus()?.enqueue(object : ApiCallback<DevicesStatus>() {
            override fun onSuccess(response: DevicesStatus?, headers: Headers) {
                // Example: 12 inverters in systemData and 11 communicating gives false; expected
                // is at least 1, so a site with no inverters needs one communicating unit to give
                // true. A missing counter counts as 0.
                val communicating = response?.counters?.pcu?.ctrlsCommunicating ?: 0
                val expected = maxOf(1, systemData.value?.inverters?.size ?: 0)
                Timber.i("PCUs communicating: $communicating of $expected")
                isPCUsCommunicating.value = communicating >= expected
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Device status error: $code")
                isPCUsCommunicating.value = false
            }
        })
    }

    /**
     * Stores the devices moved to another gateway: online, the moved devices ([devices].second,
     * each with the new gateway ref id [devices].first) go to Enlighten first. The site is then
     * stored locally (offline: as updated offline) and [responseData] reports the move.
     */
    fun updateDevices(
        context: Context,
        system: EnSystem,
        devices: Pair<Int, ArrayList<NewDeviceRequest>>,
        deviceType: DeviceType
    ) {
        // Checked once at the start; the same value decides the Enlighten call and the
        // updatedOffline flag.
        val isOnline = NetworkUtility.isDeviceOnLine(context)
        // Stores the site with updatedOffline set when the phone was offline; responseData is
        // posted only from its completion block.
        val storeLocally = {
            DatabaseUtil.updateLocalDatabase(context, system, updatedOffline = !isOnline) {
                responseData.postValue(true)
            }
        }
        // Offline, nothing is sent to Enlighten and the site is only stored locally.
        if (!isOnline) {
            storeLocally()
            return
        }
        // Micro inverters and AC batteries have their own endpoints; every other device type uses
        // the Q relay endpoint.
        val endPoint = when (deviceType) {
            DeviceType.MICRO_INVERTERS -> OAuth2ApiClientHelper.Device.MICRO_INVERTERS.endPoint
            DeviceType.AC_BATTERIES -> OAuth2ApiClientHelper.Device.AC_BATTERIES.endPoint
            else -> OAuth2ApiClientHelper.Device.Q_RELAYS.endPoint
        }
        Timber.i("Moving ${devices.second.size} $endPoint to gateway ${devices.first}")
        setLoading(context.getString(R.string.loading))
        // With no Enlighten client nothing further happens: no local store, no responseData, and
        // the loading text stays.
        OAuth2ApiClientHelper.getInstance(context)?.addDevices(system.systemId, endPoint, devices.second)
            ?.enqueue(object : ApiCallback<List<DeviceResponse>>() {
                override fun onSuccess(response: List<DeviceResponse>?, headers: Headers) {
                    setLoading()
                    storeLocally()
                }

                // A failed Enlighten call shows a dialog error and skips the local store, so
                // responseData is not posted.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setLoading()
                    setError(context.getString(R.string.unknown_error), Exception("$response"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
                }
            })
    }

    /**
     * Reads the IQ System Controller error flags of the gateway (ivp/ensemble/errors) into
     * [isSolrovoErrorBitSet]: first the manual override error, second the PV breaker error.
     */
    fun getSolrovoErrorState(context: Context, eventId: String) {
        EnvoyApiClientHelper.getClient(context)?.getSolrovoErrorState()?.enqueue(object : ApiCallback<SolrovoErrorState>() {
            override fun onSuccess(response: SolrovoErrorState?, headers: Headers) {
                // A null response or flag field counts as 0, so both flags become false.
                val flags = response?.solrovoErrorFlags ?: 0
                Timber.i("Solrovo error flags for $eventId: $flags")
                // and binds tighter than !=, so each test is (flags and bit) != 0; a flags value
                // with only the manual override bit set gives Pair(true, false).
                isSolrovoErrorBitSet.value = Pair(
                    flags and Constants.MANUAL_OVERRIDE_ERROR != 0,
                    flags and Constants.PV_BREAKER_OPEN != 0
                )
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                // On error only a log is written; the stream keeps its last pair.
                Timber.i("Solrovo error state for $eventId failed: $code")
            }
        })
    }

    /**
     * Asks the gateway to clear [errorFlag] of the IQ System Controller errors; once it has, the
     * flag is also cleared in [isSolrovoErrorBitSet].
     */
    fun clearSolrovoErrorFlag(context: Context, errorFlag: Int) {
        // Without a client nothing is sent and the stream stays as it is.
        val client = EnvoyApiClientHelper.getClient(context) ?: return
        // Runs on the main dispatcher because the result is set with value, which LiveData accepts
        // only on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val result = client.clearSolrovoErrorKtx(hashMapOf("solrovo_error_flags" to errorFlag))
            val current = isSolrovoErrorBitSet.value ?: Pair(false, false)
            if (result is ApiResult.Success) {
                // A flag stays set only if it was set and errorFlag does not contain its bit.
                // Example: current (true, true) and an errorFlag with only the PV breaker bit
                // gives (true, false).
                isSolrovoErrorBitSet.value = Pair(
                    current.first && errorFlag and Constants.MANUAL_OVERRIDE_ERROR == 0,
                    current.second && errorFlag and Constants.PV_BREAKER_OPEN == 0
                )
            } else {
                Timber.i("Clearing Solrovo error flag $errorFlag failed: $result")
                // On failure the unchanged pair is set again, which still notifies observers.
                isSolrovoErrorBitSet.value = current
            }
        }
    }

    /** The DC switch popup has been shown for the site: it is recorded so that it shows once. */
    fun updateDCSwitchPopUpStatus(context: Context) {
        // SiteDataManager's site comes first, then the system stream; with neither nothing is
        // saved.
        val site = SiteDataManager.getInstance().site ?: systemData.value ?: return
        site.dcSwitchPopUpShown = true
        // The system stream's object is marked too, so both copies agree when they are different
        // objects.
        systemData.value?.dcSwitchPopUpShown = true
        DatabaseUtil().updateSystem(context, listOf(site))
    }

    /**
     * Whether the site's (first) gateway is connected to Enlighten, as Enlighten reports it; null
     * when Enlighten can't be asked.
     */
    suspend fun callEnlightenForEnvoyInfo(context: Context, systemId: Long): Boolean? = withContext(Dispatchers.IO) {
        // execute runs the request synchronously on the IO dispatcher; runCatching turns a thrown
        // exception into null, so the caller gets null for an exception, a missing client or an
        // unsuccessful response.
        val response = runCatching { OAuth2ApiClientHelper.getInstance(context)?.getEnvoyInfo(systemId)?.execute() }.getOrNull()
        val envoys = response?.takeIf { it.isSuccessful }?.body() ?: return@withContext null
        // Only the first gateway in the list is checked; an empty list gives false, not null.
        val connected = envoys.firstOrNull()?.let { SelroBexUIUtil.isEnvoyNetworkConnectedNonAPmode(it) } == true
        // postValue because this runs on an IO thread; the same value is returned to the caller.
        isEnvoyEnlightenConnected.postValue(connected)
        connected
    }

    /** Reads the ensemble inventory of the gateway, then checks the IQ Battery DC switches. */
    fun getInventoryAndCheckDCSwitchCondition(context: Context) {
        EnvoyApiClientHelper.getClient(context)?.getEnsembleInventory()?.enqueue(object : ApiCallback<List<EnsembleInventory>>() {
            override fun onSuccess(response: List<EnsembleInventory>?, headers: Headers) {
                // A null response keeps the inventory already in SiteDataManager, and the DC
                // switch check still runs on it.
                response?.let { SiteDataManager.getInstance().ensembleInventory = it }
                checkDCSwitchConditions(context)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Ensemble inventory error: $code")
                // An error posts null to isDCSwitchOffForEncharges only; shouldShowDCSwitchPopup
                // keeps its last value.
                isDCSwitchOffForEncharges.postValue(null)
            }
        })
    }

    /**
     * Before the ESS upgrade the gateway's battery mode is set to full backup (reserve 100 %);
     * UpdateFullBackupCallback reports it through [fullBackupForEssUpgraded].
     */
    fun updateFullBackupForEssUpgrade(context: Context, listener: CallCompleteListener<Any?>? = null) {
        // forwarding adapts UpdateFullBackupCallback to the tariff callback type, so every outcome
        // of the read and of the write ends there.
        val callback = UpdateFullBackupCallback(this, context, listener)
        val forwarding = object : ApiCallback<TariffRequest>() {
            override fun onSuccess(response: TariffRequest?, headers: Headers) = callback.onSuccess(response, headers)
            override fun onError(code: Int, response: Any?, headers: Headers?) = callback.onError(code, response, headers)
        }
        val adapter = EnvoyTariffApiCallAdapterImpl.getInstance(context)
        adapter.getTariffFromEnvoy(context, systemData.value, object : ApiCallback<TariffRequest>() {
            override fun onSuccess(response: TariffRequest?, headers: Headers) {
                // The tariff read from the gateway is changed in place, storage mode backup and
                // reserved charge 100, and then sent back.
                val request = response?.apply {
                    tariff.storageMode = "backup"
                    tariff.reservedSoc = 100f
                } ?: return forwarding.onError(0, null, headers)
                adapter.sendTariffToEnvoy(context, systemData.value, request, forwarding)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) = forwarding.onError(code, response, headers)
        })
    }

    /** Reads the production meter's reading from the gateway into [prodMeterReading]. */
    fun fetchDorveRaReading(context: Context, statusListener: StatusListener?) {
        EnvoyApiClientHelper.getClient(context)?.getMetersReadings()?.enqueue(object : ApiCallback<ArrayList<MeterReadingsResponse>>() {
            override fun onSuccess(response: ArrayList<MeterReadingsResponse>?, headers: Headers) {
                // The meter comes from MeterUtils.getDorveRa over the meters stream, or over
                // SiteDataManager's meters when the stream is empty, and the reading is matched by
                // its eid.
                val dorveRa = MeterUtils.getDorveRa(meters.value ?: SiteDataManager.getInstance().meter)
                val reading = response?.firstOrNull { it.eid == dorveRa?.eid }
                reading?.let { prodMeterReading.value = it }
                // The listener gets true only when a matching reading was found; without one
                // prodMeterReading stays unchanged and false is reported.
                statusListener?.onComplete(reading != null)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                statusListener?.onComplete(false)
            }
        })
    }

    /** The site as it is now is stored locally as updated offline, to be synced later. */
    fun updatedOfflineToDb(context: Context) {
        val system = systemData.value ?: return
        // Stored with offline = true on an IO coroutine, not awaited; with nothing in the system
        // stream nothing is stored.
        CoroutineScope(Dispatchers.IO).launch { DatabaseUtil().updateSystem(context, listOf(system), offline = true) }
    }

    /**
     * Checks the cellular modem, the comms kit and the Wi-Fi/Ethernet link of the connected
     * gateway side by side and posts the combined result to [selroBexStatus].
     */
    fun verifyWirelessCommsInfo(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            // The two refs are handed to the cellular and comms-kit checks, and their element is
            // read only after all three awaits have returned.
            val isWeakCellModemStrength = Ref.BooleanRef()
            val hasValidCommsKitSerialNum = Ref.BooleanRef()
            // The three checks start together as children of this main-dispatcher coroutine and
            // are awaited in order; the combined status is set once all three are done.
            val cellularConnected = async { isCellularConnected(context, isWeakCellModemStrength) }
            val commsKitConnected = async { isCommsKitConnected(context, hasValidCommsKitSerialNum) }
            val wifiEthernetConnected = async { isWifiEthernetConnected(context) }
            val isCellularModemPresent = cellularConnected.await()
            val isCommsKitPresent = commsKitConnected.await()
            val isWifiEthernetPresent = wifiEthernetConnected.await()
            // isEnvoyConStatusRequestedFromApi is true on every status built here.
            selroBexStatus.value = com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus(
                isCellularModemPresent = isCellularModemPresent,
                isCommsKitPresent = isCommsKitPresent,
                isWifiEthernetPresent = isWifiEthernetPresent,
                isValidCommKitSerialNum = hasValidCommsKitSerialNum.element,
                isEnvoyConStatusRequestedFromApi = true,
                isWeakCellModemStrength = isWeakCellModemStrength.element
            )
        }
    }

    /**
     * Reads the comms kit (Zigbee) state from the gateway; without [isForceRequest] a state already
     * held in SiteDataManager is used. A failed call gives a status with no state.
     */
    suspend fun fetchCommsKitInfo(context: Context, isForceRequest: Boolean): CommsKitStatus {
        val cached = SiteDataManager.getInstance().zigbeeStatus
        // A cached status is used unless isForceRequest is set; a null cache always leads to a
        // request.
        if (!isForceRequest && cached != null) return cached.toCommsKitStatus()
        return suspendCancellableCoroutine { continuation ->
            val call = EnvoyApiClientHelper.getClient(context)?.getZigbeeStatus()
            // Without a client the coroutine resumes at once with a status holding no state and
            // false.
            if (call == null) {
                continuation.resume(CommsKitStatus(null, false))
                return@suspendCancellableCoroutine
            }
            call.enqueue(object : ApiCallback<ZigbeeStatus>() {
                override fun onError(statusCode: Int, body: Any?, headers: Headers?) {
                    setError("Failed to fetch Zigbee Info", Exception(body?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                    // isActive keeps the callback from resuming a continuation that was already
                    // cancelled.
                    if (continuation.isActive) continuation.resume(CommsKitStatus(null, false))
                }

                override fun onSuccess(body: ZigbeeStatus?, headers: Headers) {
                    // The body is cached even when null, and a null body resumes with the empty
                    // status.
                    SiteDataManager.getInstance().zigbeeStatus = body
                    if (continuation.isActive) {
                        continuation.resume(body?.toCommsKitStatus() ?: CommsKitStatus(null, false))
                    }
                }
            })
        }
    }

    /** Loads the grid profiles marked Ensemble-1 compatible into [ensembleOneGridProfiles]. */
    fun getEnsembleOneGridProfiles(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // The database read runs on an IO coroutine with the DatabaseHelper instance and is
            // not awaited.
            loadEnsembleOneGridProfiles(DatabaseHelper.getInstance(context))
        }
    }

    /** True when [response] differs from the grid relay state last stored in SiteDataManager. */
    fun didGridRelayResponseChanged(response: GridRelayResponse?): Boolean =
        SiteDataManager.getInstance().gridRelay != response

    /** Logs the grid relay states of [response] under [eventName]. */
    fun logGridStatusEvent(context: Context, response: GridRelayResponse?, eventName: String) {
        // Logs eventName with the current serial and the grid relay's admin and operation states;
        // a null response logs null for both states.
        val fBundle = Bundle()
        fBundle.putString("envoyID", currentEnvoySerialNumber.value)
        fBundle.putString("mains_admin_state", response?.gridRelayAdminState)
        fBundle.putString("mains_oper_state", response?.gridRelayOperationState)
        logEvent(context, eventName, fBundle)
    }

    /** [getFirmwareUpdateState] as a suspending call: the state read, or null when it failed. */
    suspend fun fetchFirmwareUpdateState(context: Context): EnsembleUpdateStateData? =
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(Dispatchers.Main).launch {
                // getFirmwareUpdateState sets LiveData values with value, so it is started on the
                // main dispatcher; the continuation is resumed from its listener.
                getFirmwareUpdateState(context, object : CallCompleteListener<EnsembleUpdateStateData?> {
                    override fun onComplete(isSuccessful: Boolean?, response: EnsembleUpdateStateData?) {
                        // Every outcome resumes with the response, null on failure or when there
                        // is no client; isActive skips a resume after cancellation.
                        if (continuation.isActive) continuation.resume(response)
                    }
                })
            }
        }
}
