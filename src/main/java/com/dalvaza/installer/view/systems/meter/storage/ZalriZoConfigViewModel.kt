/*
 * Backs the storage meter configuration screen by exposing the ZalriZoConfigRepo's LiveData
 * objects as its own fields and forwarding screen commands to that repo, mostly with the
 * Application as context. Because the fields point at the repo's LiveData instances, observers
 * here see what the repo posts, and values set here, such as currentStep, are seen by the repo.
 * currentStep steers the logic: it picks which tip list is shown and which sign of a channel's
 * active power counts as a polarity problem. The polarity check also needs the A/B gate and the
 * repo's isPolarityCTAvailable flag.
 */
package com.dalvaza.installer.view.systems.meter.storage

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.ItkCommissioningState
import com.dalvaza.installer.utils.UpdateCommissioningStateToEnvoyUseCase
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.meter.MeterConfigViewModel

import timber.log.Timber

class ZalriZoConfigViewModel (application: Application) : MeterConfigViewModel<ZalriZoConfigRepo>(application, ZalriZoConfigRepo()){

    /**
     * Each public LiveData below is read once from this repo when the ViewModel is constructed.
     */
    private val meterConfigRepo = getRepository()
    val currentStep: MutableLiveData<Int> = meterConfigRepo.currentStep
    val currentMeter: MutableLiveData<MeterResponse?> = meterConfigRepo.currentMeter
    val selectedPhase: MutableLiveData<MeterEnumData.PhaseType?> = meterConfigRepo.selectedPhase
    val currentMeterReading: MutableLiveData<MeterReadingsResponse> = meterConfigRepo.currentMeterReading
    val liveStatus: MutableLiveData<LiveStatusResponse?>  = meterConfigRepo.liveStatusData
    val gridRelayStatus: MutableLiveData<GridRelayResponse?> = meterConfigRepo.gridRelayStatusData
    val liveStatusProgressStatus : MutableLiveData<LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE> = meterConfigRepo.liveStatusProgressStatus
    val phaseError: MutableLiveData<String> = meterConfigRepo.phaseError
    val phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String,Boolean>>>> = meterConfigRepo.phasePowers
    val showSkipWizard: MutableLiveData<Boolean> = meterConfigRepo.showSkipWizard
    val isPolarityCTAvailable: MutableLiveData<Boolean> = meterConfigRepo.isPolarityCTAvailable

    fun getStepOneBulletPoints(context: Context?): List<String> {
        return context?.let {
            // A phase error equal to this resource text means the readings are negative, and then
            // no tips are shown. The match is on the localized text, so both strings must come
            // from the same locale.
            if (phaseError.value == context.getString(R.string.storage_readings_are_negative_to_resolve_the_issue_either)) {
                return@let mutableListOf()
            } else if (currentStep.value == 0) {
                val values = it.resources.getStringArray(
                    R.array.storage_one_validate_check_tips_array
                )
                return@let values.toList()
            } else {
                val values = it.resources.getStringArray(
                    R.array.storage_two_validate_check_tips_array
                )
                return@let values.toList()
            }
        } ?: mutableListOf()
    }

    fun isPolarityIssueSeen(channelIndex: Int): Boolean {
        val step = currentStep.value
        // A missing channel or power is treated as 0 below, which never flags an issue. For
        // example, step 0 with 12.5 flags, step 1 with -3 flags, and any step other than 0 or 1
        // never flags.
        val channelActivePower = currentMeterReading.value?.channels?.get(channelIndex)?.activePower
        Timber.i("#zalriZo: ${"""
            currentStep: $step
            channelActivePower: $channelActivePower
        """.trimIndent()}")

        // A positive reading on step 0 or a negative one on step 1 points to a reversed CT
        val isEachURLissue = (step != null && step == 0 && (channelActivePower ?: 0f) > 0) ||
                (step != null && step == 1 && (channelActivePower ?: 0f) < 0)
        // A reading that looks reversed still returns false unless the flip is supported.
        return isEachURLissue && isPolaritySwitchSupported()
    }

    fun isPolaritySwitchSupported() : Boolean {
        val isPolarityABEnabled = AbGatingManager.isAbGatedFor(getApplication<Application>(), "ITK_Flip_CT_Polarity")
        // Only an explicit true counts; a null value is treated as unsupported.
        val isAPISupported = isPolarityCTAvailable.value == true

        Timber.i("#zalriZo: ${"""
            isPolarityABEnabled: $isPolarityABEnabled
            isAPISupported: $isAPISupported
        """.trimIndent()}")

        return isPolarityABEnabled && isAPISupported
    }

    fun setMeterEnablingMode(mode: MeterEnumData.MeterEnablingMode?) {
        // EXPERT jumps straight to the ENABLE_EXPERT step; null or any other mode restarts at step
        // 0.
        if (mode == MeterEnumData.MeterEnablingMode.EXPERT)
            currentStep.value = MeterEnumData.StorageScreen.ENABLE_EXPERT.int
        else
            currentStep.value = 0
    }

    fun updateCommissioningStateToEnvoy(state: ItkCommissioningState) {
        // Does nothing while systemData has no value.
        systemData.value?.let { enSystem ->
            UpdateCommissioningStateToEnvoyUseCase.getInstance(getApplication()).invoke(enSystem, state)
        }
    }

    fun updateMeter(meter: com.dalvaza.installer.model.data.envoy.MeterResponse) {
        meterConfigRepo.updateMeter(getApplication(), meter)
    }

    /**
     * Returns whatever the repo returns; isRefresh defaults to false.
     */
    fun validatePhasePower(context: Context, isRefresh: Boolean = false) = meterConfigRepo.validatePhasePower(context, isRefresh)

    fun activateChargeFromGrid(chargeFromGrid: Boolean) {
        meterConfigRepo.activateChargeFromGrid(getApplication(), chargeFromGrid)
    }

    fun checkSelroBex() {
        meterConfigRepo.checkSelroBex(getApplication())
    }

    /**
     * By default it fetches with isRefresh false, a loader shown and readings requested.
     */
    fun getMeters(
        isRefresh: Boolean = false,
        showLoader: Boolean = true,
        shouldGetReading: Boolean = true
    ) {
        meterConfigRepo.getMeters(getApplication(), isRefresh, showLoader, shouldGetReading)
    }

    fun getTariff() {
        meterConfigRepo.getTariff(getApplication())
    }

    fun setEnvoysList(envoy: List<Envoy?>?) {
        // Null entries are dropped; a null list is passed on as null.
        meterConfigRepo.setEnvoys(envoy?.filterNotNull())
    }

    fun setPhaseMode(selectedPhase: MeterEnumData.PhaseType?) {
        meterConfigRepo.setPhaseMode(selectedPhase)
    }

    fun startChargingDischargingTest(mode: Int) {
        meterConfigRepo.startChargingDischargingTest(getApplication(), mode)
    }
}
