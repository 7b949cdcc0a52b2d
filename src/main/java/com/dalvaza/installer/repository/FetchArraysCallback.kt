/*
 * Handles the result of a request for a system's arrays: on failure it clears the repository's
 * loading flag, sets a generic error text and logs an analytics event with the system id and HTTP
 * code; on success it logs an event, publishes the returned arrays to the shared site status and
 * the repository's arrays LiveData, then clears loading.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ArraysResponse
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers

class FetchArraysCallback(
    private val microInverterAndArrayRepo: MicroInverterAndArrayRepo,
    private val context: Context,
    private val systemId: Long,
    offline: Boolean
) : ApiCallback<ArraysResponse>() {
    override fun onError(code: Int, errorBody: Any?, headers: Headers?) {
        microInverterAndArrayRepo.isLoading.value = false
        microInverterAndArrayRepo.errorText.value = context.getString(
            R.string.unknown_error
        )

        val event = Bundle()
        event.putLong("system_id", systemId)
        // The code is logged as a string, so a 404 is stored as "404".
        event.putString("code", code.toString())
        AnalyticsUtil.getInstance().logEvent(context, "get_array_error", event)
    }

    override fun onSuccess(response: ArraysResponse?, headers: Headers) {
        val arrayResponse = response
        val event = Bundle()
        event.putLong("system_id", systemId)
        AnalyticsUtil.getInstance().logEvent(context, "get_array_success", event)
        // A null response sets both targets to null; when siteStatus is null, only the LiveData
        // below is updated.
        SiteDataManager.getInstance().siteStatus?.arrays = arrayResponse?.arrays
        microInverterAndArrayRepo.arrays.value = arrayResponse?.arrays
        microInverterAndArrayRepo.isLoading.value = false
    }
}
