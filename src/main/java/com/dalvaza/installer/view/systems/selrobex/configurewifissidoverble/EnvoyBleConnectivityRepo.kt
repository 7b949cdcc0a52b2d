/*
 * Uses the shared BleManager to find listed Envoy devices by BLE scan and to connect to one of
 * them. It reports results through LiveData for observers. initData must run before scanning: it
 * posts the permission status and stores the serial list that scan results are matched against.
 * Each listed device is posted once, and the scan stops when every listed device has been found.
 * connect limits the connection attempt with a coroutine timeout, posts true or false on
 * isBleConnectedState, and clears the loading message on each outcome.
 */
package com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.ble.BleManager
import com.dalvaza.installer.ble.communication.PermissionStatus
import com.dalvaza.installer.ble.communication.Task
import com.dalvaza.installer.ble.communication.TaskUpdateListener
import com.dalvaza.installer.ble.xbee.XBeeEntity
import com.dalvaza.installer.model.data.ITKAppConfig
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import timber.log.Timber

class EnvoyBleConnectivityRepo {
    private val bleManager = BleManager.instance
    /**
     * Holds the most recent newly found serial, while discoveredDevices keeps every serial seen so
     * far.
     */
    val discoveredDevicesState = MutableLiveData<String>("")
    val discoveredDevices: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Counts distinct matches; when it reaches the size of envoyDeviceList, the scan is stopped.
     */
    private var scannedEnvoys = 0
    var envoyDeviceList: List<String> = emptyList()
    val isBleConnectedState = MutableLiveData<Boolean>()

    val wifiListState = MutableLiveData<String>()
    // for loading message
    val loadingMessageString = MutableLiveData<String?>(null)
    val isPermissionGrantedState = MutableLiveData<Array<PermissionStatus>>()

    fun stopScan() {
        bleManager.stopScanner()
    }

    /**
     * Only SCAN_COMPLETE results that carry an XBeeEntity are matched; a failure with a String
     * payload is only logged.
     */
    fun scanForEnvoys() {
        bleManager.startScanner(object : TaskUpdateListener {
            override fun onTaskUpdate(task: Task, data: Any?) {
                if (task == Task.SCAN_COMPLETE) {
                    if (data is XBeeEntity) {
                        updateScannedDeviceList(data)
                    }
                } else if (task == Task.SCAN_FAILED) {
                    if (data is String) { // in case the exception occurred because of permissions.
                        Timber.i("#wifiSsidOverBle: Scan failed due to permissions not available --> $data")
                    }
                }
            }
        })
    }

    /**
     * A listed serial matches when the scanned name contains it. For example, with two listed
     * serials the counter reaches 2 after both are seen, and the scan stops.
     */
    private fun updateScannedDeviceList(data: XBeeEntity) {
        Timber.i("#wifiSsidOverBle: ${data.name}")
        for (item in envoyDeviceList) {
            // A scanned device with an empty name matches nothing.
            if (data.name.isNotEmpty()) {
                if (data.name.contains(item)) {
                    // This check keeps repeated advertisements from posting or counting the same
                    // device twice.
                    if (!discoveredDevices.contains(item)) {
                        discoveredDevices[item] = true
                        discoveredDevicesState.postValue(item)
                        scannedEnvoys++
                        if (scannedEnvoys == envoyDeviceList.size) {
                            stopScan()
                            Timber.i("#wifiSsidOverBle: Found the envoy -> $item")
                        }
                    }
                }
            }
        }
    }

    fun initData(context: Context, ensembleDeviceList: List<String>) {
        // postValue is used so this can run off the main thread.
        isPermissionGrantedState.postValue(bleManager.isNecessaryPermissionsGranted(context))
        envoyDeviceList = ensembleDeviceList
    }

    suspend fun connect(context: Context, envoySerialNumber: String) {
        setLoading("${context.getString(R.string.connecting)}...")
        Timber.i("#wifiSsidOverBle: Connecting to $envoySerialNumber to Xbee device")
        try {
            // The timeout is read from config in seconds, with 60 as the default when no config
            // instance exists. It is multiplied by 1000 to get milliseconds, so 30 gives 30000 ms.
            withTimeout((ITKAppConfig.INSTANCE?.bleConnectionTimeoutSeconds ?: 60) * 1000L) {
                bleManager.connectToBleDevice(
                    context, envoySerialNumber, object : TaskUpdateListener {
                        override fun onTaskUpdate(task: Task, data: Any?) {
                            // Once the timeout has cancelled the scope, a late callback does
                            // nothing and cannot override the false already posted.
                            if (this@withTimeout.isActive) {
                                // Any task update ends the loading message, including updates that
                                // are neither connected nor failed.
                                setLoading(null)
                                if (task == Task.CONNECTED) {
                                    isBleConnectedState.postValue(true)
                                    Timber.i("#wifiSsidOverBle: Connected to device $envoySerialNumber")
                                }
                                if (task == Task.FAILED_CONNECT_TO_XBEEE) {
                                    isBleConnectedState.postValue(false)
                                    Timber.i("#wifiSsidOverBle: Can't connect to device -> $data")
                                }
                            }
                        }
                    }
                )
            }
        } catch (e: TimeoutCancellationException) {
            // This catch must come before the general Exception catch, because a timeout is itself
            // an Exception and needs its own log line.
            Timber.i("#wifiSsidOverBle: Connection Request timed out! - $e")
            isBleConnectedState.postValue(false)
            setLoading(null)
        } catch (e: Exception) {
            // Any other failure also reports not connected and clears the loading message.
            Timber.i("#wifiSsidOverBle: Caught Exception - $e")
            isBleConnectedState.postValue(false)
            setLoading(null)
        } finally {
            Timber.i("#wifiSsidOverBle: Connecting $envoySerialNumber to Xbee device finished!")
        }
    }

    /**
     * postValue lets callbacks on any thread update the message; null clears it.
     */
    private fun setLoading(message: String? = null) {
        loadingMessageString.postValue(message)
    }

    companion object
}
