/*
 * Acts on the result of the location permission check started by the Wi-Fi click listener. With
 * permission granted and the GPS provider enabled, it starts the fragment's Wi-Fi connection to
 * the Envoy. Otherwise it stops the pull-to-refresh spinner and shows a toast asking to turn on
 * location.
 */
package com.dalvaza.installer.view.envoy

import android.content.Context
import android.location.LocationManager
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

internal class LocationPermissionStatusListener(private val listener: ConnectEnvoyWifiClickListener) :
    PermissionUtility.PermissionStatusListener {

    override fun onPermissionStatusUpdated(isGranted: Boolean, isPermanentlyDenied: Boolean) {

        // Stays false when permission is not granted, the fragment has no context, or no
        // LocationManager is returned, and any of these leads to the alert branch.
        var isLocationEnabled = false
        if (isGranted) {
            listener.fragment.context?.let {
                val lm =
                    it.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                isLocationEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }
        }
        if (isGranted && isLocationEnabled) {
            listener.fragment.connectEnvoyByWifi()
        } else {
            Timber.i("connectToEnvoyViaWifi UI clicked : location permission denied...")
            val pullToRefresh =
                listener.fragment.view
                    ?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
            pullToRefresh?.setRefreshing(false)

            //Alert user to turn on location.
            val context = listener.fragment.context
            // A missing context yields an empty string, which the isEmpty check skips, and toast
            // failures are caught and only printed.
            val alertText = context?.getString(R.string.location_turned_off_alert).orEmpty()
            if (context != null) {
                try {
                    if (!TextUtils.isEmpty(alertText)) {
                        Toast.makeText(context, alertText, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        }
    }

}
