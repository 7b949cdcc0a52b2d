/*
 * Gives the production meter screens access to a meter-configuration repository. Each observable
 * property is the repository's own holder object, read once at construction, so repository updates
 * reach observers here and writes made here reach the repository. Most methods forward to the
 * repository and supply the application as context when the caller passes none. Only the
 * enabling-mode switch changes state directly, by writing the current step. The dialog in this
 * package reads the meter reading and phase powers from here and refreshes them through getMeters.
 */
package com.dalvaza.installer.view.systems.meter.production

import android.app.Application
import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred

import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.meter.MeterConfigViewModel

@StabilityInferred(parameters = 0)
class DorveRaConfigViewModel(application: Application) :
    MeterConfigViewModel<DorveRaConfigRepo>(application, DorveRaConfigRepo()) {

    /**
     * Refers to the same repository instance the base class was built with.
     */
    private val meterConfigRepo = repository

    /**
     * Callers cannot swap in a different holder, which would cut them off from the repository, but
     * they can still change the step through the holder's value.
     */
    var currentStep = meterConfigRepo.currentStep
        private set

    val currentMeter = meterConfigRepo.currentMeter

    val currentMeterReading = meterConfigRepo.currentMeterReading

    val phaseError = meterConfigRepo.phaseError

    val initialPhaseError = meterConfigRepo.initialPhaseError

    val phaseDesc = meterConfigRepo.phaseDesc

    val phasePowers = meterConfigRepo.phasePowers

    var showSkipWizard = meterConfigRepo.showSkipWizard
        private set

    var selectedPhase = meterConfigRepo.selectedPhase
        private set

    var productionStatusResponse = meterConfigRepo.productionStatusResponse
        private set
    var totalPowerProduction = meterConfigRepo.totalPowerProduction
        private set
    var errorTitleDesc = meterConfigRepo.errorTitleDesc
        private set
    val phasePowersForPolarity = meterConfigRepo.phasePowersForPolarity
    val isPolarityCTAvailable = meterConfigRepo.isPolarityCTAvailable
    val liveStatus = meterConfigRepo.liveStatusData
    val gridRelayStatus = meterConfigRepo.gridRelayStatusData
    val liveStatusProgressStatus = meterConfigRepo.liveStatusProgressStatus
    var dorveRaReading = meterConfigRepo.dorveRaReading
        private set
    var dorveRaErrorEnum = meterConfigRepo.dorveRaErrorEnum
        private set

    fun getProductionInverterStatus(context: Context) {
        meterConfigRepo.getProductionInverters(context)
    }

    /**
     * EXPERT leads to the expert-enable screen, while null and every other mode lead to the
     * circuit switch-on screen. The value is written on the shared holder, so the repository sees
     * the new step without a call.
     */
    fun setMeterEnablingMode(mode: MeterEnumData.MeterEnablingMode?) {
        when (mode) {
            MeterEnumData.MeterEnablingMode.EXPERT -> {
                currentStep.value = MeterEnumData.ProductionScreen.ENABLE_EXPERT
            }

            else -> {
                currentStep.value = MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON
            }
        }
    }

    /**
     * With only a meter given, the update neither jumps to the last step nor sets the PM step-one
     * flag, and no listener is notified. The application, not a screen, is passed as context.
     */
    fun updateMeter(
        meter: MeterResponse,
        shouldMoveToLastStep: Boolean = false,
        pmStepOneEnable: Boolean = false,
        completeListener: CallCompleteListener<Any>? = null
    ) {
        meterConfigRepo.updateMeter(
            getApplication(),
            meter,
            shouldMoveToLastStep,
            pmStepOneEnable,
            completeListener
        )
    }

    fun updateMeterEnabled(type: String) {
        meterConfigRepo.updateMeterEnabledToLocal(getApplication(), type)
    }

    fun validatePhasePower(context: Context, isRefresh: Boolean = false) {
        meterConfigRepo.validatePhasePower(context, isRefresh)
    }

    fun checkSelroBex() {
        meterConfigRepo.checkSelroBex(getApplication())
    }

    /**
     * With no arguments this is a first load that shows a loader and fetches readings. The
     * dialog's reload passes isRefresh true and showLoader false, and the reading is still
     * fetched.
     */
    fun getMeters(
        isRefresh: Boolean = false,
        showLoader: Boolean = true,
        shouldGetReading: Boolean = true
    ) {
        meterConfigRepo.getMeters(
            getApplication(),
            isRefresh,
            showLoader,
            shouldGetReading
        )
    }

    fun getPhaseModeValue(): Int = meterConfigRepo.getPhaseModeValue()

    fun setEnvoysList(envoy: List<Envoy>?) {
        meterConfigRepo.setEnvoys(envoy)
    }

    fun setPhaseMode(selectedPhase: MeterEnumData.PhaseType?) {
        meterConfigRepo.setPhaseMode(selectedPhase)
    }

    fun updateStep() {
        meterConfigRepo.updateStep()
    }

}
