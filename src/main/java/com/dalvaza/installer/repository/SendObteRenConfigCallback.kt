/*
 * Handles the reply after dry contacts are sent to the cloud. Success passes the server's saved
 * contacts to the local store with updatedOffline false. Failure reports a message through
 * repo.networkError and can store the contacts that were sent, flagged updatedOffline true. In
 * either case the listener hears first, with null data, and the local store then publishes to
 * deviceUpdated.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import org.json.JSONObject

class SendObteRenConfigCallback(
    private val repo: ObteRenRepo,
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val context: Context,
    private val data: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>,
    private val sysId: Long?
) : ApiCallback<Any>() {
    override fun onError(status: Int, error: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false, null)
        repo.setLoading()
        // The message must be a non-empty JSON array, and its first element becomes networkError.
        // A message that is not an array gives null from optJSONArray and sets no error.
        if (error is JSONObject) {
            val responseBody: JSONObject = error as JSONObject
            if (responseBody.has("message")) {
                val errorBody = responseBody.optJSONArray("message")
                if (errorBody != null && errorBody.length() > 0) {
                    errorBody[0].toString().let {
                        repo.networkError.value = it
                        return
                    }
                }
            }
        } else {
            // Any error that is not a JSONObject, null included, gets the generic message.
            repo.networkError.value = context.getString(R.string.unknown_error)
        }
        // Keep the unsent configuration locally
        repo.createOrUpdateObteRenLocally(
            context,
            ObteRenConfigDataResponse(sysId.toString(), updatedOffline = true, contacts = data), true
        )
    }

    override fun onSuccess(response: Any?, header: Headers) {
        val newSavedData = response as ObteRenConfigDataResponse?
        callCompleteListener?.onComplete(true, null)

        newSavedData?.let {
            val devices = it.contacts
            // reload is true here, unlike on the fetch path, and the id comes from sysId; a null
            // body skips the save.
            repo.createOrUpdateObteRenLocally(
                context,
                ObteRenConfigDataResponse(sysId.toString(), updatedOffline = false, contacts = devices),
                true
            )
        }
        repo.setLoading()

    }
}
