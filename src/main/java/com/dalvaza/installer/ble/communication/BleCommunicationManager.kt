/*
 * Scans for nearby BLE devices, keeps the named ones in a set, and later connects to a device
 * whose name contains a given serial number. startScan replaces any earlier scan callback and
 * clears the set, so it must run before connect, and connect sees only devices from the latest
 * scan. The connected XBee device is kept in xbeeDevice, which the response listeners read to
 * unregister themselves, and disconnectBle clears it. Results reach the caller through
 * TaskUpdateListener, not through return values.
 */
package com.dalvaza.installer.ble.communication

import android.bluetooth.BluetoothAdapter
import android.annotation.SuppressLint
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context

import com.digi.xbee.api.android.XBeeBLEDevice
import com.dalvaza.installer.ble.scanner.BleError
import com.dalvaza.installer.ble.utils.convertExceptionsToString
import com.dalvaza.installer.ble.xbee.XBeeEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

@SuppressLint("MissingPermission")
open class BleCommunicationManager : BleCommunication() {
    companion object {
        /**
         * Built once, on first access, and init() runs on it before it is handed out.
         */
        private val instance: BleCommunicationManager by lazy {
            val manager = BleCommunicationManager()
            manager.init()
            manager
        }

        var BLE_FRAME_TYPE_FRAME_START: Byte = 0x00.toByte()
            private set
        var BLE_FRAME_TYPE_FRAME_END: Byte = 0x01.toByte()
            private set
        var BLE_FRAME_TYPE_FRAME_DATA_FRAME = 0x02.toByte()
            private set
    }



    private var scanCallback: ScanCallback? = null
    var xbeeDevice: XBeeBLEDevice? = null
        private set
    /**
     * Filled by the scan callback and read by connect; cleared at the start of each scan.
     */
    private val discoveredDevices = mutableSetOf<XBeeEntity>()
    private val connectedDevices = mutableMapOf<String, XBeeBLEDevice>()



    //============================ All the public functions start here =====================//
    suspend fun connect(
        context: Context,
        serialNumber: String,
        taskUpdateListener: TaskUpdateListener
    ) {
        Timber.tag("wifiSsidOverBle").d("Connecting to Envoy-%s", serialNumber)

        // If the device is already open, the call does nothing and the listener gets no callback.
        if (xbeeDevice?.isOpen == true) return

        Timber.tag("wifiSsidOverBle").d("discovered Devices -> $discoveredDevices")
        // Every discovered device whose name contains the serial is tried in turn, so with two
        // matches both go through connectBLE and xbeeDevice ends up as the last one that
        // connected.
        discoveredDevices.forEach { device ->
            if (device.name.contains(serialNumber)) {
                val (xbeeDevice, error) = connectBLE(context, device.macAddress, "030609")
                // connectBLE yields a pair: a non-null error is reported as it is, and no error
                // with no device is reported as COMM_ERROR.
                error?.let {
                    taskUpdateListener.onTaskUpdate(Task.FAILED_CONNECT_TO_XBEEE, error)
                } ?: if (xbeeDevice == null) {
                    taskUpdateListener.onTaskUpdate(Task.FAILED_CONNECT_TO_XBEEE, BleError.COMM_ERROR)
                } else {
                    this.xbeeDevice = xbeeDevice
                    connectedDevices[serialNumber] = xbeeDevice
                    taskUpdateListener.onTaskUpdate(Task.CONNECTED, this.xbeeDevice)
                    Timber.tag("wifiSsidOverBle").d("Connected to device : %s", device.name)
                }
            }
        }
    }

    fun disconnectBle() {
        try {
            xbeeDevice?.let { disconnectBLE(it) }
        } catch (e: Exception) {
            Timber.tag("wifiSsidOverBle").d("Was not able to disconnect: ${convertExceptionsToString(e)}")
        } finally {
            // Cleared in finally so that after a failed disconnect the next connect still gets
            // past the isOpen check.
            xbeeDevice = null
        }
    }

    /**
     * Runs on an IO coroutine and returns its Job; the scan keeps running after the coroutine
     * ends, until stopScan.
     */
    fun startScan(taskUpdateListener: TaskUpdateListener) = CoroutineScope(Dispatchers.IO).launch {
        // Stops the previous callback first so that only one scan reports into discoveredDevices.
        scanCallback?.let { getBluetoothAdapter()?.bluetoothLeScanner?.stopScan(it) }
        discoveredDevices.clear()
        scanCallback = object: ScanCallback() {
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                taskUpdateListener.onTaskUpdate(Task.SCAN_FAILED, errorCode)
            }

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                val deviceName = result.device.name
                // Devices that advertise no name are dropped, since connect matches on the name.
                if (deviceName.isNullOrEmpty()) return
                result.device?.let { device ->
                    val deviceName = device.name ?: "<UNKNOWN>"
                    val macAddress = device.address
                    val signalStrength = result.rssi
                    val scannedDevice = XBeeEntity(deviceName, macAddress, signalStrength)

                    discoveredDevices.add(scannedDevice)
                    taskUpdateListener.onTaskUpdate(Task.SCAN_COMPLETE, scannedDevice)
                }

            }
        }
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .build()
        // An empty filter list scans for all devices; with no adapter or scanner nothing starts
        // and no callback follows.
        getBluetoothAdapter()?.bluetoothLeScanner?.startScan(listOf(), scanSettings, scanCallback)
    }

    /** The phone's Bluetooth adapter, null when it has none. */
    @Suppress("DEPRECATION")
    @JvmName("defaultBluetoothAdapter")
    private fun getBluetoothAdapter(): BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * Uses the callback from the last startScan and does nothing before any scan; exceptions from
     * the adapter are logged, not thrown.
     */
    fun stopScan() = try {
        scanCallback?.let { callback ->
            getBluetoothAdapter()?.bluetoothLeScanner?.stopScan(callback)
            getBluetoothAdapter()?.cancelDiscovery()
        }
    } catch (e: Exception) {
        Timber.tag("wifiSsidOverBle").d("Can not stop scanning : %s", convertExceptionsToString(e))
    }

    fun initialize() {
        init()
    }

}
