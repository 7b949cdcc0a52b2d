/*
 * A permission listener that ignores both the granted and skipped flags, for callers needing no
 * reaction.
 */
package com.dalvaza.installer.view.home

import com.dalvaza.installer.utils.PermissionUtility

class LocationPermissionStatusListener : PermissionUtility.PermissionStatusListener {
    override fun onPermissionStatusUpdated(
        isPermissionGranted: Boolean,
        isPermissionSkipped: Boolean,
    ) {}
}
