/*
 * Collects range-test result responses from XBee relay messages into a map keyed by parent MAC
 * address, and starts the next round once every expected device has answered. Each message is
 * handled on its own IO coroutine, and all work on the shared map and manager counters happens
 * under manager.mutex, so concurrent callbacks are serialized. Each newly stored response
 * decrements manager.rangeTestDeviceCounter. If the process has been stopped, a stored result ends
 * the test instead.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResponse
import com.dalvaza.installer.utils.toHexDecimalString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class RangeTestListener(
    private val manager: RangeTestManager,
    private val rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>,
    private val xbeeDevice: XBeeBLEDevice?,
    private val coordinator: RangeTestDevice,
    private val producerScope: ProducerScope<Pair<RangeTestManager.Companion.RangeTestTask, Int>>
) : IUserDataRelayReceiveListener {

    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        CoroutineScope(Dispatchers.IO).launch {
            userDataRelayMessage?.let {
                // A message with null data is dropped before the mutex is taken.
                val data = it.data ?: return@let
                manager.mutex.withLock {
                    Timber.i("RangeTest - " + " Range Test Response - " + data.toHexDecimalString())
                    // Only a payload whose first byte is GET_RESULTS_RSP is parsed; other relay
                    // traffic, and an empty payload, is logged and dropped.
                    if (data.isNotEmpty() && data[0] == RangeTestManager.Companion.BleCommands.GET_RESULTS_RSP.value) {
                        val response = RangeTestResponse(data)
                        // Results are grouped by parent MAC; a response without one goes under "".
                        val parentMacAddress = response.getParentMacAddress().orEmpty()
                        // An existing set for this parent is reused; otherwise a new empty set is
                        // created.
                        val list = rangeTestResponseMap[parentMacAddress]
                            ?: hashSetOf()
                        // add returns false for a response equal to one already stored, so a
                        // repeated response does not decrement the counter twice.
                        if (list.add(response)) {
                            manager.rangeTestDeviceCounter--
                        }
                        // Writing the set back is needed when it was newly created; for an
                        // existing set it stores the same reference again.
                        rangeTestResponseMap[parentMacAddress] = list
                        Timber.i("RangeTest - " + " Range Test Result - " + "$response")

                        // The stop check comes after the response is stored, so a result that
                        // arrives mid-stop is still recorded before terminateRangeTest runs with
                        // false.
                        if (manager.isProcessStopped) {
                            Timber.i("Terminating Range Test since Stop and Exit is clicked")
                            manager.terminateRangeTest(
                                this@RangeTestListener,
                                xbeeDevice,
                                coordinator,
                                producerScope,
                                false
                            )
                        } else {
                            // Every expected device has answered this round
                            if (manager.rangeTestDeviceCounter == 0) {
                                // The listener is removed at the end of the round; the same
                                // instance is then passed to sendRangeTestCommand for the next
                                // one.
                                xbeeDevice?.removeUserDataRelayListener(this@RangeTestListener)
                                // Passing null to the Android Handler removes every pending
                                // callback and message, which cancels any scheduled retry for this
                                // round.
                                manager.rangeTestRetryHandler.removeCallbacksAndMessages(null)
                                manager.rangeTestCommandRetryCount = 0
                                // The flag is true only when all three manager response maps are
                                // still null.
                                manager.checkAndSaveRangeTestResponse(
                                    rangeTestResponseMap,
                                    (manager.rangeTestIntervalResponseMap == null && manager.rangeTestResponseMap == null && manager.rangeTestStartResponseMap == null)
                                )
                                manager.updateRangeTestProgress(
                                    this@RangeTestListener,
                                    xbeeDevice,
                                    coordinator,
                                    producerScope
                                )
                                manager.sendRangeTestCommand(
                                    this@RangeTestListener,
                                    rangeTestResponseMap,
                                    xbeeDevice,
                                    coordinator,
                                    producerScope
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
