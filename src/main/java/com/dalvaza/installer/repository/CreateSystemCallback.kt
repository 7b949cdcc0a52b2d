/*
 * Handles the server's answer to a create-system request and reports it through SystemsRepo's
 * LiveData fields. On error it clears the loading flag and publishes the first message from an
 * errorMessages array or from a bare JSON array. If neither holds a message, it publishes a
 * generic string and a false status. On success it marks the returned EnSystem as stored and not
 * created offline. It then replaces the local row for the request's system id on a background
 * task, sets Constants.enSystem and signals true.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.Constants
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONObject

class CreateSystemCallback(
    private val context: Context,
    private val dbHelper: DatabaseHelper?,
    private val repo: SystemsRepo,
    private val sysObject: JSONObject?
) : ApiCallback<Any>() {

    override fun onError(code: Int, `object`: Any?, headers: Headers?) {
        repo.isLoading.value = false

        when(`object`) {
            is JSONObject -> {
                // Only the first message is shown. An empty array falls through to the generic
                // error below.
                if (`object`.has("errorMessages")) {
                    val errorMessages = `object`.optJSONArray("errorMessages")
                    if (errorMessages.length() > 0) {
                        repo.apiError.value = errorMessages.get(0).toString()
                        // Returning here leaves createSystemApiStatus untouched, so only the
                        // generic branch reports false.
                        return
                    }
                }
            }
            is JSONArray -> {
                if (`object`.length() > 0) {
                    repo.apiError.value = `object`.get(0).toString()
                    return
                }
            }
        }

        repo.createSystemApiStatus.value = false
        repo.apiError.value = context.getString(R.string.unknown_error)
    }

    override fun onSuccess(`object`: Any?, headers: Headers) {
        val sysInfo = `object` as EnSystem?
        repo.isLoading.value = false

        sysInfo?.also {
            it.locallyStored = true

            it.createdOffline = false

            android.os.AsyncTask.execute {
                // The row is looked up by the id in the sent request JSON, not in the returned
                // system, so the locally created row is removed before the server copy is written.
                // sysObject must be non-null and its id must parse as a Long, or this throws.
                val sysInfo = dbHelper?.systemDao()?.fetchSystemById(
                    sysObject!!.optString(Constants.System.SYSTEM_ID).toLong()
                )

                sysInfo?.let {
                    dbHelper?.systemDao()?.deleteSystem(it)
                }

                dbHelper?.systemDao()?.updateSystem(listOf(it))
            }

            Constants.enSystem = it
        }
        // Set to true even when the response body is null.
        repo.createSystemApiStatus.value = true
    }
}
