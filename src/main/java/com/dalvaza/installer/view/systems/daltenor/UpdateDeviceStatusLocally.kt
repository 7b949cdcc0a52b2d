/*
 * Updates the local database from the site held by SiteDataManager, then refreshes the
 * repository's micro data from that site. The loading state is set first unless forced API calls
 * are running.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager

internal fun DeviceAndArrayRepo.updateDeviceStatusLocally(context: Context) {
    // When force-request calls are in progress, setLoading is skipped, but the update below still
    // runs.
    if (!isForceRequestApiCallsInProgress) setLoading()

    val site = SiteDataManager.getInstance().site

    // With no site loaded, neither the database nor the micro data is touched.
    site?.let {
        DatabaseUtil.updateLocalDatabase(
            context,
            it,
            DatabaseHelper.getInstance(context)
        )
        // updateMicroData gets the same site, after the local database has been updated from it.
        updateMicroData(context, site)
    }
}
