/*
 * Fetches the selected grid profile, then chains a second request for that profile's details. The
 * caller's listener therefore finishes only when the details arrive or a step fails. A failed or
 * empty first response reports false at once. A complete one hands the repo, listener, language,
 * name and id to AgfDetailsCallback, which stores the result on the repo's report.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import java.util.Locale

class AgfCallback(
        private val repo: EnvoySummaryRepo,
        private val listener: CallCompleteListener<Any?>?,
        private val context: Context
) : ApiCallback<AgfProfilesResponse>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        // The listener learns of the failure before the repo error is set, and that error wraps
        // the raw response text.
        listener?.onComplete(false, null)
        repo.setError(context.getString(R.string.unknown), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    }

    override fun onSuccess(response: AgfProfilesResponse?, headers: Headers) {
        val profiles = response as AgfProfilesResponse?
        if (profiles == null) {
            listener?.onComplete(false, null)
            return
        }

        val profileId = profiles.selectedProfileId
        val profileName = profiles.selectedProfileName
        // Both values are required: the name selects which details report to request and the id is
        // copied onto it afterwards.
        if (profileId == null || profileName == null) {
            listener?.onComplete(false, null)
            return
        }

        val language = Locale.getDefault().language
        val client = EnvoyApiClientHelper.getClient(context)
        client?.run {
            getAgfProfileDetailsReport(language, profileName)?.enqueue(AgfDetailsCallback(repo, listener, language, profileName, profileId))
        }
    }
}
