package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SystemStatusRepo(private val context: Context) : SiteDataRepo() {
    private var areDevicesAdded = MutableLiveData<Boolean>()
    private lateinit var systemDeleted: MutableLiveData<Boolean>
    private var profileDownloadStarted = MutableLiveData<Boolean>()
    private lateinit var unProvisionedDeviceStatusForUI: MutableLiveData<String>


    private lateinit var initialDeviceStatus: SystemState

    // Marks the first pending step as in progress and records the device-and-array step state
    private fun updateSystemStatus(systemStatusList: List<SystemStatus>) {
        var isAnyPending = false
        for (systemStatus: SystemStatus in systemStatusList) {
            // Only the first PENDING entry in list order is promoted to IN_PROGRESS; later PENDING
            // entries stay untouched, so at most one step is started per call. The list items are
            // mutated in place.
            if (systemStatus.state == SystemState.PENDING && !isAnyPending) {
                systemStatus.state = SystemState.IN_PROGRESS
                isAnyPending = true
            }

            // Only IN_PROGRESS or COMPLETE is recorded. If the device-and-array step is PENDING
            // after the promotion above, or absent from the list, initialDeviceStatus keeps its
            // previous value and stays unset on a first call.
            if (systemStatus.screen == Screen.DEVICE_AND_ARRAY) {
                if (systemStatus.state == SystemState.IN_PROGRESS) {
                    initialDeviceStatus = systemStatus.state
                } else if (systemStatus.state == SystemState.COMPLETE) {
                    initialDeviceStatus = systemStatus.state
                }
            }
        }
    }

    private lateinit var systemStatus: MutableLiveData<ArrayList<SystemStatus>>


    fun getAreDevicesAdded(): MutableLiveData<Boolean> {
        return areDevicesAdded
    }


    fun getProfileDownloadStarted(): MutableLiveData<Boolean> {
        return profileDownloadStarted
    }


    private fun fetchEnvoyInventory(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // All seven loaders run concurrently on the IO dispatcher and share this repo as their
            // target; their relative completion order is not fixed.
            val meterDeferred = async { loadMeters(this@SystemStatusRepo, context) }
            val envoyStatusDeferred = async { loadEnvoyStatus(this@SystemStatusRepo, context) }
            val generatorDetectedDeferred = async { loadGeneratorDetectedStatus(this@SystemStatusRepo, context) }
            val nonEnsembleDeferred = async { loadNonEnsembleInventory(this@SystemStatusRepo, context) }
            val ensembleDeferred = async { loadEnsembleInventory(this@SystemStatusRepo, context) }
            val kitDeferred = async { loadCommsKitAndParingStatus(this@SystemStatusRepo, context) }
            val firmwareDeferred = async { loadFirmwareUpdateState(this@SystemStatusRepo, context) }

            // Wait for all the async requests to finish
            meterDeferred.await()
            generatorDetectedDeferred.await()
            nonEnsembleDeferred.await()
            ensembleDeferred.await()
            kitDeferred.await()
            firmwareDeferred.await()
            envoyStatusDeferred.await()

            // Runs only after every loader above has been awaited, so the ESS and ensemble upgrade
            // status is computed from a complete inventory rather than a partial one.
            setEssUpdateStatus(context)
            SiteDataManager.getInstance().updateEnsembleSoftwareUpgradeStatus(context)


            // The DC switch check applies only when the connected Envoy has at least one Encharge;
            // a null system, a null serial lookup or an empty list all skip it and just log.
            var isDCSwitchConditionApplicable = false
            val enchargesOfConnectedEnvoy =
                systemData.value?.getEnchargesOfConnectedEnvoy(currentEnvoySerialNumber.value)
            if ((enchargesOfConnectedEnvoy != null)
                && enchargesOfConnectedEnvoy.isNotEmpty()
            ) {
                isDCSwitchConditionApplicable = true
            }

            if (isDCSwitchConditionApplicable) {
                checkDCSwitchConditions(context)
            } else {
                Timber.i("Connected Envoy does not have associated Encharges")
            }

            // Status is rebuilt on the main dispatcher, after the IO loads and the DC switch check
            // have finished.
            withContext(Dispatchers.Main) { getUpdatedSystemStatus(context, this@SystemStatusRepo) }


            // Cleared only at the end of the launched block, so it stays set for every loader and
            // status rebuild of this fetch and is not reset if one of them throws first.
            isForceRequest = false
        }
    }

    private fun getHemDeviceState(systemData: EnSystem?): State {
        return if (HemsUtils.isHemsValidated(systemData)) State.COMPLETE else State.INCOMPLETE
    }

    private fun shouldShowSystemStatus(profileStatus: Int, size: Int?): Boolean {
        // True when either value is positive. A null size counts as 0, so profileStatus 0 with
        // size 3 gives true, and 0 with null gives false.
        return (profileStatus.coerceAtLeast(size ?: 0)) > 0
    }

    private fun getIntegratorGatewayValidationStatus(systemData: EnSystem): Boolean {
        // A missing preferences instance or a missing stored value both count as 0, which reads as
        // not validated; any positive stored value counts as validated.
        return (PreferencesManager.getInstance(context)
            ?.getSiteDetailsFromPreferencesInteger(
                systemData.systemId.toString(),
                "INTEGRATOR_GATEWAY_VALIDATION"
            ) ?: 0L) > 0L
    }


    private fun getIqGatewayWiringCheckStatus(context: Context): Boolean {
        return getIQGatewayWiringCheckStatus(context).state == State.COMPLETE
    }

    private fun getMicroInverterValidationStatus(context: Context): Boolean {
        return getMicrosValidationStatus(context).state == State.COMPLETE
    }

    private fun getTorriLiaValidationStatus(context: Context): Boolean {
        return getQRelaysValidationStatus(context).state == State.COMPLETE
    }

    private fun getSubSystemState(commissioned: Boolean): State {
        return if (commissioned) {
            State.COMPLETE
        } else {
            State.INCOMPLETE
        }
    }

    internal fun updateSystemStatusAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            updateSystemStatus()
        }
    }


    /**
     * This method deletes system from local cache
     */
    fun deleteSystemLocally(context: Context?, systemId: Long) {
        // A null context makes this a no-op, so systemDeleted is never updated for that call.
        if (context != null) {
            CoroutineScope(Dispatchers.IO).launch { clearSystemLocally(context, systemId, this@SystemStatusRepo) }
        }
    }

    fun getSystemDeleted(): MutableLiveData<Boolean> {
        // Several of these LiveData fields are lateinit and never assigned in this class; reading
        // them before assignment throws UninitializedPropertyAccessException.
        return systemDeleted
    }

    var isForceRequest: Boolean = false
    var showLoader: Boolean = false

    fun setLoader(showLoader: Boolean) {
        this.showLoader = showLoader
    }

    private var showUnProvisionAlert = false


    fun getUnProvisionedDeviceStatusForUI(): MutableLiveData<String> {
        return unProvisionedDeviceStatusForUI
    }


    fun shouldHideLiveVitals(): Boolean {
        return SystemStatusUtils.shouldHideLiveVitals(SiteDataManager.getInstance().getSite())
    }

    private lateinit var isSystemTypeIncompatible: MutableLiveData<Boolean>

    fun isSystemTypeIncompatible(): MutableLiveData<Boolean> {
        return isSystemTypeIncompatible
    }

    fun updateUnprovisionAlertStatus() {
        showUnProvisionAlert = true
    }


    private lateinit var isSync: MutableLiveData<Boolean>

    fun isSync(): MutableLiveData<Boolean>{
        return isSync
    }

    private lateinit var isStatusScreenFetchComplete: MutableLiveData<Boolean>

    fun isStatusScreenFetchComplete(): MutableLiveData<Boolean>{
        return isStatusScreenFetchComplete
    }

}
