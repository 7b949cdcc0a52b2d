/*
 * Holds the BLE Envoy discovery and connection state for a screen, backed by its own
 * EnvoyBleConnectivityRepo created with the ViewModel. Scan, stop and init calls go straight to
 * the repository, while connect runs on Dispatchers.IO inside viewModelScope so the connection
 * work stays off the main thread.
 */
package com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnvoyBleConnectivityViewModel : ViewModel() {

    private val repository = EnvoyBleConnectivityRepo()
    val discoveredDevicesState = repository.discoveredDevicesState
    private val discoveredDevices = repository.discoveredDevices
    private var envoyDeviceList = repository.envoyDeviceList
    val isBleConnectedState = repository.isBleConnectedState
    private val wifiListState = repository.wifiListState
    val permissionState = repository.isPermissionGrantedState
    val loadingMessageState = repository.loadingMessageString

    fun scanForEnvoys() {
        repository.scanForEnvoys()
    }

    fun stopScan() {
        repository.stopScan()
    }

    fun initData(context: Context, ensembleDeviceList: List<String>) {
        repository.initData(context, ensembleDeviceList)
    }

    fun connect(context: Context, envoySerialNumber: String) {
        // This coroutine is cancelled with viewModelScope when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            repository.connect(context, envoySerialNumber)
        }
    }
}
