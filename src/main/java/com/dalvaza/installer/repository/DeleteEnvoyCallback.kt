/*
 * Turns the server reply to an envoy delete request into repo state. A failure sets the repo's
 * errorText, and a success calls repo.deleteDevice to remove the same serial numbers locally for
 * systemId.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import org.json.JSONObject
import timber.log.Timber

class DeleteEnvoyCallback(private val repo: EnvoyDetailRepo, private val context: Context, private val systemId: Long, private val devices: ArrayList<String>) : ApiCallback<Any>() {
    override fun onError(code: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Deleting Envoy : Failed")
        try {
            val jsonObject = JSONObject(errorBody.toString())
            if (jsonObject.has("errorMessages")) {
                val errorArray = jsonObject.optJSONArray("errorMessages")
                // Only the first message is shown, so {"errorMessages":["Serial not found"]} gives
                // "Serial not found". A null or non-JSON body, an empty array or a non-array value
                // throws and lands in the catch as unknown_error.
                repo.errorText.value = errorArray.get(0).toString()
            } else {
                repo.errorText.value = context.getString(R.string.unknown_error)
            }
        } catch (e: Exception) {
            repo.errorText.value = context.getString(R.string.unknown_error)
        }
        repo.setLoading()
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        Timber.i("Deleting Envoy : Success")
        repo.deleteDevice(context, systemId, devices)
    }

}
