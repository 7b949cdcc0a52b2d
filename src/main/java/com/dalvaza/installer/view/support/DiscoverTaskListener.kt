/*
 * Handles discovery results for the range test. On completion it counts how many connected
 * non-coordinator devices appear in the manager's discovered set, and when all of them are found
 * it starts the range test one second later with that count. A shortfall, a missing discovered set
 * or a failed discovery goes to the fragment's handleRetryDiscovery instead. The count lives in an
 * IntRef shared with the creator, and the fragment's isDiscoveryStopped flag drops updates once
 * discovery is stopped.
 */
package com.dalvaza.installer.view.support

import android.os.Handler
import android.os.Looper
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import com.dalvaza.installer.utils.service.RangeTestManager.RangeTestTaskUpdateListener
import kotlin.jvm.internal.Ref
import timber.log.Timber
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * discovery task completion listener
 */
class DiscoverTaskListener constructor(
    val fragment: RangeTestFragment,
    val discoveryCount: Ref.IntRef
) : RangeTestTaskUpdateListener {

    override fun onTaskUpdate(task: RangeTestTask, data: Any?) {
        fragment.activity?.runOnUiThread {
            if (!fragment.isDiscoveryStopped) {
                when (task) {
                    RangeTestTask.DEVICE_DISCOVERY_COMPLETE -> {
                        Timber.i("Discovery Complete")
                        RangeTestManager.instance.discoveredDeviceSet
                            ?.let {
                                for (connectedDevice in fragment.connectedDevices) {
                                    if (connectedDevice == null || connectedDevice.isCoordinator) continue
                                    // The match builds a Discovery that holds only the upper-cased
                                    // MAC, so it depends on Discovery's equals; a device with no
                                    // MAC is looked up with an empty string.
                                    if (it.contains(Discovery(macAddress = connectedDevice.xBeeMacAddress?.toUpperCase() ?: ""))) discoveryCount.element++
                                }

                                // One connected device is taken to be the coordinator, so with 4
                                // connected devices 3 matches are needed.
                                if (discoveryCount.element == fragment.connectedDevices.size - 1) {
                                    fragment.retryDiscoveryCount = 0
                                    Looper.myLooper()?.let {
                                        // This code runs inside runOnUiThread, so myLooper is the
                                        // main looper; the 1000 ms delay holds back both the
                                        // dialog call and the test start.
                                        Handler(it).postDelayed({
                                            Utility.showDialogRangeTest(fragment, false)

                                            val discoveredDevices = discoveryCount.element

                                            fragment.startRangeTest(discoveredDevices)
                                        }, 1000)
                                    }
                                } else fragment.handleRetryDiscovery(discoveryCount.element)
                            } ?: run {
                            fragment.handleRetryDiscovery(discoveryCount.element)
                        }
                    }
                    RangeTestTask.DEVICE_DISCOVERY_FAILED -> {
                        fragment.handleRetryDiscovery(0)
                    }
                    else -> {

                    }
                }
            }
        }
    }
}
