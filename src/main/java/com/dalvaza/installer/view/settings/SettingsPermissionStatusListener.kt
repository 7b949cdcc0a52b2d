/*
 * Handles permission results for the settings screen. A granted permission makes the fragment's
 * view model refresh grid profiles, and any other result is only logged.
 */
package com.dalvaza.installer.view.settings

import com.dalvaza.installer.utils.PermissionUtility
import timber.log.Timber

class SettingsPermissionStatusListener(private val fragment: SettingsFragment) :
    PermissionUtility.PermissionStatusListener {

    override fun onPermissionStatusUpdated(
        isPermissionGranted: Boolean,
        isPermissionSkipped: Boolean
    ) {
        Timber.i("onPermissionStatusUpdated - isPermissionGranted : %s", isPermissionGranted)
        if (isPermissionGranted) {
            fragment.viewModel.updateGridProfiles()
        }
    }
}
