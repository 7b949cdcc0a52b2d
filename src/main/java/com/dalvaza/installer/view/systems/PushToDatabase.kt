/*
 * Stores fetched device data, updates the stored system, then publishes the outcome to observers
 * on the main thread.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SelroBexBaseRepo.pushToDatabase(
    context: Context,
    dataList: Any?,
    deviceType: DeviceType,
    offline: Boolean,
    system: EnSystem?
) {
    // An untyped list is cast, and null becomes an empty list. The store result decides whether
    // the system is saved as offline.
    @Suppress("UNCHECKED_CAST")
    val isOffline = DatabaseUtil().storeNewDataAsync(context, (dataList as List<Any?>?).orEmpty(), deviceType, offline)
    system?.let { DatabaseUtil().updateSystem(context, listOf(it), isOffline) }
    withContext(Dispatchers.Main) {
        system?.let {
            SiteDataManager.instance.site = it
            systemData.value = it
        }
        system?.let { setLoading() }
        // True only when storing did not report offline, and it is set even when system is null.
        responseData.value = !isOffline
    }
}
