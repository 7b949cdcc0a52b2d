/*
 * Drives the live status and grid-switch screens. Most public methods forward to the shared
 * LiveStatusRepo and pass the application as context. Results come back through the repository's
 * LiveData, which the fields re-expose, so observers and the repository share the same objects.
 * buildUrl builds its answer locally, updateCommissioningState goes to a separate use case instead
 * of the repository, and savePtoSelection is the only call moved onto a background coroutine.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.ItkCommissioningState
import com.dalvaza.installer.utils.UpdateCommissioningStateToEnvoyUseCase
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil.LOADING_SOURCE
import com.dalvaza.installer.utils.livestatus.PreConditionResponse
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveStatusViewModel(application: Application) : SelroBexBaseViewModel<LiveStatusRepo>(application, LiveStatusRepo()) {
    /**
     * Repository instance handed to the base class. Every field below is read from it once, at
     * construction, so each one is the same LiveData object the repository posts to, not a copy.
     */
    val liveStatusRepo: LiveStatusRepo = repository

    val tariffRequestApiState: MutableLiveData<ApiState<TariffRequest>> = liveStatusRepo.tariffRequestApiState
    val liveStatus: MutableLiveData<LiveStatusResponse> = liveStatusRepo.liveStatusData
    val gridRelayStatus: MutableLiveData<GridRelayResponse> = liveStatusRepo.gridRelayStatusData
    val enchargeStatusData: MutableLiveData<ArrayList<EnchargePowerStatus>> =
        liveStatusRepo.enchargeStatusData
    val gridToggleStatus: MutableLiveData<GridRelayResponse> =
        liveStatusRepo.gridRelayToggleStatusData
    val gridRequestProgressStatus: MutableLiveData<DeviceUtils.RelayState> =
        liveStatusRepo.relayProgressState
    val liveStatusProgressStatus: MutableLiveData<LIVE_STATUS_PROGRESS_STATE> =
        liveStatusRepo.liveStatusProgressStatus
    val apModeConnectivityStatus: MutableLiveData<Boolean> = liveStatusRepo.apModeConnectivityStatus
    private val _batteryPhaseAssociated = liveStatusRepo.batteryPhaseAssociated
    val preConditionData: MutableLiveData<PreConditionResponse> = liveStatusRepo.preConditionData
    val meterStatusData: MutableLiveData<PreConditionResponse> = liveStatusRepo.meterStatusData
    val enchargeDCSwitchStatusData: MutableLiveData<PreConditionResponse> =
        liveStatusRepo.enchargeDCSwitchStatusData
    val tariffStatusData: MutableLiveData<PreConditionResponse> = liveStatusRepo.tariffStatusData
    val areMetersEnabled = liveStatusRepo.areMetersEnabledData
    val enchargeChargeDischargeStatus = liveStatusRepo.enchargeChargeDischargeStatus
    val toSkipDischargeStep = liveStatusRepo.toSkipDischargeStep
    val solrovoPairingData: MutableLiveData<PreConditionResponse> = liveStatusRepo.solrovoPairingData
    /**
     * The null second argument is passed on unchanged, and the repository gets the loading source
     * given by the caller.
     */
    fun fetchLiveStatus(source: LOADING_SOURCE) {
        liveStatusRepo.getLiveStatus(getApplication(), null, source)
    }
    fun getSolrovoManualOverrideStatus(solrovoSn: String?, isShowLoading: Boolean = false) {
        liveStatusRepo.getManualOverrideStatus(getApplication(), solrovoSn)
    }

    fun fetchGridRelayStatus(source: LOADING_SOURCE) {
        liveStatusRepo.getGridRelayStatus(getApplication(), null, source)
    }

    /**
     * Starts the toggle through the repository, then records the same relay status string in the
     * activation log.
     */
    fun toggleGridRelay(relayStatus: String) {
        liveStatusRepo.toggleGridRelay(getApplication(), relayStatus)
        ActivationLogUtils.logGridToggleEvent(getApplication(), relayStatus)
    }

    fun enableLiveStream(source: LOADING_SOURCE, tos: Boolean) {
        liveStatusRepo.enableLiveStatus(getApplication(), null, source, tos)
    }

    /**
     * Picks a web page by requestForData: 0 is the system's arrays page, 1 is live-status and 2 is
     * live-vitals. Each URL appends the query parameter externalSource=itk. For example, systemId
     * 42 with 1 gives the website URL followed by mobile/42/external/live-status with
     * externalSource=itk as its query.
     */
    fun buildUrl(context: Context?, requestForData: Int?, systemId: Long): String {
        val url: String
        if (context != null) {
            if (requestForData == 0) {
                url = Uri.parse(ServerHelper.getWebsiteUrl(context) + "systems/" + systemId + "/arrays").buildUpon()
                    .appendQueryParameter("externalSource", "itk").build().toString()
                return url
            } else if (requestForData == 1) {
                url = Uri.parse(ServerHelper.getWebsiteUrl(context) + "mobile/" + systemId + "/external/live-status?").buildUpon()
                    .appendQueryParameter("externalSource", "itk").build().toString()
                return url
            } else if (requestForData == 2) {
                url = Uri.parse(ServerHelper.getWebsiteUrl(context) + "mobile/" + systemId + "/external/live-vitals?").buildUpon()
                    .appendQueryParameter("externalSource", "itk").build().toString()
                return url
            }
        }
        // Reached when context is null, or requestForData is null or outside 0 to 2, so callers
        // get an empty string rather than an exception.
        return ""
    }

    fun updateCommissioningState(state: ItkCommissioningState) {
        // Does nothing while systemData holds no system. Otherwise that system and the new state
        // go to the shared use case instance.
        systemData.value?.let {
            UpdateCommissioningStateToEnvoyUseCase.getInstance(getApplication()).invoke(
                enSystem = it,
                newCommissionState = state
            )
        }
    }

    fun showLoading(isShow: Boolean) {
        liveStatusRepo.showLoading(getApplication(), isShow)
    }

    fun fetchEnvoyConnectionStatus() {
        liveStatusRepo.fetchEnvoyData(getApplication(), null, false)
    }

    fun fetchEnchargeStatus() {
        liveStatusRepo.getEnchargeStatus(getApplication())
    }

    fun getEnsembleStatus() {
        liveStatusRepo.getEnsembleStatus(getApplication())
    }

    fun getPcsAndPelData() {
        liveStatusRepo.getPcsAndPelData(getApplication())
    }

    fun setEnchargeChargeDischargeMode(enchargeChargingDischargingObject: EnchargeChargingDischargingObject) {
        liveStatusRepo.setEnchargeChargeDischargeMode(getApplication(), enchargeChargingDischargingObject)
    }

    fun fetchFTPreconditionMeterStatus() {
        // The meter result is published through meterStatusData, which the repository shares with
        // this class.
        liveStatusRepo.fetchMetersStatus(getApplication(), null)
    }

    fun fetchFTPreconditionEnsembleStatus(system: EnSystem?, byPassWebDoubleCheck : Boolean, isGridToggleAPI: Boolean) {
        // The current envoy serial is read at call time and passed as a string. The solrovo and
        // ESS refresh methods below read it the same way.
        liveStatusRepo.getEnsemblePairing(getApplication(), null, system, currentEnvoySerialNumber.value.toString(), byPassWebDoubleCheck, isGridToggleAPI)
    }

    fun fetchFTPreconditionTariffStatus() {
        liveStatusRepo.getEnvoyTariffStatus(getApplication(), null)
    }

    fun updateDERSettings() {
        liveStatusRepo.updateDerMappingBeforeOffGrid(getApplication())
    }

    fun areMetersEnabled() {
        liveStatusRepo.areMetersEnabled(getApplication(), null)
    }

    fun checkAndSendPCSPEL() {
        liveStatusRepo.checkAndSendPCSPEL(getApplication())
    }

    fun getInventoryFirmwareUpdateStateAndCheckDCSwitchConditions() {
        liveStatusRepo.getInventoryFirmwareUpdateStateAndCheckDCSwitchConditions(getApplication())
    }

    fun getFirmwareUpdateState() {
        liveStatusRepo.getFirmwareUpdateState(getApplication(), null)
    }

    fun fetchEnchargeDCSwitchState() {
        liveStatusRepo.fetchEnchargeDCSwitchState(getApplication())
    }

    /**
     * The outcome comes back through callCompleteListener, not through one of the LiveData fields.
     */
    fun checkSolrovoStatusBeforeGridSwitch(solrovoSN: String, callCompleteListener: CallCompleteListener<Boolean>) {
        liveStatusRepo.checkSolrovoStatusBeforeGridSwitch(getApplication(), solrovoSN, callCompleteListener)
    }

    /**
     * The backing field is kept private and exposed here as read-only LiveData, so observers can
     * watch it but not post to it.
     */
    val batteryPhaseAssociated: LiveData<PreConditionResponse> = _batteryPhaseAssociated

    fun fetchEssUpdateRefreshData(system: EnSystem?, byPassWebDoubleCheck : Boolean, isGridToggleAPI: Boolean) {
        liveStatusRepo.refreshEssUpdateStatus(getApplication(), system, currentEnvoySerialNumber.value.toString(), byPassWebDoubleCheck, isGridToggleAPI)
    }

    fun fetchFTSolrovoStatus(system: EnSystem?, byPassWebDoubleCheck : Boolean, isGridToggleAPI: Boolean) {
        liveStatusRepo.refreshEssUpdateStatusForFuncValidation(getApplication(), system, currentEnvoySerialNumber.value.toString(), byPassWebDoubleCheck, isGridToggleAPI)
    }

    fun fetchFTPreconditionSolrovoStatus(system: EnSystem?, byPassWebDoubleCheck : Boolean, isGridToggleAPI: Boolean) {
        liveStatusRepo.getSolrovoPairingStatus(getApplication(), null, system, currentEnvoySerialNumber.value.toString(), byPassWebDoubleCheck, isGridToggleAPI)
    }

     fun savePtoSelection(permissionToOperate: Boolean, system: EnSystem?, context: Context?) {
        // Runs on the IO dispatcher inside viewModelScope, so the save stays off the main thread
        // and is cancelled if the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            liveStatusRepo.savePtoSelection(permissionToOperate, system, context)
        }
    }
}
