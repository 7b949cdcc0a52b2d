/*
 * Runs after the location permission request on the consumption meter screen. If every permission
 * was granted and the GPS provider is enabled, it asks the activity's view model to run
 * checkSelroBex. Otherwise it shows the location-unavailable message as a long toast.
 */
package com.dalvaza.installer.view.meter

import android.content.Context
import android.location.LocationManager
import android.text.TextUtils
import android.widget.Toast

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.PermissionUtility

class CheckApModePermissionListener(private val activity: ConsumptionMeterConfigActivity) : PermissionUtility.PermissionStatusListener {
    override fun onPermissionStatusUpdated(allPermissionGranted: Boolean, cameFromRationale: Boolean) {
        // the envoy check needs both the permission and an enabled GPS provider
        if (allPermissionGranted && (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)
                ?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
        ) {
            activity.consumptionMeterConfigViewModel?.checkSelroBex()
        } else {
            val message = activity.getString(R.string.location_unavailable)
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                // Exceptions thrown while building or showing the toast are printed, not rethrown
                // to the caller.
                e.printStackTrace()
            }
        }
    }
}
