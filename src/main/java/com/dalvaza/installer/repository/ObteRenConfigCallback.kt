/*
 * Handles the reply to a cloud request for the system's dry-contact configuration. A successful
 * response goes to the listener and is then written to the local database through the repo, which
 * publishes the contacts once they are saved. A failure shows the server's message, if there is
 * one, and falls back to the copy stored for sysId. Both paths end by clearing the repo's loading
 * state.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import org.json.JSONObject

class ObteRenConfigCallback(
    private val repo: ObteRenRepo,
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val context: Context,
    private val sysId: Long?
) : ApiCallback<Any>() {
    override fun onError(status: Int, error: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false,null)
        // The error text is parsed as JSON only where it can be; text that is not JSON gives null
        // and leaves obteRenError untouched.
        val responseBody = runCatching { JSONObject(error.toString()) }.getOrNull()
        if (responseBody?.has("message") == true) {
            repo.obteRenError.value = responseBody.get("message").toString()
        }

        // Fall back to the locally stored configuration
        val instance = DatabaseHelper.getInstance(context)
        // A null sysId leaves no key to look up, so nothing is loaded or published.
        sysId?.toString()?.let {
            val dbData = instance?.dryContactdao()?.fetchObteRenDetails(it)
            SiteDataManager.getInstance().obteRen = dbData?.contacts
            repo.deviceUpdated.postValue(dbData?.contacts)
            callCompleteListener?.onComplete(false,dbData)
        }
        repo.setLoading()
    }

    override fun onSuccess(response: Any?, header: Headers) {
        val newSavedData = response as ObteRenConfigDataResponse?
        callCompleteListener?.onComplete(true,newSavedData)

        newSavedData?.let {
            val devices = it.contacts
            // The stored copy takes its id from sysId rather than from the response, and it is
            // saved with both flags false and reload false.
            repo.createOrUpdateObteRenLocally(context,
                ObteRenConfigDataResponse(sysId.toString(), false,false, devices), false)
        }
        repo.setLoading()
    }
}
