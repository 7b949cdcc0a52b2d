package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.Constants
import okhttp3.Headers
import org.json.JSONObject

/**
 * Handles the server reply to an update request.
 */
class SystemsRepoUpdateSystemCallback(
    private val dbHelper: DatabaseHelper?,
    private val repo: SystemsRepo,
    private val context: Context,
    systemId: Long,
    private val sysObject: JSONObject?
) : ApiCallback<Any>() {

    override fun onError(code: Int, `object`: Any?, headers: Headers?) {
        // A non-JSON error body makes the edit get saved locally as an offline update, and the
        // generic error is still posted. A JSON body without messages clears the loading state
        // and posts the generic error.
        if (`object`is JSONObject) {
            if (`object`.has("errorMessages")) {
                val errorMessages = `object`.optJSONArray("errorMessages")
                if (errorMessages.length() > 0) {
                    repo.isLoading.value = false
                    repo.apiError.value = errorMessages.get(0).toString()
                    return
                }
            }
            repo.isLoading.value = false
        } else {
            // isLoading is cleared later, by onTaskComplete after the local save.
            repo.createOrUpdateSystemLocally(
                sysObject!!,
                dbHelper,
                false,
                false
            )
        }

        repo.apiError.value = context.getString(R.string.unknown_error)
    }

    override fun onSuccess(`object`: Any?, headers: Headers) {
        val sysInfo = `object` as EnSystem?
        repo.isLoading.value = false
        sysInfo?.let {
            it.locallyStored = true

            it.updatedOffline = false

            android.os.AsyncTask.execute {
                dbHelper?.systemDao()?.updateSystem(listOf(it))
            }
        }

        // This is assigned even when the reply is null, which clears the current system.
        Constants.enSystem = sysInfo
        repo.createSystemApiStatus.value = true
    }
}
