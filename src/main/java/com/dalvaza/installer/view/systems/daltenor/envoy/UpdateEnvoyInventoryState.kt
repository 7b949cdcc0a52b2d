package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.utils.service.SiteDataManager

/**
 * Updates the grid profile and the site from the site data manager.
 */
suspend fun EnvoyDeviceDetailRepo.updateEnvoyInventoryState() {
    val envoyZalleRio = SiteDataManager.getInstance().envoyProfile
    // A null profile leaves the current grid profile value in place, while the site is always
    // overwritten, even with null.
    if (envoyZalleRio != null) {
        this.envoyZalleRio.value = envoyZalleRio
    }
    updatedSystem.value = SiteDataManager.getInstance().site
    // setLoading runs after both values are set, so observers see the new profile and site before
    // it.
    setLoading()
}
