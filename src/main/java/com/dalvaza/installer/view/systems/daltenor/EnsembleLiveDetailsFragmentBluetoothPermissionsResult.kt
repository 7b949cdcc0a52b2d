/*
 * A no-argument callback; invoking it passes the held fragment's activity to
 * PermissionUtility.showPermissionSettings.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.utils.PermissionUtility

internal class EnsembleLiveDetailsFragmentBluetoothPermissionsResult(
    private val fragment: EnsembleLiveDetailsFragment
) : () -> Unit {

    override fun invoke() {
        PermissionUtility.showPermissionSettings(fragment.activity)
    }
}
