/*
 * Backs the system status screen by exposing the repository's LiveData and passing most actions on
 * to SystemStatusRepo, adding a few flows of its own. The gateway token flow first checks whether
 * a stored token has expired. When the device is online, it clears the Entrez session id, asks the
 * repository for a new token and stores a valid JWT in the database. fetchEntrezTokens runs that
 * flow for each gateway in turn by suspending on every request. getSystemLocally rebuilds a full
 * EnSystem from the DAOs. sendAccessMail and sendUpdateMseriesFirmware reach the cloud and the
 * sync scheduler. The exposed fields hold the repository's own objects, so state written by either
 * side is seen by both.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.core.data.envoy.AccessEmailResponse
import okhttp3.Headers
import com.dalvaza.installer.synchronization.SyncFirmwareUpgradeRequest
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.JWTUtil
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.EntrezTokenManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * View model for one system's status screen; systemStatusRepo is also handed to the base class, so
 * both share one repository instance.
 */
class SystemStatusViewModel(application: Application, val systemStatusRepo: SystemStatusRepo) :
    SelroBexBaseViewModel<SystemStatusRepo>(application, systemStatusRepo) {

    /**
     * Each of these fields is the repository's object itself, taken once at construction, so
     * observers here see every value the repository posts.
     */
    val systemStatus = systemStatusRepo.systemStatus
    val areDevicesAdded = systemStatusRepo.areDevicesAdded
    private val errorText = systemStatusRepo.errorText
    val systemDeleted = systemStatusRepo.systemDeleted
    val profileDownloadStarted = systemStatusRepo.profileDownloadStarted
    val unProvisionedDeviceStatusForUI = systemStatusRepo.unProvisionedDeviceStatusForUI
    val showAlertForTariff = systemStatusRepo.showAlertForTariff
    val systemAccessEmailResponse = systemStatusRepo.systemAccessEmailResponse

    /** Asks the cloud to e-mail the homeowner for system access; its message (or error message) is shown. */
    fun sendAccessMail(systemId: Long?) {
        // The loading flag is raised before the request, and each of the two callbacks lowers it
        // again once the call ends.
        systemStatusRepo.isLoading.value = true
        OAuth2ApiClientHelper.getInstance(getApplication())?.sendSystemAccessMail(systemId)
            ?.enqueue(object : ApiCallback<AccessEmailResponse?>() {
                override fun onSuccess(response: AccessEmailResponse?, headers: Headers) {
                    // A null success body leaves the previously shown message unchanged.
                    response?.let { systemAccessEmailResponse.value = it.message }
                    systemStatusRepo.isLoading.value = false
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    response?.let {
                        try {
                            // The error body is turned into text with toString and parsed as
                            // AccessEmailResponse, so the server's error message reaches the same
                            // LiveData as a success message. A body that fails to parse is only
                            // logged, and the old message stays.
                            systemAccessEmailResponse.value = Gson().fromJson(it.toString(), AccessEmailResponse::class.java).message
                        } catch (e: JsonParseException) {
                            Timber.e(e)
                        }
                    }
                    systemStatusRepo.isLoading.value = false
                }
            })
    }

    /**
     * Callers may read these but only this class can reassign them; each starts as the
     * repository's own object.
     */
    var wifiConnection = systemStatusRepo.wifiConnection
        private set

    var ethernetConnection = systemStatusRepo.ethernetConnection
        private set

    var invalidSerialnumberDeleting = systemStatusRepo.invalidSerialnumberDeleting
        private set

    var isSync = systemStatusRepo.isSync
        private set

    var isSystemTypeIncompatible = systemStatusRepo.isSystemTypeIncompatible
        private set

    var isStatusScreenFetchComplete = systemStatusRepo.isStatusScreenFetchComplete
        private set

    var showIEEEPopUpForIG = systemStatusRepo.showIEEEPopUpForIG
        private set

    var showIEEEPopUpForIQ = systemStatusRepo.showIEEEPopUpForIQ
        private set

    /**
     * Suspends until the token request for the given gateway has completed.
     */
    private suspend fun fetchEnvoyToken(serialNumber: String) {
        // Bridges the callback version into a coroutine: the continuation is resumed once the
        // listener fires, and only while it is still active, so a cancelled caller is not resumed.
        return suspendCancellableCoroutine {
            fetchEnvoyToken(serialNumber) {_, _ ->
                if (it.isActive) {
                    it.resume(Unit)
                }
            }
        }
    }

    /**
     * Callback form of the token request; the listener's body argument is always null here and
     * only the success flag carries meaning.
     */
    private fun fetchEnvoyToken(serialNumber: String, tokenCallCompleteListener: CallCompleteListener<ResponseBody>?) {
        val dbHelper = DatabaseHelper.getInstance(application)
        CoroutineScope(Dispatchers.IO).launch {
            // An unexpired stored token is reported as success at once, with no network call.
            if(!EntrezTokenManager.isTokenExpired(application, serialNumber)){
                tokenCallCompleteListener?.onComplete(true, null)
                return@launch
            }
            if (NetworkUtility.isDeviceOnLine(application)) {
                PreferencesManager.getInstance(application)?.sessionIdEntrez = null
                systemStatusRepo.fetchEnvoyToken(application, serialNumber) { isSuccess, token ->
                    token?.let {
                        // A returned token is saved on its own IO coroutine, and only if it is a
                        // valid JWT. The listener below does not wait for this save, so a resumed
                        // caller may read the database before the token is written.
                        CoroutineScope(Dispatchers.IO).launch {
                            if (JWTUtil.isValidJWTToken(it)) {
                                DatabaseUtil().addEntrezTokenToDatabase(dbHelper, serialNumber, it)
                            }
                        }
                    }
                    // The repository's success flag is passed through as is, even when the token
                    // was null or failed the JWT check and was not stored.
                    tokenCallCompleteListener?.onComplete(isSuccess, null)
                }
            }
        }
    }

    fun checkIQAndIGCompliance(context: Context, system: EnSystem?) {
        return systemStatusRepo.checkIQAndIGCompliance(context, system)
    }

    fun deleteIncompatibleMicroinvertersLocally(systemId: Long, microsSerialNumbersToDelete: List<String>) {
        systemStatusRepo.deleteIncompatableMicroinvertersLocally(application, systemId, microsSerialNumbersToDelete)
    }

    /**
     * Fetches the token of every envoy and integrator gateway of the system, one after another.
     */
    fun fetchEntrezTokens(system: EnSystem): Job {
           // The tokens are fetched in order because each call suspends until its request ends.
           // The returned Job lets the caller wait for all of them or cancel the rest; the
           // coroutine is also cancelled with the view model.
           return viewModelScope.launch(Dispatchers.IO) {
               system.getAllEnvoyAndIGSerialNumbers(application).forEach{
                   fetchEnvoyToken(it)
               }
        }
    }

    fun getFunctionalValidationStatus(system: EnSystem): Boolean = systemStatusRepo.getFunctionalValidationStatus(system)

    /**
     * Returns null when the helper, the DAO or the stored system is missing; otherwise fills in
     * each child list from the DAOs for the same systemId.
     */
    fun getSystemLocally(systemId: Long, dbHelper: DatabaseHelper?): EnSystem? {
        if (dbHelper != null) {
            val systemDao = dbHelper.systemDao()
            if (systemDao != null) {
                val systemLocal = systemDao.fetchSystemById(systemId)
                systemLocal?.let { system ->
                    system.envoys = systemDao.fetchEnvoysById(systemId)
                    system.integratorGateways = systemDao.fetchIntegratorGatewaysById(systemId)
                    system.nsrs = ArrayList(systemDao.fetchTorriLiaById(systemId))
                    system.inverters = systemDao.fetchInverterById(systemId)
                    system.retiredInverters = systemDao.fetchRetiredInverterById(systemId)
                    system.batteries = systemDao.fetchBatteryById(systemId)
                    // This safe cast yields null when the DAO's list is not an ArrayList, leaving
                    // the system with no meters.
                    system.meters = systemDao.fetchMeterById(systemId) as? ArrayList<Meter>
                    system.solroVo = systemDao.fetchEnsembleDevicesNotDeletedOffline(systemId, DeviceType.SOLROVO.value)
                    system.encharges = systemDao.fetchEnsembleDevicesNotDeletedOffline(systemId, DeviceType.ENCHARGE.value)
                    system.arrays = ArrayList(systemDao.fetchArrayById(systemId))
                    // The tariff is parsed from the stored JSON in tariffInternal; calibrateTariff
                    // further down runs only after this field is set.
                    system.tariff = Gson().fromJson(system.tariffInternal, Tariff::class.java)
                    system.quaviLio = systemDao.fetchQuaviLioById(systemId)
                    // Derived from the envoys loaded above, so it must follow that step. For
                    // example, envoys with serial numbers A and B give [A, B], and no envoys give
                    // null.
                    system.envoySerialNumbers = system.envoys?.map { it.serialNumber }?.let { ArrayList(it) }
                    system.calibrateTariff()
                }
                val geneRatorDao = dbHelper.generatorDao()
                systemLocal?.let {
                    val generatorSettings = geneRatorDao.fetchGeneratorsById(systemId)?.get()
                    Timber.i("Stored generator $generatorSettings")
                    it.generators = generatorSettings
                }
                // A null extender list becomes empty, and entries that are null, or whose get()
                // yields null, are dropped. If no system was found, the safe call skips this
                // assignment entirely.
                systemLocal?.extenders =
                    dbHelper.extenderDao().fetchAllExtendersById(systemId)
                        .orEmpty()
                        .mapNotNull {
                            it?.get()
                        }.toArrayList()
                return systemLocal
            }
        }
        return null
    }

    /**
     * Returns 0 when SelreRo is not supported for this system. Otherwise it counts chargers
     * including expected ones, using an expected count of 0 when the system or its
     * expectedSelreRoCount is null.
     */
    fun getTotalEvChargersCount(system: EnSystem?): Int {
        if (!SelreRoUtils.isSupported(application, system)) {
            return 0
        }
        return SelreRoRepoImpl.getInstance(application)
            .getEvChargersIncludingExpected(system?.expectedSelreRoCount ?: 0)
            .size
    }

    fun refreshSystemLocally(system: EnSystem) {
        systemStatusRepo.refreshSystemLocally(system)
    }

    /**
     * Returns false when no site is loaded. Otherwise it is the inverse of whether the meter
     * configuration section should show, and the phone counts as connected only when the LiveData
     * holds exactly true.
     */
    fun shouldHideLiveStatus(): Boolean {
        return SiteDataManager.getInstance().site?.let { system ->
            !SystemStatusUtils.shouldShowSection(
                application,
                system,
                ScreenTypes.METER_CONFIGURATION,
                isPhoneEnvoyConnected.value == true,
                SiteDataManager.getInstance().envoyInfo
            )
        } ?: false
    }

    fun shouldShowRequestAndReturnOption(): Boolean {
        systemData.value?.let {
            // A missing stage counts as 0. The option needs stage 3 or higher and no non-Dalvaza
            // PV on the current envoy. For example, stage 3 with no such PV returns true, and
            // stage 2 always returns false.
            return if ((it.stage ?: 0) > 2 && !it.isSystemHasNonDalvazaPvAdded(application, currentEnvoySerialNumber.value)) {
                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * Both compatibility methods do nothing when their source is null; this one reads the current
     * site, while checkSystemCompatibility reads systemData.
     */
    fun updateSystemCompatibility(context: Context) {
        SiteDataManager.getInstance().site?.let {
            systemStatusRepo.updateSystemTypeAndPhase(context, it)
        }
    }

    fun checkSystemCompatibility() {
        systemData.value?.let { systemStatusRepo.checkSystemCompatibility(it) }
    }

    fun clearSelreRoCache() {
        return SelreRoRepoImpl.getInstance(application).clearCache()
    }

    fun deleteSystem(systemId: Long, system: EnSystem?) {
        return systemStatusRepo.deleteSystem(application, systemId, system)
    }

    /**
     * By default envoy info is fetched and forceCall is off, and both flags are passed to the
     * repository unchanged.
     */
    fun fetchSystemInfo(systemId: Long, fetchEnvoyInfo: Boolean = true, forceCall: Boolean = false) {
        systemStatusRepo.fetchSystemData(application, systemId, fetchEnvoyInfo, forceCall)
    }

    fun fetchSystemStatusAndActivation(systemId: Long, fetchEnvoyInfo: Boolean) {
        return systemStatusRepo.fetchSystemStatusAndActivation(application, systemId, fetchEnvoyInfo)
    }

    fun getDeviceStatusList(systemData: EnSystem?, connectedEnvoySerialNumber: String?, envoyIndex: Int): List<SystemSubStatus> =
        systemStatusRepo.getDeviceStatusList(systemData, connectedEnvoySerialNumber, envoyIndex)

    fun getSolrovoManualOverrideStatus(solrovoSn: String?, isRefresh: Boolean = false) {
        systemStatusRepo.getManualOverrideStatus(application, solrovoSn)
    }

    fun getEnsembleInventory() {
        systemStatusRepo.fetchEnsembleInventory(application)
    }

    /**
     * Java callers see this method under the JVM name getEnvoyStatus_2 rather than getEnvoyStatus.
     */
    @JvmName("getEnvoyStatus_2")
    fun getEnvoyStatus() {
        return systemStatusRepo.fetchEnvoyData(application)
    }

    fun refreshSystemStatus() {
        return systemStatusRepo.refreshSystemStatus()
    }

    fun setLoader(showLoader: Boolean) {
        return systemStatusRepo.setLoader(showLoader)
    }

    /**
     * postValue lets this be called from a background thread; the value, which may be null,
     * reaches observers on the main thread.
     */
    fun setSync(value: Boolean?): Unit = systemStatusRepo.isSync.postValue(value)

    fun shouldHideLiveVitals(): Boolean {
        return systemStatusRepo.shouldHideLiveVitals()
    }

    fun updateEnsembleDeviceLocally(devices: List<EnsembleDevice>?) {
        systemStatusRepo.updateEnsembleDeviceLocally(devices)
    }

    fun updateEnsembleEnvoyReplacementSkippedTime() {
        viewModelScope.launch {
            // The skip is recorded with the flag set to true and the current time in epoch
            // milliseconds.
            systemStatusRepo.updateEnsembleEnvoyReplacementSkippedTime(application, true, Date().time)
        }
    }

    fun updateFragmentStatusForUnProvisionAlert() {
        systemStatusRepo.updateUnprovisionAlertStatus()
    }

    /** Stores the M-series firmware update request and schedules its sync job. */
    suspend fun sendUpdateMseriesFirmware(serialNumber: String) {
        // The system id is null if systemData has not loaded yet. The request is stored before the
        // job is scheduled, so the scheduled job has a request to send.
        DalvazaHelper.addMSeriesFirmwareUpdateRequest(application, serialNumber, systemData.value?.systemId)
        SyncFirmwareUpgradeRequest.schedule(application, "sync_mseries_firmware_update_request_job")
    }

    fun updateSystemStatus() {
        // Runs in viewModelScope, so the update is cancelled if the view model is cleared first.
        viewModelScope.launch() {
            systemStatusRepo.updateSystemStatus()
        }
    }

}
