/*
 * Drives Wi-Fi setup of a connected XBee BLE device over BLE. fetchData builds a protobuf
 * REPORT_CTRL command, either a request for the Wi-Fi SSID list or an SSID and passkey selection,
 * and sends it as one user data relay over the SERIAL interface. It then hands the suspended
 * coroutine's continuation to a user data relay listener. Failures reach the caller both through
 * the TaskUpdateListener and as an exception rethrown from the suspended call. The other methods
 * are thin wrappers over inherited scan, connect and disconnect logic, and callers share one
 * lazily created instance that has already run initialize().
 */
package com.dalvaza.installer.ble

import android.content.Context
import com.pelviza.xbee.api.exceptions.InterfaceNotOpenException
import com.digi.xbee.api.exceptions.XBeeException
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.ble.communication.BleCallbackException
import com.dalvaza.installer.ble.communication.BleCommunicationManager
import com.dalvaza.installer.ble.communication.GetWifiListUserDataListener
import com.dalvaza.installer.ble.communication.SetWifiUserDataListener
import com.dalvaza.installer.ble.communication.Task
import com.dalvaza.installer.ble.communication.TaskUpdateListener
import com.dalvaza.installer.ble.device.Transport
import com.dalvaza.installer.ble.utils.buildCommandMessage
import com.dalvaza.installer.ble.utils.buildDataStream
import com.dalvaza.installer.ble.utils.buildSetSsidRequest
import com.dalvaza.installer.ble.utils.buildWifiListRequest
import com.dalvaza.installer.ble.utils.convertExceptionsToString
import com.mivinix.installer.CommandType
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Handles all BLE communication related jobs
 */


class BleManager : BleCommunicationManager() {

    /**
     * Only tags 1 and 2 are handled; any other tag matches no branch and returns at once with no
     * effect. transportObj is read only for tag 2. A handled call suspends until the listener
     * resumes it or a send failure resumes it with an exception, which is then thrown from here.
     */
    suspend fun fetchData(tag: Int, transportObj: Transport, taskUpdateListener: TaskUpdateListener) {
        when (tag) {
            // Fetch the wifi ssid list
            1 -> {
                // When no device is connected, xbeeDevice is null and this branch does nothing: no
                // request is sent, no task update is made, and fetchData returns without
                // suspending.
                xbeeDevice?.let {
                    // The coroutine stays suspended until the registered user data listener
                    // resumes it through the continuation. On the exception paths it is resumed
                    // with the exception once the failure has been reported.
                    suspendCancellableCoroutine { continuation ->
                        val outputStream = ByteArrayOutputStream()

                        Timber.tag("wifiSsidOverBle").d("Get ssid list -> constructing protobuf request")
                        val getWifiListRequest = buildWifiListRequest()

                        // The list request is wrapped in a REPORT_CTRL command built with protocol
                        // version 0 and message id 0L, the same values the set-SSID branch uses.
                        val commandType = buildCommandMessage(CommandType.REPORT_CTRL, protocolVersion = 0, msgId = 0L)
                            .setWifiSsidListReq(getWifiListRequest)
                            .build()

                        try {
                            // will construct the protobuf data
                            buildDataStream(commandType, outputStream)

                            // once sent listen for response
                            Timber.tag("wifiSsidOverBle").d("Get ssid list -> Sending the User Data Relay message.")
                            // The complete encoded command in outputStream goes out as a single
                            // relay payload.
                            xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, outputStream.toByteArray())

                            // The listener is registered only after the send returns without
                            // throwing. It receives this manager and the continuation so that it
                            // can complete the suspended fetchData call.
                            xbeeDevice?.addUserDataRelayListener(
                                GetWifiListUserDataListener(
                                    bleCommunicationManager = this,
                                    continuation = continuation,
                                    taskUpdateListener = taskUpdateListener
                                )
                            )
                        } catch (exception: InterfaceNotOpenException) {
                            // If the listener throws BleCallbackException while the failure is
                            // being reported, the failure is reported a second time with that
                            // exception's text instead. An exception from the second report is not
                            // caught here.
                            try {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(exception)
                                )
                            } catch (callbackException: BleCallbackException) {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(callbackException)
                                )
                            }
                            // This line runs only if the report above returned normally. Resuming
                            // with the original exception makes fetchData throw it to its caller.
                            continuation.resumeWithException(exception)
                        } catch (exception: XBeeException) {
                            // The same report-then-rethrow handling covers other XBeeException
                            // failures.
                            try {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(exception)
                                )
                            } catch (callbackException: BleCallbackException) {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(callbackException)
                                )
                            }
                            continuation.resumeWithException(exception)
                        } catch (exception: IOException) {
                            // The same report-then-rethrow handling covers IOException.
                            try {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(exception)
                                )
                            } catch (callbackException: BleCallbackException) {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(callbackException)
                                )
                            }
                            continuation.resumeWithException(exception)
                        }
                    }
                }
            }
            // Set the ssid and password
            2 -> {
                // The credentials are read before suspending and are passed unchanged into
                // buildSetSsidRequest.
                val ssid = transportObj.ssid
                val passKey = transportObj.passKey

                xbeeDevice?.let {
                    suspendCancellableCoroutine { continuation ->
                        val outputStream = ByteArrayOutputStream()

                        Timber.tag("wifiSsidOverBle").d("Set ssid -> constructing protobuf request")
                        val setSsidRequest = buildSetSsidRequest(ssid, passKey)

                        // The selection is set as WifiSsidSelect on the same REPORT_CTRL envelope
                        // that the list request uses.
                        val commandType = buildCommandMessage(CommandType.REPORT_CTRL, protocolVersion = 0, msgId = 0L)
                            .setWifiSsidSelect(setSsidRequest)
                            .build()

                        try {
                            // will construct the protobuf data
                            buildDataStream(commandType, outputStream)

                            // once sent listen for response
                            Timber.tag("wifiSsidOverBle").d("Set ssid -> Sending the User Data Relay message.")
                            xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, outputStream.toByteArray())

                            // SetWifiUserDataListener takes the same continuation, so it
                            // resumes this wait once the send succeeds.
                            xbeeDevice?.addUserDataRelayListener(
                                SetWifiUserDataListener(
                                    bleCommunicationManager = this,
                                    taskUpdateListener = taskUpdateListener,
                                    continuation = continuation
                                )
                            )
                        } catch (exception: XBeeException) {
                            // Only XBeeException and IOException are caught in this branch. They
                            // are reported under the same ENSEMBLE_DATA_FETCH_FAILED task as the
                            // list fetch and then rethrown through the continuation.
                            try {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(exception)
                                )
                            } catch (callbackException: BleCallbackException) {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(callbackException)
                                )
                            }
                            continuation.resumeWithException(exception)
                        } catch (exception: IOException) {
                            try {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(exception)
                                )
                            } catch (callbackException: BleCallbackException) {
                                taskUpdateListener.onTaskUpdate(
                                    Task.ENSEMBLE_DATA_FETCH_FAILED,
                                    convertExceptionsToString(callbackException)
                                )
                            }
                            continuation.resumeWithException(exception)
                        }
                    }
                }
            }
        }
    }

    /**
     * This public entry point hands straight to the inherited startScan and adds no checks of its
     * own.
     */
    fun startScanner(taskUpdateListener: TaskUpdateListener) {
        startScan(taskUpdateListener)
    }

    /**
     * The call stays suspended for as long as the inherited connect does, and the device is chosen
     * by serialNumber.
     */
    suspend fun connectToBleDevice(context: Context, serialNumber: String, taskUpdateListener: TaskUpdateListener) {
        connect(context, serialNumber, taskUpdateListener)
    }

    /**
     * Ends the BLE session through the inherited disconnectBle, with no local state changed here.
     */
    fun disconnectFromBleDevice() {
        disconnectBle()
    }

    /**
     * Stops scanning through the inherited stopScan.
     */
    fun stopScanner() {
        stopScan()
    }

    companion object {
        /**
         * The instance is created on first access. Kotlin's default lazy is synchronized, so
         * initialize() runs exactly once even when several threads read instance at the same time.
         */
        val instance by lazy {
            BleManager().apply { initialize() }
        }
    }
}
