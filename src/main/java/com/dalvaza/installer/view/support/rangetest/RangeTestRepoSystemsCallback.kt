/*
 * Handles the result of a systems API request for the range-test screen. On success, the response
 * goes through parseResponseAsync on an IO coroutine, and the result is posted to
 * repo.systemsListData on the main thread. On error, the systems saved locally are read instead.
 * They are posted with an unknown-error message in repo.apiError. The constructor values carry the
 * request's search, paging and stage into both paths.
 */
package com.dalvaza.installer.view.support.rangetest

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.extensions.toArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers

class RangeTestRepoSystemsCallback(
    private val context: Context,
    private val search: String?,
    private val loadMore: Boolean,
    private val stage: String,
    private val repo: RangeTestRepo
) : ApiCallback<SystemsListData>() {
    override fun onSuccess(response: SystemsListData?, headers: Headers) {
        // Database work runs on IO, and only the value assignment switches to Main.
        CoroutineScope(Dispatchers.IO).launch {
            // Only the search text and the load-more flag reach the parser. The stage is not used
            // on this path.
            val systemsListData = SystemHelpers.createDatabaseUtil().parseResponseAsync(
                context = context,
                systemsListData = response,
                loadMore = loadMore,
                searchString = search
            ).first
            withContext(Dispatchers.Main) {
                repo.systemsListData.value = systemsListData
            }
        }
    }

    // On API failure, fall back to the locally stored systems.
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        CoroutineScope(Dispatchers.IO).launch {
            // Same lookup as fetchLocalSystems, with the stage used as the envoy type.
            val modelSystems = SystemHelpers.createDatabaseUtil().fetchLocalDataAsync(
                context = context,
                searchString = search,
                loadMore = loadMore,
                envoyType = stage
            ).first
            withContext(Dispatchers.Main) {
                repo.apiError.value = context.getString(R.string.unknown_error)
                // A null local result still posts a SystemsListData, but with a null list.
                repo.systemsListData.value = SystemsListData(null, modelSystems?.toArrayList())
            }
        }
    }
}
