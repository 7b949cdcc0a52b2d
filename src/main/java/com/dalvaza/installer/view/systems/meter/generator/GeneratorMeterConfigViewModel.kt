/*
 * Exposes the generator meter configuration flow to the UI by delegating its actions to one
 * GeneratorMeterConfigRepo and republishing that repository's LiveData fields as its own
 * properties. Because these properties point at the repository's own objects, whatever a
 * repository call posts reaches observers of this ViewModel with no extra wiring. Most calls pass
 * the Application as context, while the generator status calls take a caller-supplied context.
 * reset and setMeterEnablingMode write shared LiveData values directly instead of going through
 * the repository's methods.
 */
package com.dalvaza.installer.view.systems.meter.generator

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.core.data.envoy.MeterStep
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.meter.MeterConfigViewModel

class GeneratorMeterConfigViewModel(application: Application) :
    MeterConfigViewModel<GeneratorMeterConfigRepo>(application, GeneratorMeterConfigRepo()) {

    /**
     * Property initializers run in declaration order, so this must stay above every property below
     * that reads from it, or they would see it uninitialized.
     */
    val generatorMeterConfigRepo = getRepository()
    private val meterResponse: MutableLiveData<ArrayList<MeterResponse>> =
        generatorMeterConfigRepo.metersResponse
    val currentStep = generatorMeterConfigRepo.currentStep
    private val currentMeter: MutableLiveData<MeterResponse?> =
        generatorMeterConfigRepo.currentMeter
    val currentMeterReading: MutableLiveData<MeterReadingsResponse?> =
        generatorMeterConfigRepo.currentMeterReading
    val phasePowers = generatorMeterConfigRepo.phasePowers
    val updateUiWithPowerDetails = generatorMeterConfigRepo.updateUiWithPowerDetails
    private var selectedPhase = generatorMeterConfigRepo.selectedPhase
    /**
     * The private setter stops outside code from replacing the LiveData reference, while its value
     * can still be written through the object.
     */
    var generatorStepValidation = generatorMeterConfigRepo.generatorStepValidation
        private set
    var generatorStatusRequest = generatorMeterConfigRepo.generatorStatusRequest
        private set
    val gridRelayStatus = generatorMeterConfigRepo.gridRelayToggleStatusData
    val generatorStatusForToggleSwitch = generatorMeterConfigRepo.generatorStatusForToggleSwitch
    val liveStatus: MutableLiveData<LiveStatusResponse?> =
        generatorMeterConfigRepo.liveStatusData
    val gridRelayStatusLiveStatus = generatorMeterConfigRepo.gridRelayStatusData
    val liveStatusProgressStatus = generatorMeterConfigRepo.liveStatusProgressStatus
    val generatorState = generatorMeterConfigRepo.generatorState
    private val generatorStateObj = generatorMeterConfigRepo.generatorStateObj
    var dorveRaReading: MutableLiveData<MeterReadingsResponse?> =
        generatorMeterConfigRepo.dorveRaReading
        private set

    /**
     * Both are read once during construction through the repository's no-argument calls, and
     * fetchGridRelayState requests the relay state again using this ViewModel's scope.
     */
    val connectedEnvoySerialNumber = generatorMeterConfigRepo.getCurrentEnvoySerialNumber()
    val gridRelayState = generatorMeterConfigRepo.getGridRelayState()

    fun updateStep() {
        generatorMeterConfigRepo.updateStep()
    }

    fun validateMeterReading() {
        generatorMeterConfigRepo.validateMeterReading(getApplication())
    }

    fun saveStepInitialReading(reading: Float?) {
        generatorMeterConfigRepo.saveStepInitialReadings(reading)
    }

    /**
     * Both flags pass straight through with the Application context; a call with no arguments uses
     * isRefresh false and showLoader true.
     */
    fun getMeters(
        isRefresh: Boolean = false,
        showLoader: Boolean = true
    ) {
        generatorMeterConfigRepo.getMeters(
            getApplication(),
            isRefresh,
            showLoader
        )
    }

    /**
     * The meter type is fixed to GENERATOR, so status set from here is always tagged as a
     * generator meter.
     */
    fun setMeterConfigStatus(isInProgress: Boolean) {
        generatorMeterConfigRepo.setMeterConfigStatus(
            getApplication(), isInProgress, MeterEnumData.MeterType.GENERATOR
        )
    }

    fun checkSelroBex() {
        generatorMeterConfigRepo.checkSelroBex(getApplication())
    }
    /**
     * The listener's result is a nullable Boolean, so callers must handle null as well as true and
     * false.
     */
    fun checkSolrovoStatusBeforeGridSwitch(solrovoSN: String,  callCompleteListener: CallCompleteListener<Boolean?>
                    ) {
        generatorMeterConfigRepo.checkSolrovoStatusBeforeGridSwitch(getApplication(),
            solrovoSN, callCompleteListener)
    }
    /**
     * MeterStep.NONE is used when the caller passes no step.
     */
    fun getGridStatus(meterStep: MeterStep = MeterStep.NONE){
        generatorMeterConfigRepo.getGridStatus(getApplication(),meterStep)
    }

    fun updateDERSettings() {
        generatorMeterConfigRepo.updateDerMappingBeforeOffGrid(getApplication())
    }

    /**
     * Setting both values to null delivers null to their active observers, so those observers need
     * a null check, and the earlier result is not redelivered.
     */
    fun reset() {
        generatorMeterConfigRepo.generatorStatusRequest.value = null
        generatorMeterConfigRepo.gridRelayToggleStatusData.value = null
    }

    fun setGeneratorStatus(context: Context?, status: String) {
        generatorMeterConfigRepo.changeGeneratorStatus(context, status)
    }

    fun getGeneratorStatus(context: Context? ,isRefresh : Boolean = false) {
        generatorMeterConfigRepo.getGeneratorStatus(context, isRefresh)
    }
    /**
     * Returns the flow to step index 0 by writing the shared step LiveData directly rather than
     * calling updateStep.
     */
    fun setMeterEnablingMode() {
        currentStep.value = 0
    }

    fun getFirmwareUpdateState() {
        generatorMeterConfigRepo.getFirmwareUpdateState(getApplication())
    }

    fun setEnvoysList(envoy : List<Envoy>?) {
        generatorMeterConfigRepo.setEnvoys(envoy)
    }

    /**
     * The repository receives the literal "on", and turnOffGenerator sends "off" through the same
     * call.
     */
    fun turnOnGenerator() {
        generatorMeterConfigRepo.updateGeneratorState(getApplication(), "on")
    }

    fun turnOffGenerator() {
        generatorMeterConfigRepo.updateGeneratorState(getApplication(), "off")
    }

    /**
     * The status string goes to the repository unchanged, and the activation log entry is then
     * written with RelayState.OPEN as its text.
     */
    fun goOnGrid(status:String) {
        generatorMeterConfigRepo.updateOnGrid(getApplication(), status)
        ActivationLogUtils.logGridToggleEvent(getApplication(), DeviceUtils.RelayState.OPEN.toString())
    }

    /**
     * viewModelScope is cancelled when this ViewModel is cleared, so coroutines the repository
     * launches in it end with it.
     */
    fun fetchGridRelayState() {
        generatorMeterConfigRepo.getGridRelayState(viewModelScope)
    }
}
