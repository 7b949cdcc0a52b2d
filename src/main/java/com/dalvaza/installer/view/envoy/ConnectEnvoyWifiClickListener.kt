package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.view.View
import com.dalvaza.installer.utils.PermissionUtility
import timber.log.Timber

/**
 * Location permission status is checked before connecting to an Envoy via Wi-Fi.
 */
internal class ConnectEnvoyWifiClickListener(val fragment: SelroBexFragment) :
    View.OnClickListener {
    /**
     * The Wi-Fi connection depends on the permission result, so the actual connect step happens in
     * LocationPermissionStatusListener, not here.
     */
    override fun onClick(v: View?) {

        Timber.i("connectToEnvoyViaWifi UI clicked...")
        // The result arrives asynchronously through the listener passed here.
        PermissionUtility.checkLocationPermissions(
            fragment,
            LocationPermissionStatusListener(this)
        )
    }
}
