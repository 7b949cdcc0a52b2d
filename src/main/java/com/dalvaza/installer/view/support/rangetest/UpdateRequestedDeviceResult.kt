/*
 * Copies the serial number, type and name from one device into an existing requested device in
 * place, then notifies observers of the repo's renamed value so they pick up the change.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.RangeTestDevice

import timber.log.Timber

internal fun updateRequestedDeviceResult(previousDevice: RangeTestDevice, repo: RangeTestRepo, device: RangeTestDevice) {
    previousDevice.serialNumber = device.serialNumber
    previousDevice.deviceType = device.deviceType
    previousDevice.deviceName = device.deviceName
    with(repo) { renamed.notifyObserver() }
    Timber.i("Requested devices size is %d", repo.requestedDevices.value?.size)
}
