/*
 * Holds the LiveData state behind an IQ battery phase validation screen and the gateway calls that
 * feed it. checkSolrovoUpgradeState fetches ensemble inventory and firmware update state in
 * parallel, stores the solrovo version and posts whether an upgrade is running.
 * checkSolrovoMinimumVersion then compares that stored version with the required minimum, so it
 * depends on checkSolrovoUpgradeState or setSolrovoVersion having run first. sendStartTestToEnvoy
 * asks the gateway to start auto DER phase detection, and fetchDeviceList reads CAN device status,
 * copying each battery's detected phase index into the status list once validation succeeds.
 * Results reach observers through postValue, so most methods can run off the main thread.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.ble.EnvoyDerInfo
import com.dalvaza.installer.model.data.can.AutoDerStatus
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.EssUpdateWorkManager
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import com.google.gson.Gson
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class IQBatteryPhaseValidationRepo(private val context: Context) : SelroBexBaseRepo() {
    /**
     * Per-battery rows for the screen; fetchDeviceList writes phaseDetected into these items in
     * place and then reposts the same list.
     */
    val enchargeValidationStatusList =
        MutableLiveData<ArrayList<IQBatteryPhaseValidationStatus>>()
    /**
     * Posted by checkSolrovoUpgradeState after both fetches finish.
     */
    val isSolrovoUpgradeInProgress = MutableLiveData<Boolean>()
    /**
     * Posted by checkSolrovoMinimumVersion: true means no upgrade is flagged.
     */
    val isSolrovoHasMinimumVersion = MutableLiveData<Boolean>()
    var isSolrovoReady = MutableLiveData<Boolean>()
        private set
    private var envoys = MutableLiveData<List<Envoy>>()
    val validationError = MutableLiveData<Boolean>()
    /**
     * Auto DER status of the solrovo's CAN entry, posted after every successful fetchDeviceList
     * even when no entry matched.
     */
    val validationStatus = MutableLiveData<AutoDerStatus>()
    /**
     * Stays unset until setSolrovoVersion or checkSolrovoUpgradeState assigns it.
     */
    private var solrovoVersion: String? = null
    val phaseValidationLoading = MutableLiveData<String>()


    fun checkSolrovoMinimumVersion(context: Context) {
            val obj = EnvoyUpgradeHelper(
                context,
                systemData.value,
                EssUpdateWorkManager.connectedEnvoySn,
                false
            )

        // The required minimum depends on the ensemble version type picked for the ESS upgrade.
        val minSolrovoVersion = obj.getMinSolrovoVersion(obj.getEnsembleVersionForEssUpgrade().type)
        val ensembleVersion: String? =
            SystemUtils.getFormattedEnsembleVersion(solrovoVersion, "/")

        // Upgrade is flagged only when both versions are known and the minimum sorts after the
        // current one. The numeric parts of the versions are compared in order. A
        // null version on either side counts as having the minimum.
        val isUpGradeAvailable: Boolean = (ensembleVersion != null && minSolrovoVersion != null && compareVersions(minSolrovoVersion, ensembleVersion) > 0)
        // Posts the inverse of the upgrade flag: a minimum of "8.2.10" against a formatted current
        // "8.2.9" compares as 10 > 9, so false is posted.
        isSolrovoHasMinimumVersion.postValue(!isUpGradeAvailable)
    }

    /**
     * To check solrovo state (upgrading states)
     */
    fun checkSolrovoUpgradeState(context: Context, callCompleteListener: CallCompleteListener<EnsembleUpdateStateData.Update?>?) {
        // A new IO scope is created and not kept, so nothing here cancels the work; both fetches
        // start at once and are awaited afterwards.
        CoroutineScope(Dispatchers.IO).launch {

            val getInventory = async {
                suspendCoroutine<List<EnsembleInventory>?> { continuation ->
                    if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                        EnvoyInventoryRepo().fetchEnsembleInventory(context, true, object :
                            CallCompleteListener<List<EnsembleInventory>> {
                            override fun onComplete(
                                success: Boolean?,
                                data: List<EnsembleInventory>?
                            ) {
                                // isActive refers to the enclosing async coroutine; the
                                // continuation is resumed only while it is still active.
                                if (isActive) {
                                    continuation.resume(data)
                                }
                            }
                        })
                    } else {
                        if (isActive) {
                            continuation.resume(null)
                        }
                    }
                }
            }

            val getUpdateState = async {
                // Firmware update state comes from the base repo's getFirmwareUpdateState.
                suspendCoroutine<EnsembleUpdateStateData?> { continuation ->
                    getFirmwareUpdateState(context, callCompleteListener = object :
                        CallCompleteListener<EnsembleUpdateStateData?> {
                        override fun onComplete(
                            success: Boolean?,
                            data: EnsembleUpdateStateData?
                        ) {
                            if (isActive) {
                                continuation.resume(data)
                            }
                        }
                    })
                }
            }

            // Both results are needed before matching, because the update entry is chosen by the
            // serial found in inventory.
            val inventory = getInventory.await()
            val updateStateData = getUpdateState.await()
            var serialNumber: String? = null
            var version: String? = null
            var essUpdate = EnsembleUpdateStateData.Update()

            inventory?.forEach {
                if (it.type?.uppercase(Locale.getDefault()) ==
                    EnsembleInventory.DeviceType.SOLROVO.name
                ) {
                    // When several solrovo devices are listed, the last one wins for serial,
                    // version and the stored solrovoVersion.
                    it.devices?.forEach {
                        serialNumber = it.serialNum
                        version = it.version
                        // Stored here so a later checkSolrovoMinimumVersion call compares against
                        // the version from inventory.
                        solrovoVersion = version
                    }
                }
            }

            updateStateData?.updates?.forEach {
                // Only the update whose deviceSn matches the solrovo serial is used. If nothing
                // matches, essUpdate stays a blank Update, so isUpgrading is false.
                if (it != null && serialNumber == it.deviceSn) {
                    essUpdate = it
                    // Version and serial are overwritten from inventory, and isUptoDate is judged
                    // against the site's current ESS image version.
                    essUpdate.version = version
                    essUpdate.serialNumber = serialNumber
                    essUpdate.isUptoDate = DeviceUtils.isUptoDate(
                        essUpdate.version,
                        updateStateData.siteSync?.currentEssimgVersion
                    )
                }
            }

            withContext(Dispatchers.Main) {
                // Example: UPGRADING with progress "45" counts as upgrading; "100", "0" or an
                // unparsable progress (read as 0) does not.
                val isUpgrading =
                    essUpdate.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING &&
                            (essUpdate.progress?.toFloatOrNull() ?: 0.0f) != 100.0f &&
                            (essUpdate.progress?.toFloatOrNull() ?: 0.0f) != 0.0f
                isSolrovoUpgradeInProgress.postValue(isUpgrading)
                // The listener's success flag is true when no upgrade is running; its data is
                // always null.
                callCompleteListener?.onComplete(!isUpgrading,null)
            }
        }
    }

    /**
     * Suspends on the gateway's CAN device status call; failures and no-network only log, so
     * observers keep their previous values.
     */
    suspend fun fetchDeviceList(context: Context) {
        val apiService = EnvoyApiClientHelper.getClient(context)!!
        when (val result = apiService.getCanDeviceStatusKtx()) {
            is ApiResult.Success -> {
                Timber.i("#IQBatteryPhaseValidation: Fetch api success " + toJson(result.data))
                val canDetailsList = result.data.response as CanDeviceList?
                var canDevice = canDetailsList?.devices?.firstOrNull { it.serialNum == SiteDataManager.getInstance().site?.solroVo?.get(0)?.serialNumber }

                // Pairs each CAN device serial with its DER index; a missing devInfo gives a null
                // index.
                val phaseDetectedMapList = ArrayList<Pair<String?,Int?>>()
                canDetailsList?.devices?.forEach{
                    phaseDetectedMapList.add(Pair(it.serialNum,it.devInfo?.derIndex ))
                }

                //validation success
                if (canDevice?.autoDerStatus == EnvoyDerInfo.AutoDERGetStatus.VALIDATION_SUCCESS.number) {
                    enchargeValidationStatusList.value?.forEach {
                        // The first pair with the same serial wins; a row with no matching device
                        // gets phaseDetected null.
                        val phaseDetected = phaseDetectedMapList.firstOrNull { it1 -> it1.first == it.serialNumber }
                        it.phaseDetected = phaseDetected?.second
                    }
                    // Reposting the same list instance is what tells observers the in-place edits
                    // happened.
                    enchargeValidationStatusList.postValue(enchargeValidationStatusList.value)
                }

                validationStatus.postValue(
                    AutoDerStatus.fromValue(canDevice?.autoDerStatus)
                )
            }

            is ApiResult.Failure<*> -> {
                Timber.i("#IQBatteryPhaseValidation: Fetch api failed")
            }

            is ApiResult.NoNetwork -> {
                Timber.i("#IQBatteryPhaseValidation: Fetch api failed")
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun fetchEnvoyData(
        context: Context,
        statusListener: StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        super.fetchEnvoyData(context, statusListener, fetchStatus, isRefreshRequest)
    }

    /**
     * To notify start test to envoy
     */
    fun sendStartTestToEnvoy(context: Context,callCompleteListener: CallCompleteListener<ResponseBody?>?) {
        // With no active IP the method returns without a request and without calling the listener.
        val activeIp: String? = EnvoyHelper.checkAPMode(context,systemData.value?.envoys)
        if (activeIp != null) {
            val apiService = EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), activeIp)
            apiService.setPhaseDetection(
                request = DERPhaseRequest(action = AutoDerAction.AUTO_DER.value)).enqueue(
                object : ApiCallback<ResponseBody?>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("#IQBatteryPhaseValidation: Post api success")
                        callCompleteListener?.onComplete(true, null)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("#IQBatteryPhaseValidation: Post api failed")
                        try {
                            // The error payload is parsed from response.toString(); any exception
                            // here, including from errorCode.toInt(), falls into the catch and
                            // reports false.
                            val error = Gson().fromJson(
                                response.toString(),
                                IQBatteryPhaseValidationErrorResponse::class.java
                            )
                            // An in-progress error code is reported as true, the same as a
                            // successful post.
                            if (error.errorCode?.toInt() == EnvoyDerInfo.AutoDERPostStatus.STATUS_IN_PROGRESS.number) {
                                callCompleteListener?.onComplete(true, null)

                            } else {
                                callCompleteListener?.onComplete(false, null)
                            }
                        } catch (e: Exception) {
                            Timber.i("#IQBatteryPhaseValidation: Parsing error")
                            callCompleteListener?.onComplete(false, null)
                        }
                    }
                })

        }
    }

    suspend fun saveEnsembleDevicesToDB(
        context: Context,
        enSystem: EnSystem?,
        ensembleDeviceList: java.util.ArrayList<EnsembleDevice>?
    ) {
        // A null device list is saved as an empty one.
        DatabaseUtil().saveEnsembleDevicesToDB(context, enSystem, ensembleDeviceList.orEmpty(), false)
    }

    /**
     * Reads the pairing state of the ensemble devices from the connected gateway (its CAN device
     * list on R3 systems) and hands it to the listener.
     */
    suspend fun fetchEnsemblePairingStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<EnsembleDevicesProvisionStatus>?
    ) {
        // A null wrapper instance leaves result null, which reports success false with null data.
        val result = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
            ?.getProvisionStatus()
        callCompleteListener?.onComplete(result?.isSuccess == true, result?.getOrNull())
    }

    fun setSolrovoVersion(solrovoVersion: String?) {
        this.solrovoVersion = solrovoVersion
    }
    fun setPhaseValidationLoading(message: String?) {
        // postValue lets callers set the message from any thread; null is passed through as is.
        phaseValidationLoading.postValue(message)
    }

    /**
     * Compares runs of digits as numbers, left to right, ignoring all other characters; a missing
     * part counts as 0, so "8.2" equals "8.2.0", and "8.2.10" > "8.2.9".
     */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(Regex("\\D+")).filter { it.isNotEmpty() }
        val pb = b.split(Regex("\\D+")).filter { it.isNotEmpty() }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            // A digit run too long for a Long fails toLongOrNull and also counts as 0.
            val x = pa.getOrNull(i)?.toLongOrNull() ?: 0L
            val y = pb.getOrNull(i)?.toLongOrNull() ?: 0L
            if (x != y) return x.compareTo(y)
        }
        return 0
    }
}
