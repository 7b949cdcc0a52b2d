package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.GridModeInfo
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.livestatus.PreConditionResponse
import com.dalvaza.installer.utils.livestatus.PreConditionState
import com.dalvaza.installer.utils.livestatus.PreConditionType

import timber.log.Timber

/**
 * Checks the phase association of all connected batteries
 * The ensemble status is only requested when the system has connected batteries and the envoy firmware is 08.02.00 or newer
 * If the phase determination of any of the connected batteries is not yet complete then an incomplete precondition is posted
 * @param viewModel LiveStatusRepo instance
 */
suspend fun checkBatteryPhaseAssociation(viewModel: LiveStatusRepo, context: Context) {
    // Every early return here posts nothing, so batteryPhaseAssociated keeps its previous value.
    val system = viewModel.systemData.value ?: return
    val connectedEncharges = system.getEnchargesOfConnectedEnvoy(viewModel.currentEnvoySerialNumber.value)
        ?: return
    // The ensemble status is not requested when there are no connected batteries or the firmware
    // is older than 08.02.00.
    if(connectedEncharges.isEmpty() || !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(Version(viewModel.currentEnvoyFirmwareVersion.value), "08.02.00")){
        Timber.i("encharges size - ${connectedEncharges.size} envoy firmware version - ${viewModel.currentEnvoyFirmwareVersion.value}" )
        return
    }

    val apiClient = EnvoyApiClientHelper.getClient(context)!!
    val ensembleStatusApi = apiClient.getEnsembleStatusKtx().getOrNull()
    // If the ensemble status call fails, the check ends silently without posting a precondition.
    ensembleStatusApi?:return

    val serialNumberList = ArrayList<String>(connectedEncharges.size)

    for(device in connectedEncharges){
        serialNumberList.add(device.serialNumber)
    }
        // device info of the connected encharges from the ensemble status

        val deviceInfoList: List<GridModeInfo?> = ensembleStatusApi.getDeviceInfoListBySerialNos(serialNumberList)
        // Null device info entries count as determined, so a battery missing from the ensemble
        // status never blocks on its own.
        val isPhaseNotDetermined = deviceInfoList.any { it?.isPhaseNotDetermined() == true }
        Timber.i("isPhaseNotDetermined - $isPhaseNotDetermined")
        // if phase determination of any connected battery is incomplete then an incomplete precondition is posted
        if(isPhaseNotDetermined){
            // postValue is used because this suspend function may run off the main thread; nothing
            // is posted when all phases are determined.
            viewModel.batteryPhaseAssociated.postValue(
                    PreConditionResponse(
                        PreConditionType.THREE_PHASE_BATTERY_ASSOCIATION_STATUS,
                        PreConditionState.INCOMPLETE,
                        context.getString(R.string.battery_phase_association_in_progress)
                    ))
        }
    }
