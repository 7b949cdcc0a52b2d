/*
 * Handles the device's reply to a WiFi SSID list request: for a CommandMsg carrying payload 16,
 * getSsidList turns the SSID entries into the value sent to the listener, and any other payload or
 * error is sent as a failure. Like the SSID listener, it unregisters itself from xbeeDevice first
 * so that only one reply is handled, and it resumes the waiting continuation on every path.
 */
package com.dalvaza.installer.ble.communication

import com.dalvaza.installer.ble.utils.convertExceptionsToString
import com.dalvaza.installer.ble.utils.getSsidList
import com.mivinix.installer.CommandMsg
import com.google.protobuf.InvalidProtocolBufferException

import java.io.IOException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

/**
 * Handles one WiFi SSID list reply and resumes the waiting continuation.
 */
class WifiListResponseListener(
    private val bleCommunicationManager: BleCommunicationManager,
    private val continuation: CancellableContinuation<Any?>,
    private val taskUpdateListener: TaskUpdateListener
): UserDataRelayReceiveListener() {

    override fun onCompleteResponseReceived(data: ByteArray?) {
        bleCommunicationManager.xbeeDevice?.removeUserDataRelayListener(this)
        try {
            val msg: CommandMsg = CommandMsg.parseFrom(data)
            // 16 is the payload number of the WiFi SSID list response
            if (msg.payloadCase.number == 16) {
                val ssidInfoList = msg.wifiSsidListRsp.ssidInfoList
                // The waiting coroutine is resumed before the list is delivered to the listener.
                if (continuation.isActive) continuation.resume(null)
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCHED, getSsidList(ssidInfoList))
            } else {
                try {
                    taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, "Received empty or invalid frame from XBee device")
                } catch (e: BleCallbackException) {
                    taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
                }

                if (continuation.isActive) continuation.resume(null)
                // The return still runs finally, where isActive is now false, so the continuation
                // is not resumed twice.
                return
            }
        } catch (e: InvalidProtocolBufferException) {
            // On a parse failure the listener is notified and the continuation is resumed
            // in the finally block.
            try {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            } catch (e: BleCallbackException) {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            }
        } catch (e: IOException) {
            try {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            } catch (e: BleCallbackException) {
                taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
            }
        } catch (e: BleCallbackException) {
            taskUpdateListener.onTaskUpdate(Task.ENSEMBLE_DATA_FETCH_FAILED, convertExceptionsToString(e))
        } finally {
            // Reached on every path, including the success branch, where isActive is already false
            // after the earlier resume.
            if (continuation.isActive) continuation.resume(null)
        }
    }
}

/** The same listener under the name the BLE manager uses. */
typealias GetWifiListUserDataListener = WifiListResponseListener
