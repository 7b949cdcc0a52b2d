package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DatabaseUtil

import okhttp3.Headers

/**
 * Callback for get systems request. On callback to this class, async tasks are fired to perform parsing and save
 * response to local database
 * @property db DatabaseHelper instance
 * @property repository Repository containing associated live data with ui
 * @property context Context for getting localized string
 * @property isScrolled Is scrolled flag as the next entries are loaded
 * @property systemName Filtered by stating system name given
 * @property stage Filtered by given stage
 */
class GetSystemsCallback(
    private val db: DatabaseHelper,
    private val repository: RangeTestRepo,
    private val context: Context,
    private val isScrolled: Boolean,
    private val systemName: String?,
    private val stage: String?
) : ApiCallback<SystemsListData>() {

    /**
     * Handles unknown error from backend service. Then asynchronously fetches cached data from local database
     * @param code HTTP status code
     * @param error Contains error body
     * @param headers HTTP headers
     * @see DatabaseUtil.FetchLocalDataAsync
     * @see Headers
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // The same generic message is shown whatever the status code.
        repository.apiError.value = context.getString(R.string.unknown_error)
        // Task id 302 makes RangeTestRepo.onTaskComplete treat the result as systems loaded from
        // the local database, so the screen still gets cached data after a failed request.
        DatabaseUtil.FetchLocalDataAsync(
            db,
            systemName,
            isScrolled,
            302,
            stage,
            repository
        ).execute()
    }

    /**
     * Handles success state. Then asynchronously parses data to local database entries
     * @param response System response data
     * @param headers HTTP headers
     * @see Headers
     * @see DatabaseUtil.ParseResponseAsync
     * @see SystemsListData
     */
    override fun onSuccess(response: SystemsListData?, headers: Headers) {
        // Throws if the response is not SystemsListData, before any parsing starts.
        response as SystemsListData
        val instance = DatabaseHelper.getInstance(context)
        // Task id 300 routes the parsed result to the backend-response branch of
        // RangeTestRepo.onTaskComplete, which publishes it and clears the loading state.
        DatabaseUtil.ParseResponseAsync(instance, response, isScrolled, systemName, 300, repository).execute()
    }
}
