/*
 * Stores the AGF profiles list on the envoy report, then passes the selected profile's id and name
 * to repo.fetchAgfDetails. That chained call receives the same listener, so onComplete is not
 * called here on success.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class AgfProfilesCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) : ApiCallback<AgfProfilesResponse>() {

    override fun onSuccess(response: AgfProfilesResponse?, headers: Headers) {

        repo.envoyReport?.agfProfiles = response
        response?.let {
            repo.fetchAgfDetails(response.selectedProfileId, response.selectedProfile, listener)
        } ?: listener?.onComplete(false, null)
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.d("fetchAgf : Error - $code , $error")
        listener?.onComplete(false, null)
        // An error is both sent to the listener and recorded on the repo as an envoy error with
        // the unknown string and ErrorShow.NONE.
        val string = repo.context.getString(R.string.unknown)
        repo.setError(string, Exception(error.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    }
}
