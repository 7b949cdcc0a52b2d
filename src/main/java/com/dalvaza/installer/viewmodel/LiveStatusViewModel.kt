package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.repository.LiveStatusRepo
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.LiveStatusUtil
import com.dalvaza.installer.utils.PreConditionResponse
import kotlinx.coroutines.launch

class LiveStatusViewModel(application: Application) :
    SelroBexBaseViewModel<LiveStatusRepo>(application, LiveStatusRepo()) {
    val repo get() = repository

    val liveStatusRepo = repo

    /**
     * Every LiveData here is the repo's own instance, so values posted by the repo reach observers
     * without any copying in this class.
     */
    val liveStatus: MutableLiveData<LiveStatusResponse?> =
        liveStatusRepo.liveStatusData  // exposes live status data
    val gridRelayStatus: MutableLiveData<GridRelayResponse?> =
        liveStatusRepo.gridRelayStatusData  // exposes grid status data
    val gridToggleStatus: MutableLiveData<GridRelayResponse?> =
        liveStatusRepo.gridRelayToggleStatusData  // exposes toggle grid status data
    val gridRequestProgressStatus: MutableLiveData<DeviceUtils.RelayState?> =
        liveStatusRepo.relayProgressState  // exposes grid request progress status
    val apModeConnectivityStatus: MutableLiveData<Boolean> =
        liveStatusRepo.apModeConnectivityStatus  // exposes ap mode connectivity status
    val liveStatusProgressStatus: MutableLiveData<LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE?> =
        liveStatusRepo.liveStatusProgressStatus  // live status progress state notifier
    var ensemblePairingData: MutableLiveData<PreConditionResponse?> =
        liveStatusRepo.ensemblePairingPreCondition  // Ensemble paired status
    var meterStatusData: MutableLiveData<PreConditionResponse?> =
        liveStatusRepo.meterStatusData   // Meter status
    var tariffStatusData: MutableLiveData<PreConditionResponse?> =
        liveStatusRepo.tariffStatusData   // Tariff status
    var areMetersEnabled: MutableLiveData<Boolean> =
        liveStatusRepo.areMetersEnabledData   // Meter enabled status
    var isEssAutoUpdateEnabled: MutableLiveData<Boolean> =
        liveStatusRepo.essAutoUpdateEnabled  // expose data related to ess auto-update
    var isfullBackupForEssUpgraded: MutableLiveData<Boolean> =
        liveStatusRepo.fullBackupForEssUpgraded  // expose data related to full backup configuration


    /**
     * Show or hide loading, and update loading message
     *
     * @param show: Flag to show / hide loading
     */
    fun showLoading(show: Boolean) {

        val context = getApplication<Application>()

        // update loading message
        if (show) {
            // Showing loading always uses the generic loading string; hiding calls setLoading with
            // no message so the repo's default applies.
            liveStatusRepo.setLoading(context.getString(R.string.loading))
        } else {
            liveStatusRepo.setLoading()
        }
    }

    /**
     * Fetch envoy connection status
     */
    fun fetchEnvoyConnectionStatus() {
        // Passes null and false straight to the repo; this view model adds no further parameters
        // of its own.
        liveStatusRepo.fetchEnvoyData(getApplication(), null, false)
    }

    /**
     * Fetch live status
     */
    fun fetchLiveStatus(source: LiveStatusUtil.LOADING_SOURCE) {
        // The source is forwarded unchanged so the repo can report progress for the caller that
        // started the load.
        liveStatusRepo.getLiveStatus(getApplication(), null, source)
    }

    fun fetchGridRelayStatus(source: LiveStatusUtil.LOADING_SOURCE) {
        // fetches grid status from envoy connectivity
        liveStatusRepo.getGridRelayStatus(getApplication(), source)
    }

    /**
     * adminState is forwarded unchanged to the repo.
     */
    fun toggleGridRelay(adminState: String) {
        // toggles grid relay through envoy connectivity
        liveStatusRepo.toggleGridRelay(getApplication(), adminState)
    }

    fun enableEssUpdate() {
        // The flag is sent as the string "true", not a Boolean, so it must keep this exact
        // spelling.
        liveStatusRepo.essAutoUpdateSettings(getApplication(), "true")
    }

    /**
     * Check whether ESS is paired
     */
    fun fetchFTPreconditionEnsembleStatus(system: EnSystem?, enabled: Boolean, isRefresh: Boolean) {
        // The serial is passed through toString(), so a missing serial reaches the repo as the
        // text "null" rather than as a null value. enabled marks an automatic retry, isRefresh a
        // firmware update in progress.
        viewModelScope.launch {
            liveStatusRepo.getEnsemblePairing(
                enabled,
                getApplication(),
                system,
                currentEnvoySerialNumber?.value.toString(),
                isRefresh,
                null
            )
        }
    }

    /**
     * Fetch Meter Configuration Status for pre-validation
     */
    fun fetchFTPreconditionMeterStatus() {
        liveStatusRepo.fetchMetersStatus(getApplication())
    }

    /**
     * Fetch Tariff status information for pre-validation
     */
    fun fetchFTPreconditionTariffStatus() {
        liveStatusRepo.getEnvoyTariffStatus(getApplication())
    }

    /**
     * Update full backup configuration for upgraded ess system
     */
    fun updateFullBackupForEssUpgrade() {
        liveStatusRepo.updateFullBackupForEssUpgrade(getApplication())
    }
}
