/*
 * Handles the server reply to a request that deletes one system's generator. On success it deletes
 * the row built from the current site's generator settings, runs the repo's local delete for the
 * same id and posts a success message. On failure it clears loading, and only for a 422 does it
 * try to read a message from the error body.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber

class GeneratorRepoDeleteDevicesCallback(
    val generatorRepo: GeneratorRepo,
    private val context: Context,
    private val systemId: Long
) : ApiCallback<Any>() {
    override fun onSuccess(o: Any?, headers: Headers) {
        val responseBody = o as ResponseBody?
        Timber.i("Deleting Generator from Enlighten : Success")
        // Loading is cleared first on both paths, so the progress state ends whatever follows.
        generatorRepo.loading.value = null

        context?.let {
            DatabaseHelper.getInstance(it)?.generatorDao()?.let { genDao ->
                SiteDataManager.getInstance().site?.let { site ->
                    site.generators?.let { it1 ->
                        val newGenerator = Generator.convert(it1)
                        newGenerator.sysId = systemId
                        genDao.deleteGenerator(newGenerator)
                    }
                }
       genDao.let { generatorDao ->
                    Timber.i("Generator deleted ")
                }
            }
        }
        generatorRepo.deleteGeneratorFromLocal(context, systemId)
        generatorRepo.deviceDeleted.value =
            context?.getString(R.string.devices_deleted_success, context.getString(R.string.generator))

    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Deleting Generator from Enlighten : Failed")
        generatorRepo.loading.value = null

        // Any other error code posts nothing beyond clearing loading.
        if (code == 422) {
            try {
                val jsonObject = JSONObject(error.toString())
                if (jsonObject.has("message")) {
                    generatorRepo.deviceDeletedError.value = jsonObject["message"].toString()
                }
            } catch (e: Exception) {

                generatorRepo.deviceDeleted.value = "null"
            }
        }
    }
}
