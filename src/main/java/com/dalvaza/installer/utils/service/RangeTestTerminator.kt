/*
 * Ends a range test and chooses the flag passed to terminateRangeTest from the loopback results
 * gathered so far. The total comes from RangeTestUtils over this map and the manager's interval
 * map.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResponse
import com.dalvaza.installer.utils.support.RangeTestUtils
import kotlinx.coroutines.channels.ProducerScope
import timber.log.Timber

class RangeTestTerminator(
    private val manager: RangeTestManager,
    private val xbeeDevice: XBeeBLEDevice?,
    private val rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>,
    private val dataRelayListener: IUserDataRelayReceiveListener,
    private val coordinator: RangeTestDevice,
    private val scope: ProducerScope<Pair<RangeTestManager.Companion.RangeTestTask, Int>>
) {

    suspend operator fun invoke() {
        // The early return needs all three conditions: stopped, finished, and a device known to be
        // closed. A null device never matches, because null == false is false.
        if (manager.isProcessStopped && manager.isRangeTestFinished && xbeeDevice?.isOpen == false) {
            return
        }
        val totalCurrentLoopBack = RangeTestUtils.getCurrentTotalLoopback(
            rangeTestResponseMap,
            manager.rangeTestIntervalResponseMap
        )
        Timber.i("totalCurrentLoopBack $totalCurrentLoopBack rangeTestCommandRetryCount ${manager.rangeTestCommandRetryCount}")
        // For example, a total of 0 terminates with false, while a total of 3 terminates with
        // true.
        if (totalCurrentLoopBack == 0) {
            manager.terminateRangeTest(dataRelayListener, xbeeDevice, coordinator, scope, false)
        } else {
            manager.terminateRangeTest(dataRelayListener, xbeeDevice, coordinator, scope, true)
        }
    }
}
