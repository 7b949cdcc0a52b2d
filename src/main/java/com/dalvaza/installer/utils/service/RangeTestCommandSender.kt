package com.dalvaza.installer.utils.service

import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResponse
import kotlinx.coroutines.channels.ProducerScope

class RangeTestCommandSender(
    private val manager: RangeTestManager,
    private val xbeeDevice: XBeeBLEDevice?,
    private val dataRelayListener: IUserDataRelayReceiveListener,
    private val rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>,
    private val coordinator: RangeTestDevice,
    private val scope: ProducerScope<Pair<RangeTestManager.Companion.RangeTestTask, Int>>
) {

    /**
     * Resends the range test command as a retry. It does nothing when the process is stopped,
     * the test is finished or the device is known to be closed.
     */
    suspend operator fun invoke() {
        if (manager.isProcessStopped || manager.isRangeTestFinished || xbeeDevice?.isOpen == false) {
            return
        }
        // The count rises before the send, so the first retry records 1.
        manager.rangeTestCommandRetryCount++
        manager.sendRangeTestCommand(
            dataRelayListener,
            rangeTestResponseMap,
            xbeeDevice,
            coordinator,
            scope
        )
    }
}
