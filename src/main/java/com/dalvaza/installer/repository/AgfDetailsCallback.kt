/*
 * Parses a details body that holds one entry per language code and keeps only the entry for the
 * requested language. It tags that entry with the profile name and id and stores it on the repo's
 * report before signalling success. Read or parse failures signal false instead.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.AgfProfileResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.ResponseBody
import java.io.IOException

class AgfDetailsCallback(
        private val repo: EnvoySummaryRepo,
        private val listener: CallCompleteListener<Any?>?,
        private val language: String,
        private val profileName: String,
        private val profileId: String
) : ApiCallback<ResponseBody>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        listener?.onComplete(false, null)
    }

    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        try {
            val responseBody = response as ResponseBody?
            val parser = JsonParser()
            val profileJson = parser.parse(responseBody?.string()).asJsonObject
            // For language "en" and a body like {"en": {...}, "fr": {...}}, only the "en" object
            // is read. A missing or JSON null entry yields an empty response rather than a
            // failure.
            val curLangProfileJson = profileJson.get(language)
            val agfProfileResponse: AgfProfileResponse =
                    if (curLangProfileJson == null || curLangProfileJson.isJsonNull)
                        AgfProfileResponse()
                    else
                        Gson().fromJson(curLangProfileJson, AgfProfileResponse::class.java)

            // Name and id come from the earlier profiles call and override whatever the
            // deserialized entry held.
            agfProfileResponse.name = profileName
            agfProfileResponse.id = profileId

            repo.envoyReport?.agfProfileResponse = agfProfileResponse
            listener?.onComplete(true, null)
        } catch (e: IOException) {
            listener?.onComplete(false, null)
        } catch (e: JsonParseException) {
            listener?.onComplete(false, null)
        } catch (e: IllegalStateException) {
            listener?.onComplete(false, null)
        }

    }
}
