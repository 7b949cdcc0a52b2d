/*
 * Applies a finished device scan to the repo. A non-null set replaces the available devices list,
 * and the scanning flag is cleared even when the set is null.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.utils.support.RangeTestUtils

internal fun scanDevicesResult(
    devices: HashSet<RangeTestDevice>?,
    requestedDevices: ArrayList<RangeTestDevice>,
    repo: RangeTestRepo,
) {
    devices?.let {
        RangeTestUtils.getDevicesNotDiscovered(requestedDevices, it)
        repo.availableDevices.value = ArrayList(it)
    }
    repo.scanStatus.value = false
}
