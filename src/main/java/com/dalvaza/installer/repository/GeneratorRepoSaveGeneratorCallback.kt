/*
 * Handles the server reply to a generator save. A success with a non-null body stores the settings
 * locally as synced. An error posts to deviceAddError, using the server's own message only for a
 * 422 whose body parses as JSON.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber

class GeneratorRepoSaveGeneratorCallback(
    private val generatorRepo: GeneratorRepo,
    private val context: Context,
    private val sysId: Long,
    private val currentGenerator: GeneratorSettings
) : ApiCallback<Any>() {
    override fun onSuccess(o: Any?, headers: Headers) {
        val responseBody = o as ResponseBody?
        Timber.i("Saving Generator to Enlighten : Success")
        generatorRepo.loading.value = null
        responseBody?.let {

            // Passing true here leaves the stored row with updatedOffline or createdOffline set to
            // false.
            generatorRepo.saveGeneratorAssignmentLocally(context, true, currentGenerator, sysId)

        }
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Saving Generator to Enlighten : Failed")

        generatorRepo.loading.value = null

        if (code != 422) {
            generatorRepo?.deviceAddError?.value = context.getString(R.string.unable_to_save_generator)
        } else {
            try {
                val jsonObject = JSONObject(error.toString())
                // A 422 body that parses but has no message key leaves deviceAddError unchanged.
                if (jsonObject.has("message")) {
                    generatorRepo?.deviceAddError?.value = jsonObject["message"].toString()}
            } catch (e: Exception) {
                generatorRepo?.deviceAddError?.value = context.getString(R.string.unable_to_save_generator)
            }
        }
    }
}
