/*
 * Forwards device add, update, delete and save requests to one AddDeviceSerialsRepo, always
 * passing the Application as context, and re-exposes that repository's LiveData so screens observe
 * results there. Ensemble additions first go through the validation use case; a failure is emitted
 * on validationError and the repository is not called. Compatibility checks collect a repository
 * flow in viewModelScope and relay each result on ensembleDeviceCompatible. Both SharedFlows are
 * created without replay, so a value emitted while no collector is active is dropped.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.DeviceConstants
import com.dalvaza.installer.utils.UiText
import com.dalvaza.installer.view.base.BaseViewModel
import com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationInput
import com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class AddDevicesViewModel(
  application: Application,
  private val addDeviceValidationUseCase: AddDeviceValidationUseCase
) : BaseViewModel<AddDeviceSerialsRepo>(application, AddDeviceSerialsRepo()) {

    /**
     * Same repository object the base class was built with; every public field below is read from
     * it once, at construction.
     */
    private val deviceRepo = repository

    /**
     * Observers subscribe to whatever objects the repository held when this view model was
     * created.
     */
    val responseData = deviceRepo.responseData
    val deviceAddInfo = deviceRepo.deviceAddInfo
    val deviceAddError = deviceRepo.deviceAddError
    val extenderUpdated = deviceRepo.extenderUpdated
    val ensembleOneGridProfiles:MutableLiveData<List<ZalleRio>>  = deviceRepo.ensembleOneGridProfiles
    val invalidSerialnumberDeleting:MutableLiveData<Boolean> = deviceRepo.invalidSerialnumberDeleting
    /**
     * Declared nullable, so callers must handle a null value before observing it.
     */
    val changeEnvoyExtenderApiState:MutableLiveData<ApiState<List<Extender>>>? = deviceRepo.changeEnvoyExtenderApiState

    /**
     * Default MutableSharedFlow has no replay and no buffer, so collectors only see results
     * emitted while they are collecting.
     */
    private val _ensembleDeviceCompatible = MutableSharedFlow<DeviceConstants.EnsembleDeviceIncompatible>()

    /**
     * When ensemble device is checked for compatibility with already added devices then this live will have the response
     */
    val ensembleDeviceCompatible: SharedFlow<DeviceConstants.EnsembleDeviceIncompatible> = _ensembleDeviceCompatible

    /**
     * One-shot validation messages for addEnsembleDevices; with no replay, a message emitted
     * before the screen collects is lost.
     */
    private val _validationError = MutableSharedFlow<UiText>()
    val validationError: SharedFlow<UiText> = _validationError

    val dcSwitchOffDialog = deviceRepo.dcSwitchOffDialog
    val wiringInfoDialog = deviceRepo.wiringInfoDialog

    fun addDevices(activationId: Long, serialNumbers: HashMap<String,SerialNumber>, type: DeviceType, createdOffline:Boolean,
                   dataset:List<SerialNumber?>, envoys:EnSystem, zalleRio: ZalleRio?, envoyIndex: Int, overrideGeoCheck: Boolean
    ) {
        // The Application context is supplied here so callers need not pass one.
        deviceRepo.addDevices(getApplication(),activationId,  serialNumbers, type, createdOffline, dataset, envoys, zalleRio, envoyIndex, overrideGeoCheck)
    }

    /**
     * user is trying to add one or more ensemble devices. The devices are validated first and a
     * validation failure is emitted as [validationError]
     */
    fun addEnsembleDevices(
        system: EnSystem,
        serialNumbers: MutableList<SerialNumber>,
        envoys: List<Envoy>?,
        deviceType: DeviceType,
        isFullBackUp: Boolean,
        consumptionMonitor: Int,
        overrideGeoCheck: Boolean
    ) {
        val addDeviceValidationInput = AddDeviceValidationInput(deviceType, system, serialNumbers)
        // Either.Left carries the validation failure and its uiText; Either.Right means the input
        // passed and the repository is called.
        when (val response = addDeviceValidationUseCase.validate(addDeviceValidationInput)) {
            is Either.Left -> {
                // emit is a suspend call, so it runs in a coroutine tied to this view model's
                // lifetime.
                viewModelScope.launch {
                    response.value.apply {
                        _validationError.emit(this.uiText)
                    }
                }
            }
            is Either.Right -> {
                 // Runs directly on the caller's thread, with the same serial list that was
                 // validated.
                 deviceRepo.addEnsembleDevices(
                     getApplication(),
                     system,
                     serialNumbers,
                     envoys,
                     deviceType,
                     isFullBackUp,
                     consumptionMonitor,
                     overrideGeoCheck
                 )
            }
        }
    }

    fun addExtender(extenders: ArrayList<Extender>, sysId: Long, overrideGeoCheck: Boolean) {
        deviceRepo.addExtender(getApplication(), extenders, sysId, overrideGeoCheck = overrideGeoCheck)
    }

    fun checkEnsembleDevicesCompatibility(serialAndPartNumbers:List<Pair<String?, String?>>, deviceType: DeviceType) {
        // Each call starts a new collector, so repeated calls can relay results from several
        // checks at once.
        viewModelScope.launch {
            deviceRepo.checkDeviceCompatibility(getApplication(), serialAndPartNumbers, deviceType).collect {
                _ensembleDeviceCompatible.emit(it)
            }
        }
    }

    fun deleteIncompatableEnvoyLocally(systemId:Long, serialNumbersToDelete:List<String?>){
        // Null serials are dropped first, e.g. ["A", null] becomes ["A"].
        deviceRepo.deleteIncompatableEnvoyLocally(getApplication(),systemId, serialNumbersToDelete.filterNotNull())
    }

    fun deleteIncompatableMicroinvertersLocally(systemId:Long, microsSerialNumbersToDelete:List<String?>?){
        // A null list is treated as empty, so the repository always receives a non-null list.
        deviceRepo.deleteIncompatableMicroinvertersLocally(getApplication(),systemId, microsSerialNumbersToDelete.orEmpty().filterNotNull())
    }

    fun saveEnsembleDataAfterShowingDCSWithcPopUp(context:Context?,deviceType: DeviceType,devicesListOffline:ArrayList<EnsembleDevice>){
        deviceRepo.saveEnsembleDataToDb(context,deviceType,devicesListOffline)
    }

    fun saveEnsembleDataAfterShowingIQBatteryWiringInfoDialog(context:Context?,enSystem: EnSystem?,deviceType: DeviceType,devicesListOffline: java.util.ArrayList<EnsembleDevice>, isOnline: Boolean){
       // The online path uses the same save as the DC switch dialog path; only the offline variant
       // receives the system.
       if(isOnline) {
           deviceRepo.saveEnsembleDataToDb(context,deviceType,devicesListOffline)
       }else{
           deviceRepo.saveEnsembleDataToDbForOfflineScenario(context,enSystem,devicesListOffline)
       }
    }

    fun sendExtenderEnvoyChangeRequestThroughApi(changedEnsembleEnvoySerialNum:String?,ensembleDeviceType:String?,
                                                 ensembleDeviceSerialNum:String?, currentReportingEnvoy:String?,
                                                 system: EnSystem?,extenderReqType:String?){
        deviceRepo.sendExtenderEnvoyChangeRequestThroughApi(getApplication(),changedEnsembleEnvoySerialNum,ensembleDeviceType,ensembleDeviceSerialNum,currentReportingEnvoy,system,extenderReqType)
    }

    fun setError(
        message: String,
        exception: Exception,
        show: ErrorShow,
        type: ErrorType
    ) {
        deviceRepo.setError(
            message,
            exception,
            show,
            type
        )
    }

    fun updateEnvoys(activationId: Long,
                     envoyList:ArrayList<Envoy>, zalleRio: ZalleRio?, envoyIndex: Int
    ) {
        // envoyIndex is passed as updateModulesFor.
        deviceRepo.updateEnvoy(getApplication(),activationId,envoyList, zalleRio, updateModulesFor = envoyIndex)
    }

    fun checkIfSolrovoHasEnsembleOneGridProfilesAndAddSolrovo(){
        deviceRepo.getEnsembleOneGridProfiles(getApplication())
   }

    /**
     * Grid profile ids of the gateways stored for the system (envoys, then integrator gateways);
     * reads the database, so it must run off the main thread.
     */
    fun checkForZalleRioOfAllGateway(systemId: Long): List<String?> {
        val systemDao = DatabaseHelper.getInstance(getApplication()).systemDao()
        // Envoy ids come first, then integrator gateway ids; null ids are kept, and the result is
        // empty when the system has neither.
        return systemDao.fetchEnvoysById(systemId).map { it.zalleRioId } +
                systemDao.fetchIntegratorGatewaysById(systemId).map { it.zalleRioId }
    }
}
