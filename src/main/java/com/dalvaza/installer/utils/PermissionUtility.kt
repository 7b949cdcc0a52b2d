package com.dalvaza.installer.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Checks and requests the runtime permissions of the app. A request's answer comes back to the
 * screen's onRequestPermissionsResult under the request code of its kind.
 */
object PermissionUtility {

    const val LOCATION_PERMISSION_REQUEST_CODE = 100
    const val BLUETOOTH_PERMISSION_REQUEST_CODE = 101
    const val CAMERA_PERMISSION_REQUEST_CODE = 201
    const val FILE_PERMISSION_REQUEST_CODE = 202

    interface PermissionStatusListener {
        fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean)
    }

    interface PermissionAndGpsStatusListener {
        fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isGpsEnabled: Boolean, message: String)
    }

    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The file permissions of this Android version that are not granted yet (none from 13 on). */
    @JvmStatic
    fun checkFileAccessPermissions(context: Context): List<String> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return emptyList()
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return permissions.filterNot { isGranted(context, it) }
    }

    @JvmStatic
    fun checkAndRequestFileReadWritePermissions(activity: Activity, listener: PermissionStatusListener?) {
        val missing = checkFileAccessPermissions(activity)
        if (missing.isEmpty()) listener?.onPermissionStatusUpdated(true, false)
        else ActivityCompat.requestPermissions(activity, missing.toTypedArray(), FILE_PERMISSION_REQUEST_CODE)
    }

    @JvmStatic
    fun checkAndRequestFileReadWritePermissions(fragment: Fragment, listener: PermissionStatusListener?) {
        val missing = checkFileAccessPermissions(fragment.requireContext())
        if (missing.isEmpty()) listener?.onPermissionStatusUpdated(true, false)
        else fragment.requestPermissions(missing.toTypedArray(), FILE_PERMISSION_REQUEST_CODE)
    }

    @JvmStatic
    fun checkCameraPermissions(activity: Activity, listener: PermissionStatusListener?) {
        if (isGranted(activity, Manifest.permission.CAMERA)) listener?.onPermissionStatusUpdated(true, false)
        else ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    @JvmStatic
    fun checkCameraPermissions(fragment: Fragment, listener: PermissionStatusListener?) {
        if (isGranted(fragment.requireContext(), Manifest.permission.CAMERA)) listener?.onPermissionStatusUpdated(true, false)
        else fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    /** Tells the listener whether location is granted (and on); asks for it when it is not. */
    @JvmStatic
    fun checkLocationPermissions(activity: Activity, listener: PermissionStatusListener?) {
        if (locationPermissions.any { isGranted(activity, it) }) {
            listener?.onPermissionStatusUpdated(true, Utility.isLocationEnabled(activity))
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE)
        }
    }

    @JvmStatic
    fun checkLocationPermissions(fragment: Fragment, listener: PermissionStatusListener?) {
        val context = fragment.context ?: return
        if (locationPermissions.any { isGranted(context, it) }) {
            listener?.onPermissionStatusUpdated(true, Utility.isLocationEnabled(context))
        } else {
            fragment.requestPermissions(locationPermissions, LOCATION_PERMISSION_REQUEST_CODE)
        }
    }

    /** Location must be granted and the GPS on; the listener gets both and what is missing. */
    @JvmStatic
    fun checkLocationPermissionAndGpsEnabled(activity: Activity, listener: PermissionAndGpsStatusListener) {
        val granted = locationPermissions.any { isGranted(activity, it) }
        val gps = Utility.isGPSEnabled(activity)
        val message = when {
            !granted -> activity.getString(com.dalvaza.installer.R.string.text_location_permission)
            !gps -> activity.getString(com.dalvaza.installer.R.string.location_turned_off_alert)
            else -> ""
        }
        if (!granted) ActivityCompat.requestPermissions(activity, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE)
        listener.onPermissionStatusUpdated(granted, gps, message)
    }

    @JvmStatic
    fun requestBluetoothPermission(activity: Activity?) {
        activity ?: return
        ActivityCompat.requestPermissions(activity, getBluetoothPermissions(), BLUETOOTH_PERMISSION_REQUEST_CODE)
    }

    /** Each permission the app declares, with whether it is granted. */
    @JvmStatic
    fun getAllPermissions(context: Context): List<Pair<String, Boolean>> {
        val requested = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        return requested.map { it to isGranted(context, it) }
    }

    @JvmStatic
    fun openApplicationSettings(context: Context?) {
        context ?: return
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    @JvmStatic
    fun openApplicationSettingsForBLE(context: Context?) = openApplicationSettings(context)

    @JvmStatic
    fun openPermissionSettings(context: Context?) = openApplicationSettings(context)

    @JvmStatic
    fun showPermissionSettings(context: Context?) = openApplicationSettings(context)
}
