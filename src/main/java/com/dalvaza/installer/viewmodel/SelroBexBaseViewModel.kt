/*
 * Shared base for the SelroBex view models. It keeps the repo of type T that it hands to
 * BaseViewModel and exposes that repo's Envoy connection, firmware, connectivity,
 * parameter-download and Wi-Fi state, so every subclass has the same observables.
 * verifyCellularInfo shows a verifying message and then starts the repo's wireless comms
 * verification on an IO coroutine.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.base.BaseViewModel
import com.dalvaza.installer.repository.verifyWirelessCommsInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class SelroBexBaseViewModel<T : SelroBexBaseRepo> constructor(
    application: Application,
    repo: T
) : BaseViewModel<T>(application, repo) {
    /**
     * The same instance passed to BaseViewModel, so these properties and the subclass's repository
     * point to one repo.
     */
    private val envoyRepository = repo
    val isPhoneEnvoyConnected = envoyRepository.isPhoneEnvoyConnected
    var isPhoneEnlightenConnected = envoyRepository.isPhoneEnlightenConnected
    val envoyStatus = envoyRepository.envoyStatus
    val isEnvoyEnlightenConnected = envoyRepository.isEnvoyEnlightenConnected
    val envoyInfo = envoyRepository.envoyInfo
    val currentEnvoySerialNumber = envoyRepository.currentEnvoySerialNumber
    val currentEnvoyFirmwareVersion = envoyRepository.currentEnvoyFirmwareVersion
    val cellularModemAndCommsKitConnectivity = envoyRepository.cellularModemAndCommsKitConnectivity
    val mSeriesParameterDownloadStatus = envoyRepository.mSeriesParameterDownloadStatus
    var isFirmwareUpdateInProgress = envoyRepository.isFirmwareUpdateInProgress
    var isSolrovoManualOverrideEnabled = envoyRepository.isSolrovoManualOverrideEnabled
    var selectedWifiNetwork = envoyRepository.selectedWifiNetwork

    fun verifyCellularInfo() {
        envoyRepository.apply {
            getApplication<Application>().also { context ->
                setLoading(context.getString(R.string.verifying))
                // The loading message is set at once on the calling thread, while
                // verifyWirelessCommsInfo runs on IO with the repo as its receiver.
                CoroutineScope(Dispatchers.IO).launch { verifyWirelessCommsInfo(context) }
            }
        }
    }
}
