/*
 * Calls PermissionUtility.showPermissionSettings with the fragment's activity, which may be null
 * when the fragment is detached.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.PermissionUtility

internal class OpenPermissionSettingsAction(private val fragment: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        PermissionUtility.showPermissionSettings(fragment.activity)
    }
}
