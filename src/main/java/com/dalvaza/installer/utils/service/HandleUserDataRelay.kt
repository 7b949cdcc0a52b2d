/*
 * Handles one user data relay message received during discovery. A null message or null data is
 * ignored. A message whose first byte is the discovery response command is parsed into a Discovery
 * and added to the shared set. When the set reaches the expected count, terminateDiscovery runs
 * with the listener, set, device, coordinator and channel. This ends discovery before the 20
 * second timeout in discoverRangeTestDevices.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.BleCommands
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import com.dalvaza.installer.utils.toHexDecimalString
import java.util.HashSet
import kotlinx.coroutines.channels.ProducerScope
import timber.log.Timber

/**
 * A suspend function to handle user data relay messages received during discovery.
 * [discoveredDevices] - A [HashSet] of type [Discovery] to maintain the devices discovered.
 * [totalDevicesToDiscover] - An [Int] value for collecting the total count of devices to be discovered
 *  by the coordinator.
 * [manager] - A reference to the class [RangeTestManager]
 * [listener] - A reference to [IUserDataRelayReceiveListener] interface for listening to the
 * incoming user data relay data packets.
 * [xbeeDevice] - A reference to the [XBeeBLEDevice] device
 * [coordinator] - A reference to [RangeTestDevice] to get the coordinator device
 */
internal suspend fun handleUserDataRelay(
    userDataMessage: UserDataRelayMessage?,
    discoveredDevices: HashSet<Discovery>,
    totalDevicesToDiscover: Int,
    manager: RangeTestManager,
    listener: IUserDataRelayReceiveListener,
    xbeeDevice: XBeeBLEDevice?,
    coordinator: RangeTestDevice,
    received: ProducerScope<Pair<RangeTestTask, List<Discovery>?>>
) {
    userDataMessage?.data?.let {
        Timber.i("RangeTest -  Discovery response ${it.toHexDecimalString()}")
        // Messages that start with any other command byte are ignored.
        if (it[0] == BleCommands.DEVICE_DISCOVERY_RSP.value) {
            discoveredDevices.add(Discovery(it))
            Timber.i("RangeTest -  Discovered -")
            Timber.i("RangeTest -  Total devices to discover - $totalDevicesToDiscover")
            // The check is an exact match. For example, with 3 expected, the third distinct
            // response triggers termination, while a duplicate leaves the size unchanged.
            if (discoveredDevices.size == totalDevicesToDiscover) {
                Timber.i("RangeTest -  Terminate on complete")
                manager.terminateDiscovery(
                    listener,
                    discoveredDevices,
                    xbeeDevice,
                    coordinator,
                    received
                )
            }
        }
    }
}
