/*
 * Handles the device's reply to a WiFi SSID request: it parses the bytes as a CommandMsg, maps the
 * acknowledgement status to a Task for the listener, and resumes the coroutine waiting on the
 * continuation. The listener removes itself from xbeeDevice before parsing, so it acts on one
 * reply only.
 */
package com.dalvaza.installer.ble.communication

import com.dalvaza.installer.ble.utils.convertExceptionsToString
import com.mivinix.installer.CommandMsg
import com.google.protobuf.InvalidProtocolBufferException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

/**
 * Handles one WiFi SSID acknowledgement and resumes the waiting continuation.
 */
class SetWifiResponseListener(
    private val bleCommunicationManager: BleCommunicationManager,
    private val taskUpdateListener: TaskUpdateListener,
    private val continuation: CancellableContinuation<Any?>
) : UserDataRelayReceiveListener() {

    override fun onCompleteResponseReceived(data: ByteArray?) {
        bleCommunicationManager.xbeeDevice?.removeUserDataRelayListener(this)
        try {
            val msg: CommandMsg = CommandMsg.parseFrom(data)
            // 18 is the payload number of the WiFi SSID acknowledgement
            if (msg.payloadCase.number == 18 && msg.wifiSsidAck.statusValue == 0) {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCHED, msg.toString())
                // isActive guards each resume, because a continuation that is cancelled or already
                // resumed must not be resumed again.
                if (continuation.isActive) continuation.resume(null)
                return
            } else {
                // Status 2 counts as fetched, 8 and 9 are passed on as failures, and any other
                // value fails with 1; a reply whose payload is not 18 reads a default
                // acknowledgement with status 0, which falls to else and reports failure 1.
                when (msg.wifiSsidAck.statusValue) {
                    2 -> taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCHED, 2)
                    8 -> taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, 8)
                    9 -> taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, 9)
                    else -> taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, 1)
                }
                if (continuation.isActive) continuation.resume(null)
            }
        } catch (e: InvalidProtocolBufferException) {
            // A parse failure notifies the listener and then resumes the continuation.
            try {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            } catch (e: BleCallbackException) {
                taskUpdateListener.onTaskUpdate(
                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                    convertExceptionsToString(e)
                )
            }
            if (continuation.isActive) continuation.resume(null)
        } catch (e: BleCallbackException) {
            try {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            } catch (e: BleCallbackException) {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            }
        }
    }
}

/** The same listener under the name the BLE manager uses. */
typealias SetWifiUserDataListener = SetWifiResponseListener
