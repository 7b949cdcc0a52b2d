/*
 * Runs a range test across a list of devices through the one marked as coordinator, and reports
 * progress to the caller through a ProducerScope channel of task and number pairs. invoke connects
 * to the coordinator over BLE and resets the run state kept on RangeTestManager. It then builds
 * one shared listener and response map, stores a retry runnable on the manager and posts a
 * termination runnable for MINUTES_5 later. Finally it sends the start command and suspends until
 * just after that deadline. The retry and termination runnables each start their work on a new IO
 * coroutine, because handler callbacks cannot suspend.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import timber.log.Timber

class RangeTestManagerPerformRangeTest2(
    private val rangeTestDeviceList: List<RangeTestDevice>,
    private val manager: RangeTestManager,
    private val context: Context
) {

    /**
     * Both early exits send RANGE_TEST_FAILED with 0 and close the channel, so the caller sees a
     * failure rather than an open, silent channel.
     */
    suspend operator fun invoke(scope: ProducerScope<Pair<RangeTestTask, Int>>) {

        // Only the first device flagged as coordinator is used; with none, the test fails before
        // any BLE connection is attempted.
        val coordinator = rangeTestDeviceList.find { it.isCoordinator }
        if (coordinator == null) {
            sendFailureAndClose(scope)
            return
        }
        manager.isProcessStopped = false
        val (bleDevice, bleLinkError) = manager.connectBLE(context, coordinator)
        // The device and coordinator are stored on the manager before the error check, so they are
        // set even when the connection failed.
        manager.xbeeDevice = bleDevice
        manager.rangeTestDevice = coordinator
        if (bleLinkError != null) {
            sendFailureAndClose(scope)
            return
        }

        val responseMap =
            HashMap<String, HashSet<RangeTestResponse>>()
        manager.isRangeTestFinished = false
        // Every device is tested against every other device
        manager.totalLinks = rangeTestDeviceList.size * (rangeTestDeviceList.size - 1)
        // Clears the previous run's response maps and counters so that results from an earlier
        // test do not mix into this one.
        manager.rangeTestStartResponseMap = null
        manager.rangeTestFinalResponseMap = null
        manager.rangeTestIntervalResponseMap = null
        manager.rangeTestResponseMap = null
        manager.rangeTestCommandRetryCount = 1
        manager.commandCounter = 0
        manager.currentTime = 0
        // Drops any retry or termination callbacks still queued from an earlier run, so they
        // cannot fire against this run's state.
        manager.rangeTestRetryHandler.removeCallbacksAndMessages(null)
        manager.terminateRangeTestHandler.removeCallbacksAndMessages(null)
        // One listener and one responseMap are shared by the start command, every retry and the
        // termination task, so all responses collect in the same map.
        val rtListener = manager.getRangeTestListener(
            responseMap,
            bleDevice,
            coordinator,
            scope
        )
        // Only stored here for the manager to use; running it starts rangeTestLaunchTask again
        // with the same listener and map.
        manager.rangeTestRetryRunnable = Runnable {
            launchRangeTest(
                manager,
                bleDevice,
                rtListener,
                responseMap,
                coordinator,
                scope
            )
        }
        Timber.i("Triggered termination in max 5 minutes")
        manager.terminateRangeTestRunnable = Runnable {
            terminateRangeTest(manager, bleDevice, responseMap, rtListener, coordinator, scope)
        }
        // Ensures the test is forced to end MINUTES_5 after the command is sent, even if no final
        // response arrives.
        manager.terminateRangeTestHandler.postDelayed(
            manager.terminateRangeTestRunnable!!,
            Constants.TimeConstants.MINUTES_5
        )
        Timber.i("RangeTest -  Range Test command Triggered")
        manager.sendRangeTestCommand(rtListener, responseMap, bleDevice, coordinator, scope)
        // Suspends SECONDS_20 past the termination deadline, so invoke does not return before the
        // scheduled termination has fired.
        delay(Constants.TimeConstants.MINUTES_5 + Constants.TimeConstants.SECONDS_20)
    }

    private suspend fun sendFailureAndClose(scope: ProducerScope<Pair<RangeTestTask, Int>>) {
        // The check avoids sending on a channel that the listener or an earlier failure has
        // already closed.
        if (!scope.isClosedForSend) {
            scope.send(Pair(RangeTestTask.RANGE_TEST_FAILED, 0))
            scope.close()
        }
    }


    companion object {
        /**
         * Handler runnables cannot call suspend functions, so this starts a new coroutine on
         * Dispatchers.IO; that scope is not tied to the caller's and is not cancelled with it.
         */
        private fun launchRangeTest(
            manager: RangeTestManager, bleDevice: XBeeBLEDevice?,
            rtListener: IUserDataRelayReceiveListener,
            responseMap: HashMap<String, HashSet<RangeTestResponse>>,
            coordinator: RangeTestDevice,
            scope: ProducerScope<Pair<RangeTestTask, Int>>
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                rangeTestLaunchTask(
                    manager,
                    bleDevice,
                    rtListener,
                    responseMap,
                    coordinator,
                    scope
                )
            }
        }

        /**
         * Runs when the 5-minute timer fires, and starts rangeTestTerminateTask on its own IO
         * coroutine, the same way launchRangeTest does.
         */
        private fun terminateRangeTest(
            manager: RangeTestManager,
            bleDevice: XBeeBLEDevice?,
            responseMap: HashMap<String, HashSet<RangeTestResponse>>,
            rtListener: IUserDataRelayReceiveListener,
            coordinator: RangeTestDevice,
            scope: ProducerScope<Pair<RangeTestTask, Int>>
        ) {
            Timber.i("Terminating Range test as time period is over")
            CoroutineScope(Dispatchers.IO).launch {
                rangeTestTerminateTask(
                    manager,
                    bleDevice,
                    responseMap,
                    rtListener,
                    coordinator,
                    scope
                )
            }
        }
    }
}
