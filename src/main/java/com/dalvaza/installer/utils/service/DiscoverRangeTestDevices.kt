/*
 * Runs a discovery driven by the coordinator and sends the outcome into the producer channel. It
 * picks the first coordinator in the list, connects to it through the manager and records the
 * device and coordinator on the manager. It then registers a user data relay listener and sends a
 * discovery request to the MicroPython interface. Responses arrive through that listener. This
 * function meanwhile waits 20 seconds and, if the channel is still open, ends discovery itself.
 */
package com.dalvaza.installer.utils.service

import android.annotation.SuppressLint
import android.content.Context
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.BleCommands
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * A suspend function to discover the range test devices through the coordinator.
 * Results are sent to the receiving [ProducerScope].
 * @param context a reference to [Context] required for further processing.
 * @param rangeTestDeviceList A reference to [List] of [RangeTestDevice] devices to be discovered.
 */
@SuppressLint("MissingPermission")
internal suspend fun ProducerScope<Pair<RangeTestTask, List<Discovery>?>>.discoverRangeTestDevices(
    manager: RangeTestManager,
    context: Context,
    rangeTestDeviceList: List<RangeTestDevice>,
) {
    // A list with no coordinator reports DEVICE_DISCOVERY_FAILED and returns before any connection
    // attempt.
    val coordinator = rangeTestDeviceList.firstOrNull { it.isCoordinator } ?: run {
        if (!this.isClosedForSend) {
            send(Pair(RangeTestTask.DEVICE_DISCOVERY_FAILED, null))
            this.close()
        }
        return
    }
    // The stop flag is cleared before connecting so that a stop from an earlier run does not
    // affect this one.
    manager.isProcessStopped = false
    val (device, error) = manager.connectBLE(context, coordinator)
    // The device and coordinator are stored on the manager even when the connection failed.
    manager.xbeeDevice = device
    manager.rangeTestDevice = coordinator
    if (error != null) {
        if (!isClosedForSend) {
            this.send(Pair(RangeTestTask.ENVOY_DISCOVERY_FAILED, null))
            close()
        }
        return
    }
    // A HashSet counts a Discovery that is equal to one already held only once.
    val discoveredDevices = hashSetOf<Discovery>()
    // The coordinator itself is not counted. For example, a list of 4 devices including the
    // coordinator expects 3 responses.
    val totalDevicesToDiscover = rangeTestDeviceList.size - 1
    manager.isDiscoveryFinished = false
    val userDataRelayListener = manager.getDiscoveryListener(
        discoveredDevices,
        totalDevicesToDiscover,
        device,
        coordinator,
        this
    )
    device?.addUserDataRelayListener(userDataRelayListener)
    Timber.i("RangeTest -  Discovery command Triggered")
    // The request payload is the discovery request command byte followed by a zero byte.
    device?.sendUserDataRelay(
        XBeeLocalInterface.MICROPYTHON,
        byteArrayOf(BleCommands.DEVICE_DISCOVERY_REQ.value, 0x00)
    )
    Timber.i("RangeTest -  Command sent")
    // If the listener has already closed the channel by the end of this wait, the timeout path
    // below is skipped.
    delay(20000L)
    if (!isClosedForSend) {
        Timber.i("RangeTest -  Terminate discovery on Timeout")
        manager.terminateDiscovery(
            userDataRelayListener,
            discoveredDevices,
            device,
            coordinator,
            this
        )
    }
}
