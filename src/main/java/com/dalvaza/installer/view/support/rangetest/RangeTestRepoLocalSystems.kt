/*
 * Reads the saved systems from the local database and posts them to the repo, together with a
 * network-unavailable message in networkError.
 */
package com.dalvaza.installer.view.support.rangetest

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.extensions.toArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchLocalSystems(
    context: Context,
    search: String?,
    loadMore: Boolean,
    stage: String,
    repo: RangeTestRepo
) {
    // Only the first part of the fetch result is used. The stage is passed as the envoy type, and
    // the search text and the load-more flag pass through unchanged.
    val modelSystems = SystemHelpers.createDatabaseUtil().fetchLocalDataAsync(
        context = context,
        searchString = search,
        loadMore = loadMore,
        envoyType = stage
    ).first
    // Both repo values are set on the main thread. If the local fetch returns null, the posted
    // SystemsListData has a null list.
    withContext(Dispatchers.Main) {
        repo.networkError.value = context.getString(R.string.network_unavailable)
        repo.systemsListData.value = SystemsListData(null, modelSystems?.toArrayList())
    }
}
