/*
 * Opens a BLE connection to the device's MAC address, with an optional password, and reports the
 * outcome as a pair. On success the pair holds the opened device and a null error. On failure it
 * holds null and an error category. The open call runs directly inside the
 * suspendCancellableCoroutine block, so the continuation is resumed before the block returns.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.exceptions.BluetoothAuthenticationException
import com.digi.xbee.api.exceptions.XBeeException
import com.dalvaza.installer.model.data.RangeTestDevice
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * A suspend function to handle connect bluetooth of the devices.
 * @param context a reference to [Context] required for XBee Device.
 * @param rangesTestDevice A reference to [RangeTestDevice] device to be connected.
 * @param password A nullable [String] password to for the connection
 * @return Pair of the opened [XBeeBLEDevice] and a [RangeTestManager.Companion.BleError] on failure
 */
internal suspend fun RangeTestManager.connectBleAttempt(
    context: Context, rangesTestDevice: RangeTestDevice, password: String? = null
) = suspendCancellableCoroutine<Pair<XBeeBLEDevice?, RangeTestManager.Companion.BleError?>> { continuation ->
    val xbeeDevice = XBeeBLEDevice(context, rangesTestDevice.macAddress, password)
    try {
        // open runs on whatever thread calls this function, because no dispatcher switch happens
        // here.
        xbeeDevice.open()
        if (continuation.isActive) continuation.resume(Pair(xbeeDevice, null))
    } catch (exception: BluetoothAuthenticationException) {
        // The first matching catch decides the category: an authentication failure gives
        // AUTH_FAILED, another XBee failure gives CONN_ERROR, and anything else gives ERROR.
        Timber.e("Exception : ${exception.localizedMessage}")
        if (continuation.isActive) continuation.resume(
            Pair(
                null,
                RangeTestManager.Companion.BleError.AUTH_FAILED
            )
        )
    } catch (exception: XBeeException) {
        Timber.e("Exception : ${exception.localizedMessage}")
        if (continuation.isActive) continuation.resume(
            Pair(
                null,
                RangeTestManager.Companion.BleError.CONN_ERROR
            )
        )
    } catch (exception: Exception) {
        Timber.e("Exception : ${exception.localizedMessage}")
        if (continuation.isActive) continuation.resume(
            Pair(
                null,
                RangeTestManager.Companion.BleError.ERROR
            )
        )
    }
}
