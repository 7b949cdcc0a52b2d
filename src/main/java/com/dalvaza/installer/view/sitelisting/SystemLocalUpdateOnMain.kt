/*
 * Caches the local write's result in Constants.enSystem, even when null, and raises the offline
 * flag only when isOffline is true.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants

internal fun systemLocalUpdateOnMain(
    repo: SystemsRepo,
    enSystem: EnSystem?,
    isOffline: Boolean
) {
    Constants.enSystem = enSystem
    if (isOffline) {
        repo.createSystemOfflineStatus.value = true
    }
}
