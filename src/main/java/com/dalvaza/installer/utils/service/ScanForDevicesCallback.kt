/*
 * Handles BLE scan results in one of two ways. In blackstart mode, every result with a device name
 * is forwarded to the listener as SCAN_COMPLETE. Otherwise, the first device whose name contains
 * the ensemble serial number is stored on the manager as an XBeeEntity, reported to the listener,
 * and the scan is stopped.
 */
package com.dalvaza.installer.utils.service

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

import com.dalvaza.installer.core.data.ble.XBeeEntity
import com.dalvaza.installer.model.data.EnsembleDevice

import timber.log.Timber

class ScanForDevicesCallback(
    private val isBlackstart: Boolean,
    private var taskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener,
    private var ensembleDevice: EnsembleDevice?,
    private val manager: XbeeEnsembleDataManager,
) : ScanCallback() {

    /**
     * Called for each BLE scan result; reports it or the device matching the ensemble serial number
     *
     * @param result result of scan (Bluetooth Device)
     */
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        // quick escape
        val deviceName = result.device.name
        // Results with no name are dropped, since neither mode can use them.
        if (deviceName.isNullOrEmpty()) return
        // if not null, report it
        result.device?.let {
            if (isBlackstart) {
                taskUpdateListener.onTaskUpdate(XBeeTask.SCAN_COMPLETE, result)
            } else {
                Timber.i("Scan Completed result is ${ensembleDevice?.serialNumber}")
                // Once the manager holds a bleDevice, later results are ignored, so only the first
                // matching device is reported and stopScan is called once per match.
                if (manager.bleDevice == null) {
                    if (it.name?.contains(ensembleDevice?.serialNumber.toString()) == true) {
                        Timber.i("Device found!")
                        manager.bleDevice = XBeeEntity(
                            name = it.name ?: "<UNKNOWN>",
                            macAddress = it.address,
                            rssi = result.rssi
                        )
                        taskUpdateListener.onTaskUpdate(XBeeTask.SCAN_COMPLETE, manager.bleDevice)
                        manager.stopScan()
                    }
                }
            }
        }
    }
}
