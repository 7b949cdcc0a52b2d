/*
 * Bridges XBee user-data-relay callbacks into the device discovery flow. Each relay message is
 * handed to manager.processDiscoveryRelay along with the shared discovered-device set, the
 * expected total, the device, the coordinator and the producer scope. The listener passes itself
 * along as well. Every callback launches its own coroutine in a fresh IO scope, so processing
 * never blocks the callback thread and messages can be processed concurrently.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.model.data.RangeTestDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class DiscoveryListener(
    private val discoveredDevices: HashSet<Discovery>,
    private val totalDevicesToDiscover: Int,
    private val manager: RangeTestManager,
    private val xbeeDevice: XBeeBLEDevice,
    private val coordinator: RangeTestDevice,
    private val producerScope: ProducerScope<Pair<RangeTestManager.Companion.RangeTestTask, List<Discovery>>>
) : IUserDataRelayReceiveListener {

    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        CoroutineScope(Dispatchers.IO).launch {
            manager.processDiscoveryRelay(
                userDataRelayMessage,
                discoveredDevices,
                totalDevicesToDiscover,
                manager,
                this@DiscoveryListener,
                xbeeDevice,
                coordinator,
                producerScope
            )
        }
    }

}
