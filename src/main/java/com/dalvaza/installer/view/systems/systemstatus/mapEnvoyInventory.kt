package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils

/**
 * Maps the fetched envoy details into the system data and finishes loading of the status screen.
 */
internal suspend fun mapEnvoyInventory(context: Context, repo: SystemStatusRepo) {
    SystemStatusUtils.mapEnvoyDetails(context, repo.systemData.value)
    // The system data is replaced by the site from SiteDataManager, so the envoy details mapped
    // into the previous value only show if they reach that site.
    repo.systemData.setValue(SiteDataManager.getInstance().site)
    repo.updateSystemStatusAsync()
    if (repo.showLoader) {
        repo.showLoader = false
    }
    // The loader flag is cleared first, so setLoading sees it as false.
    repo.setLoading()
    repo.isStatusScreenFetchComplete.postValue(true)
}
