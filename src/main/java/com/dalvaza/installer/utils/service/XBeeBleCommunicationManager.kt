/*
 * Holds the Bluetooth adapter and random generator and provides shared connection helpers.
 * connectBLE opens a device by MAC address and password and reports the kind of failure,
 * disconnectBLE closes it, and isNecessaryPermissionsGranted reports whether BLE work can proceed.
 * init must run before secureRandomGenerator is read, since that field is lateinit; XBeeBLEManager
 * sets both fields in its own initManager instead.
 */
package com.dalvaza.installer.utils.service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.exceptions.BluetoothAuthenticationException
import com.digi.xbee.api.exceptions.XBeeException
import com.dalvaza.installer.core.data.ble.XBeeEntity
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.isBluetoothPermissionGranted
import com.dalvaza.installer.utils.service.PermissionStatus.BLUETOOTH_DISABLED
import com.dalvaza.installer.utils.service.PermissionStatus.BLUETOOTH_ENABLED
import com.dalvaza.installer.utils.service.PermissionStatus.BLUETOOTH_PERMISSION_DENIED
import com.dalvaza.installer.utils.service.PermissionStatus.BLUETOOTH_PERMISSION_GRANTED
import com.dalvaza.installer.utils.service.PermissionStatus.LOCATION_DISABLED
import com.dalvaza.installer.utils.service.PermissionStatus.LOCATION_ENABLED
import com.dalvaza.installer.utils.service.PermissionStatus.LOCATION_PERMISSION_DENIED
import com.dalvaza.installer.utils.service.PermissionStatus.LOCATION_PERMISSION_GRANTED
import java.security.SecureRandom
import timber.log.Timber

open class XBeeBleCommunicationManager {

    /**
     * A null adapter makes isNecessaryPermissionsGranted report BLUETOOTH_NOT_SUPPORTED.
     */
    var bluetoothAdapter: BluetoothAdapter? = null
    lateinit var secureRandomGenerator: SecureRandom
    var detectedDevices = HashSet<XBeeEntity>()

    /**
     * On success the caller owns the open device and closes it with disconnectBLE; a null entity
     * passes a null MAC address. Authentication failure is checked before other XBee errors, so it
     * maps to AUTH_FAILED.
     */
    suspend fun connectBLE(context: Context?, rangeTestDevice: XBeeEntity?,password : String?): Pair<XBeeBLEDevice?,BleError?> {
        val xbeeDevice = XBeeBLEDevice(
            context,
            rangeTestDevice?.macAddress,
            password
        )
        try {
            xbeeDevice.open()
            return Pair(xbeeDevice,null)
        } catch (e: BluetoothAuthenticationException) {
            Timber.e(e)
            return Pair(null,BleError.AUTH_FAILED)
        } catch (e: XBeeException) {
            Timber.e(e)
            return Pair(null,BleError.CONN_ERROR)
        } catch (e: Exception) {
            Timber.e(e)
            return Pair(null,BleError.ERROR)
        }
    }

    /**
     * Close errors are logged and swallowed.
     */
    fun disconnectBLE(xbeeDevice: XBeeBLEDevice) {
        try {
            Timber.i("#blackstart: Closing connection")
            xbeeDevice.close()
        } catch (e: Exception) {
            Timber.i("#blackstart: Connection close error : $e")
            Timber.e(e)
        }
    }



    fun init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        secureRandomGenerator = SecureRandom.getInstance("SHA1PRNG")
    }

    /**
     * Without an adapter only BLUETOOTH_NOT_SUPPORTED is returned. Otherwise all four checks must
     * pass for true, and the array always lists location permission, location service, Bluetooth
     * state and Bluetooth permission in that order.
     */
    fun isNecessaryPermissionsGranted(context: Context): Pair<Boolean, Array<PermissionStatus>> {
        if (bluetoothAdapter == null) {
            return Pair(false, arrayOf(PermissionStatus.BLUETOOTH_NOT_SUPPORTED))
        }
        val locationPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val locationPermissionStatus = locationPermission == PackageManager.PERMISSION_GRANTED
        // The runtime Bluetooth permission exists from Android 12 (API 31); earlier versions count
        // it as granted.
        val isBluetoothPermissionGranted: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.isBluetoothPermissionGranted()
        } else {
            true
        }
        val isGpsEnabed = Utility.isGPSEnabled(context)
        val isBluetoothEnabled = bluetoothAdapter?.isEnabled == true
        Timber.i("""
            Are BLE permissions granted: 
            Location: $locationPermissionStatus
            GPS: $isGpsEnabed
            Bluetooth Enabled: $isBluetoothEnabled
            Bluetooth Permission granted: $isBluetoothPermissionGranted
        """.trimIndent())
        return Pair(
            locationPermissionStatus && isGpsEnabed && isBluetoothEnabled && isBluetoothPermissionGranted,
            arrayOf(
                if (locationPermissionStatus) LOCATION_PERMISSION_GRANTED else LOCATION_PERMISSION_DENIED,
                if (isGpsEnabed) LOCATION_ENABLED else LOCATION_DISABLED,
                if (isBluetoothEnabled) BLUETOOTH_ENABLED else BLUETOOTH_DISABLED,
                if (isBluetoothPermissionGranted) BLUETOOTH_PERMISSION_GRANTED
                else BLUETOOTH_PERMISSION_DENIED
            ),
        )
    }

}
