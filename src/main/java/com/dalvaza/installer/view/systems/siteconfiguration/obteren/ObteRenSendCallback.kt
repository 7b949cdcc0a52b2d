/*
 * Receives the reply to sending a system's contact configurations. Both paths first report
 * completion to the optional listener and call setLoading. On success, the returned contacts are
 * logged as an activation event and stored locally with the third response flag false. On error,
 * an error message is set and, unless a server message was found, the contacts that were sent are
 * stored locally with that flag true.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils

import java.util.ArrayList

import okhttp3.Headers
import okhttp3.ResponseBody

import org.json.JSONObject

class ObteRenSendCallback(
    private val listener: CallCompleteListener<ResponseBody>?,
    private val repo: ObteRenRepo,
    private val context: Context,
    private val sysId: Long?,
    private val data: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>) : ApiCallback<ObteRenConfigDataResponse>() {

    override fun onSuccess(response: ObteRenConfigDataResponse?, headers: Headers) {
        listener?.onComplete(true, null)
        repo.setLoading()
        response?.run {
            ActivationLogUtils.logObteRenEvent(context, "dry_contact_configuration_updated_to_enlighten", response.contacts)
            // sysId is a Long?, so a null id is stored as the string "null".
            repo.createOrUpdateObteRenLocallyInDb(context, ObteRenConfigDataResponse(sysId.toString(), null, false, false, response.contacts), true)
        }
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        listener?.onComplete(false, null)
        repo.setLoading()
        // Only a JSONObject with a non-empty "message" array shows its first entry and returns
        // early, skipping the local save.
        if (response is JSONObject) {
            if (response.has("message")) {
                val messages = response.optJSONArray("message")
                if (messages != null && messages.length() > 0) {
                    repo.networkError.value = messages.get(0).toString()
                    return
                }
            }
        } else {
            // A body that is not a JSONObject shows the generic error. A JSONObject without a
            // usable message sets no error text but still reaches the save below.
            repo.networkError.value = context.getString(R.string.unknown_error)
        }
        // Stores the data that was sent, because the failed reply carries no contacts.
        repo.createOrUpdateObteRenLocallyInDb(context, ObteRenConfigDataResponse(sysId.toString(), null, true, false, data), true)
    }
}
