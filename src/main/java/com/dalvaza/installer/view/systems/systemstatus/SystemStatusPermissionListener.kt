/*
 * Handles the permission and GPS check for the status fragment: with both granted it requests
 * envoy status, otherwise it toasts the supplied message.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility

internal class SystemStatusPermissionListener(
    private val fragment: SystemStatusFragment
) : PermissionUtility.PermissionAndGpsStatusListener {

    override fun onPermissionStatusUpdated(
        isPermissionGranted: Boolean,
        isGpsEnabled: Boolean,
        message: String
    ) {
        if (isPermissionGranted && isGpsEnabled) {
            fragment.viewModel.getEnvoyStatus()
        } else {
            Utility.showToast(fragment.activity, message)
        }

        // Runs on both branches, so the location hint always follows the latest result.
        fragment.updateLocationHintVisibility()
    }
}
