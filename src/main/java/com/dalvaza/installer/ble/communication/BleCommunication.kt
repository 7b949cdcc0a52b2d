package com.dalvaza.installer.ble.communication

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.exceptions.BluetoothAuthenticationException
import com.digi.xbee.api.exceptions.XBeeException
import com.dalvaza.installer.ble.scanner.BleError
import com.dalvaza.installer.ble.utils.convertExceptionsToString
import timber.log.Timber

/**
 * Establishes connections with the device.
 */

open class BleCommunication {
    companion object {
        const val BLE_TAG = "BleCommunication"
    }

    var bluetoothAdapter: BluetoothAdapter? = null
        private set

    /**
     * Establish a connection with the device with the specified [macAddress].
     * Supply your [password] to establish the correct connection.
     *
     * If connection fails for any reason, then [BleError] will be sent inside the [Pair]'s second key
     * If connection succeeds, then the [Pair]'s first key will hold the [XBeeBLEDevice] object with the
     * second key being equal to null.
     */
    suspend fun connectBLE(context: Context, macAddress: String, password: String): Pair<XBeeBLEDevice?, BleError?> {
        Timber.tag(BLE_TAG).d("Initiating connection...")

        // A new device object is made for each call, and the password is used when the link is
        // opened.
        val xbeeDevice = XBeeBLEDevice(context, macAddress, password)

        // Exactly one side of the returned pair is non-null. The device is set on success,
        // otherwise a BleError is set.
        return try {
            xbeeDevice.open()
            Pair(xbeeDevice, null)
        } catch (exception: BluetoothAuthenticationException) {
            Timber.tag(BLE_TAG).d(convertExceptionsToString(exception))
            Pair(null, BleError.AUTH_FAILED)
        } catch (exception: XBeeException) {
            Timber.tag(BLE_TAG).d(convertExceptionsToString(exception))
            Pair(null, BleError.CONN_ERROR)
        } catch (exception: Exception) {
            Timber.tag(BLE_TAG).d(convertExceptionsToString(exception))
            Pair(null, BleError.ERROR)
        }
    }

    /**
     * Disconnect any previously established type of connection.
     * For this to work you need to supply [xbeeDevice].
     */
    fun disconnectBLE(xbeeDevice: XBeeBLEDevice) {
        // Errors while closing are only logged, so disconnecting never throws.
        try {
            Timber.tag(BLE_TAG).d("closing connection....")
            xbeeDevice.close()
        } catch (exception: Exception) {
            Timber.tag(BLE_TAG).d("Unable to close connection - ${convertExceptionsToString(exception)}")
        }
    }

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist only from Android 12, so callers must check the
     * SDK level first.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    fun Context.isBluetoothPermissionGranted(): Boolean {
        val bluetoothPermission = Manifest.permission.BLUETOOTH_CONNECT
        val bluetoothScanPermission = Manifest.permission.BLUETOOTH_SCAN

        return ContextCompat.checkSelfPermission(
            this,
            bluetoothPermission
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            this,
            bluetoothScanPermission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks whether the device supports bluetooth and whether the resources and permissions
     * needed for bluetooth interactions are available.
     *
     * If bluetooth is not supported, only [PermissionStatus.BLUETOOTH_NOT_SUPPORTED] is returned.
     * Otherwise the result holds:
     *  1. Bluetooth - Is it currently enabled
     *  2. Runtime Bluetooth permissions (always granted below Android 12)
     *
     *  @return Array of [PermissionStatus] describing each checked item
     */
    fun isNecessaryPermissionsGranted(context: Context): Array<PermissionStatus> {
        // bluetoothAdapter stays null until init runs, and it is also null when the device has no
        // Bluetooth. Either way only BLUETOOTH_NOT_SUPPORTED is returned.
        return when (bluetoothAdapter == null) {
            true -> arrayOf(PermissionStatus.BLUETOOTH_NOT_SUPPORTED)
            else -> {
                // Below Android 12 these runtime permissions do not apply, so they count as
                // granted.
                val permissionGranted =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) context.isBluetoothPermissionGranted() else true
                // The result order is fixed: index 0 is the enabled state and index 1 is the
                // permission state.
                arrayOf(
                    when (bluetoothAdapter?.isEnabled == true) {
                        true -> PermissionStatus.BLUETOOTH_ENABLED
                        else -> PermissionStatus.BLUETOOTH_DISABLED
                    },
                    when (permissionGranted) {
                        true -> PermissionStatus.BLUETOOTH_PERMISSION_GRANTED
                        else -> PermissionStatus.BLUETOOTH_PERMISSION_DENIED
                    }
                )
            }
        }
    }

    fun init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }
}
