/*
 * Handles the server's reply to a system update request, and both paths call repo.setLoading
 * first. An error puts a message into repo.errorText. A success refreshes the repo with the
 * locally sent sysObject. It then marks the server's returned copy as stored and not updated
 * offline, and saves it on a background thread through SystemStatusRepoUpdateSystemStoreRunnable.
 * A null response is refreshed locally but is not saved.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.AsyncTask
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import org.json.JSONObject

class SystemStatusRepoUpdateSystemCallback constructor(
    val dbHelper: DatabaseHelper?,
    val repo: SystemStatusRepo,
    val context: Context,
    val sysObject: EnSystem
) : ApiCallback<Any>() {
    override fun onError(code: Int, errorObject: Any?, headers: Headers?) {
        repo.setLoading()
        // Only a JSON body with a non-empty errorMessages array sets a message, and it uses the
        // first entry; other JSON bodies leave errorText unchanged.
        if (errorObject is JSONObject) {
            if (errorObject.has("errorMessages")) {
                val errorArray = errorObject.optJSONArray("errorMessages")
                if (errorArray.length() > 0) {
                    repo.errorText.value = errorArray[0].toString()
                }
            }


        } else {
            repo.errorText.value = context.getString(R.string.unknown_error)
        }
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val system = data as EnSystem?
        repo.setLoading()
        repo.refreshSystemLocally(sysObject)
        system?.run {
            locallyStored = true
            updatedOffline = false
            AsyncTask.execute(
                SystemStatusRepoUpdateSystemStoreRunnable(
                    system,
                    this@SystemStatusRepoUpdateSystemCallback
                )
            )
        }
    }
}
