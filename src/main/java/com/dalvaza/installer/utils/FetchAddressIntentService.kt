/*
 * A bound Android service that finds the device location and turns it into one postal address.
 * Clients bind, get the instance through LocalBinder.getService, and call the suspending
 * getLocation from a coroutine. The lookup runs on the IO dispatcher. The chosen location, any
 * addresses found and any error text go back to the listener on the main dispatcher. Nothing is
 * reported unless both fine and coarse location permissions are granted.
 */
package com.dalvaza.installer.utils

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.listeners.LocationAsyncListener

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext

import timber.log.Timber

class FetchAddressIntentService : Service(), CoroutineScope by MainScope() {

    private val binder = LocalBinder()

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Lets clients bound in the same process reach this service instance directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): FetchAddressIntentService = this@FetchAddressIntentService
    }

    suspend fun getLocation(
        locationManager: LocationManager,
        gpsLocation: Location?,
        listener: LocationAsyncListener?
    ) {
        withContext(Dispatchers.IO) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {

            } else {
                var errorMessage = ""
                var location: Location? = gpsLocation
                val geocoder = Geocoder(applicationContext, Locale.getDefault())
                // Only enabled providers are asked, and the first non-null last-known fix ends the
                // loop.
                val providers: List<String> = locationManager.getProviders(true)
                for (i in providers.indices) {
                    location = locationManager.getLastKnownLocation(providers[i])
                    if (location != null)
                        break
                }
                // The given GPS location wins over the last known provider location.
                val currentLocation = gpsLocation ?: location
                var addresses: List<Address> = listOf()
                try {
                    // Asks for at most one result. If neither location exists, the lookup runs at
                    // 0.0, 0.0, and a null reply keeps the empty list.
                    addresses = geocoder.getFromLocation(
                        currentLocation?.latitude ?: 0.0,
                        currentLocation?.longitude ?: 0.0, 1
                    ) ?: addresses
                } catch (ioException: IOException) {
                    // Catch network or other I/O problems.
                    errorMessage = getString(R.string.service_not_available)
                    Timber.i("$errorMessage $ioException")
                } catch (illegalArgumentException: IllegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                    errorMessage = getString(R.string.invalid_lat_long_used)
                }
                // The listener is called even after a caught error, with an empty address list and
                // the error text; on success errorMessage stays empty.
                withContext(Dispatchers.Main) {
                    listener?.onLocationFetchComplete(currentLocation, addresses, errorMessage)
                }
            }
        }
    }

}
