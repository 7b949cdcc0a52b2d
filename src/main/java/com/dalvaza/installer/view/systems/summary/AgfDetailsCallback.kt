/*
 * Turns an AGF details response into an AgfProfileResponse and stores it on the repo's envoy
 * report. The body is a JSON object keyed by language, and only the entry for the given language
 * is read. The selected profile's name and id are copied in. Success, the three caught parse
 * failures and HTTP errors each end in one onComplete call, with true only after storing.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.data.AgfProfileResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class AgfDetailsCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val language: String,
    private val repo: EnvoySummaryRepo,
    private val selectedProfileName: String,
    private val selectedProfileId: String
) : ApiCallback<ResponseBody>() {

    override fun onSuccess(body: ResponseBody?, headers: Headers) {
        try {
            // A body that is not a JSON object throws from asJsonObject; it is reported as a
            // failure below.
            val jsonObject = JsonParser().parse(body?.string()).asJsonObject
            val agfProfileResponseElement = jsonObject[language]
            // A missing or JSON-null entry for the language gives an empty AgfProfileResponse
            // rather than a failure.
            val agfProfileResponse: AgfProfileResponse = if (agfProfileResponseElement == null || agfProfileResponseElement.isJsonNull)
                AgfProfileResponse()
            else ServerHelper.gson.fromJson(agfProfileResponseElement, AgfProfileResponse::class.java)

            // Name and id always come from the selected profile passed in, replacing any parsed
            // values.
            agfProfileResponse.name = selectedProfileName
            agfProfileResponse.id = selectedProfileId
            // With no envoy report the profile is dropped, but the listener still gets true.
            repo.envoyReport?.agfProfileResponse = agfProfileResponse

            // Update name
            repo.envoyReport?.integratorGatewaySummaryInfo?.zalleRioName = agfProfileResponse.name

            listener?.onComplete(true, null)
        } catch (e: IOException) {
            listener?.onComplete(false, null)
        } catch (e: JsonParseException) {
            listener?.onComplete(false, null)
        } catch (e: IllegalStateException) {
            listener?.onComplete(false, null)
        }
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.d("fetchAgfDetails : Error - $code , $error")
        listener?.onComplete(false, null)
    }
}
