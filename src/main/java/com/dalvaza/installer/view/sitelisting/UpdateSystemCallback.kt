/*
 * Handles the server's reply to a system update and feeds the outcome into the shared SystemsRepo
 * state. On failure it clears the loading flag and publishes either a conflicting owner or host
 * record or an error, and it may fall back to saving the system locally. On success it writes the
 * chosen system to the database off the main thread. It then passes systemUpdateCompleted to
 * updateSystemCompletedTask on the main thread.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import org.json.JSONObject

class UpdateSystemCallback(
    private val repo: SystemsRepo,
    private val context: Context,
    private val sysObject: JSONObject,
    private val enSystem: EnSystem?,
    private val systemUpdateCompleted: () -> Unit,
    private val shouldUpdateDbFromResponse: Boolean,
    private val dbHelper: DatabaseHelper,
) : ApiCallback<EnSystem>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        repo.isLoading.value = false
        // A 422 whose body holds existing_owner or existing_host is read as an Owner and published
        // on existingOwnerOrHostData. The owner key is tested first, so when both keys are present
        // only the owner is published.
        if (code == 422) {
            when {
                response is JSONObject && response.has("existing_owner") -> repo.existingOwnerOrHostData.value =
                    ServerHelper.gson.fromJson(
                        response.optJSONObject("existing_owner")?.toString(),
                        Owner::class.java
                    )

                response is JSONObject && response.has("existing_host") -> repo.existingOwnerOrHostData.value =
                    ServerHelper.gson.fromJson(
                        response.optJSONObject("existing_host")?.toString(),
                        Owner::class.java
                    )

                else -> repo.checkErrorsFromResponse(response)
            }
        } else {
            // The local save runs only when checkErrorsFromResponse returns false, but apiError
            // gets the generic message in every non-422 case either way.
            if (!repo.checkErrorsFromResponse(response))
                repo.createOrUpdateSystemLocally(
                    context, sysObject, false, enSysObj = enSystem
                )
            repo.apiError.value = context.getString(R.string.unknown_error)
        }
        // Runs after both branches, so the caller is told the update finished on every error.
        systemUpdateCompleted.invoke()
    }

    override fun onSuccess(response: EnSystem?, headers: Headers) {
        // Store either the server's copy or the local copy, then notify on the main thread
        val successCallBackScope = CoroutineScope(Dispatchers.IO)
        successCallBackScope.launch {
            // When shouldUpdateDbFromResponse is false, the locally held enSystem is written
            // instead of the response. A null choice skips the database write.
            val enSys = if (shouldUpdateDbFromResponse) response else enSystem
            enSys?.let {
                it.locallyStored = true
                it.updatedOffline = false
                dbHelper.systemDao()?.updateThisSystem(listOf(it))
            }
            // Receives the server response even when the local copy was the one written, and runs
            // whether or not the write happened.
            Constants.setEnSystem(response)
            withContext(Dispatchers.Main) {
                updateSystemCompletedTask(repo, systemUpdateCompleted)
            }
        }
    }
}
