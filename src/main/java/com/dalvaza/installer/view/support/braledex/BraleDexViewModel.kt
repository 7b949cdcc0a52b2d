package com.dalvaza.installer.view.support.braledex

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceConstants
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceIncompatible
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.view.support.braledex.model.ReplaceEnsembleSubDeviceState
import com.dalvaza.installer.view.support.braledex.model.ReplaceEnsembleUiAction
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes
import com.dalvaza.installer.view.support.braledex.model.RetireEnsembleR3DeviceState
import com.dalvaza.installer.view.support.braledex.usecase.ReplaceEnsembleSubDeviceUseCase
import com.dalvaza.installer.view.support.braledex.usecase.RetireEnsembleR3DeviceUseCase
import com.dalvaza.installer.view.support.braledex.usecase.ValidateEnsembleSubDeviceUseCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * View model of the ensemble device replacement screen (Support > Service): reads the gateway the
 * phone is on, its ensemble status and pairing, validates the new device (locally against the
 * system's ensemble generation, or in Enlighten for BMCC and PCBA), retires the old IQ Battery or
 * IQ System Controller on the gateway, and sends sub-device replacement requests.
 */
@HiltViewModel
class BraleDexViewModel @Inject constructor(
    application: Application,
    private val dispatcher: AppCoroutineDispatcher,
    private val retireEnsembleR3DeviceUseCase: RetireEnsembleR3DeviceUseCase,
    private val replaceEnsembleSubDeviceUseCase: ReplaceEnsembleSubDeviceUseCase,
    private val validateEnsembleSubDeviceUseCase: ValidateEnsembleSubDeviceUseCase
) : SelroBexBaseViewModel<SelroBexBaseRepo>(application, replaceEnsembleSubDeviceUseCase.repo) {

    private val braleDexRepo: BraleDexRepo = replaceEnsembleSubDeviceUseCase.repo

    private val uiActions = MutableSharedFlow<ReplaceEnsembleUiAction>(extraBufferCapacity = 1)
    val uiActionSharedFlow: SharedFlow<ReplaceEnsembleUiAction> = uiActions

    val pairingStatus = MutableLiveData<EnsembleDevicesProvisionStatus?>()
    val ensembleStatusResponse = MutableLiveData<EnsembleStatusResponse?>()
    val ensembleValidationResult =
        MutableLiveData<Pair<Constants.EnsembleReplacementValidationResult, String>>()

    /** Finds the gateway the phone is on; the connection ribbon follows isPhoneEnvoyConnected. */
    fun fetchEnvoyData() {
        braleDexRepo.fetchEnvoyData(getApplication())
    }

    /**
     * Reads the gateway's ensemble inventory (sub-device serials) and the pairing status of its
     * ensemble devices.
     */
    fun fetchEnsembleStatus() {
        val context = getApplication<Application>()
        viewModelScope.launch(dispatcher.io) {
            val status = EnvoyApiClientHelper.getClient(context)?.getEnsembleStatusKtx()?.getOrNull()
            val pairing = EnvoyApiWrapper.getInstance(
                context, systemData.value, currentEnvoySerialNumber.value
            )?.getProvisionStatus()?.getOrNull()
            withContext(dispatcher.main) {
                ensembleStatusResponse.value = status
                pairingStatus.value = pairing
            }
        }
    }

    /** Sub-board and BMCC replacement is offered for systems with an Ensemble 3 (R3) device. */
    fun canShowEnsembleSubDevices(system: EnSystem): Boolean =
        system.hasAnyR3Device(getApplication(), currentEnvoySerialNumber.value)

    /**
     * Checks the new device's ensemble generation against the generations already in the system.
     */
    fun checkForEnsembleMismatch(
        newDeviceType: DeviceType?,
        serialNumber: SerialNumber
    ): EnsembleDeviceIncompatible {
        val deviceType = newDeviceType ?: return EnsembleDeviceIncompatible.Compatible
        val context = getApplication<Application>()
        val system = systemData.value
        val ensembleTypes = HashSet<DeviceConstants.EnsembleDeviceType>()
        system?.solroVo?.mapNotNullTo(ensembleTypes) {
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, it.partNumber, DeviceType.SOLROVO)
        }
        system?.encharges?.mapNotNullTo(ensembleTypes) {
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, it.partNumber, DeviceType.ENCHARGE)
        }
        DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, serialNumber.partNum, deviceType)
            ?.let { ensembleTypes.add(it) }
        return DeviceUtils.isEnsembleDeviceMismatchPresent(ArrayList(ensembleTypes), deviceType)
    }

    /** Validates a BMCC or PCBA serial in Enlighten; the product code comes with a valid result. */
    fun validateReplaceEnsembleDeviceInEnlighten(serialNumber: String) {
        val context = getApplication<Application>()
        braleDexRepo.setLoading(context.getString(R.string.loading))
        viewModelScope.launch(dispatcher.io) {
            val (result, productCode) = validateEnsembleSubDeviceUseCase(serialNumber)
            withContext(dispatcher.main) {
                braleDexRepo.setLoading()
                ensembleValidationResult.value = Pair(result, productCode.orEmpty())
            }
        }
    }

    /**
     * Asks the gateway to replace a sub-device (BMCC, PCBA or a controller board) and polls until
     * the replacement ends.
     */
    fun sendEnsembleReplacementRequest(
        replacementDeviceType: ReplacementDeviceTypes,
        oldEnsembleSubDeviceSN: String,
        newDeviceSN: String,
        dynamicTypeProductCode: String,
        deviceProductNumber: String,
    ) {
        val context = getApplication<Application>()
        braleDexRepo.setLoading(context.getString(R.string.loading))
        viewModelScope.launch(dispatcher.io) {
            uiActions.emit(ReplaceEnsembleUiAction.ReplacementInProgress)
            val state = replaceEnsembleSubDeviceUseCase(
                deviceType = replacementDeviceType,
                oldDeviceSN = oldEnsembleSubDeviceSN,
                newDeviceSN = newDeviceSN,
                oldProductSN = dynamicTypeProductCode,
                newProductSN = deviceProductNumber
            )
            Timber.i("#ensembleReplacement: sub-device replacement state: $state")
            withContext(dispatcher.main) { braleDexRepo.setLoading() }
            uiActions.emit(
                if (state == ReplaceEnsembleSubDeviceState.Success) ReplaceEnsembleUiAction.ReplacementSuccess
                else ReplaceEnsembleUiAction.ReplacementFailure
            )
        }
    }

    /**
     * Retires the old IQ Battery or IQ System Controller on the gateway, then hands the new device
     * on to provisioning.
     */
    fun replaceEnsembleDevice(deviceType: DeviceType?, oldDevice: EnsembleDevice?, newDeviceSN: String?) {
        val oldSerialNumber = oldDevice?.serialNumber ?: return
        val newSerialNumber = newDeviceSN ?: return
        Timber.i("#ensembleReplacement: retiring $deviceType $oldSerialNumber for $newSerialNumber")
        viewModelScope.launch(dispatcher.io) {
            uiActions.emit(ReplaceEnsembleUiAction.ShowRetiringLoader)
            val state = retireEnsembleR3DeviceUseCase(oldSerialNumber)
            Timber.i("#ensembleReplacement: retire state: $state")
            if (state == RetireEnsembleR3DeviceState.Retired) {
                val newDevice = EnsembleDevice(serialNumber = newSerialNumber).apply {
                    systemId = oldDevice.systemId
                }
                uiActions.emit(ReplaceEnsembleUiAction.NavigateToProvisionScreen(newDevice))
            } else {
                uiActions.emit(ReplaceEnsembleUiAction.ReplacementFailure)
            }
        }
    }
}
