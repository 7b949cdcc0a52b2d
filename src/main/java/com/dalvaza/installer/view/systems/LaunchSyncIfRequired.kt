/*
 * Suspending wrapper that passes the system and its synchronized flag unchanged to the fragment's
 * launchSync.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.model.data.EnSystem

suspend fun launchSyncIfRequired(
    fragment: SystemStatusFragment,
    currentSystem: EnSystem,
    valIS_SYNCHRONIZED: Boolean
) {
    fragment.launchSync(currentSystem, valIS_SYNCHRONIZED)
}
