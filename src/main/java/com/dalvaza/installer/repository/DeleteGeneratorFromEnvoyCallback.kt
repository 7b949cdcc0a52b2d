package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Generator Callback
 *
 * API callback for Generator delete network call
 */
class DeleteGeneratorFromEnvoyCallback(
    val generatorRepo: GeneratorRepo,
    private val context: Context,
    private val gen: GeneratorSettings,
    private val enSystem: EnSystem?
) :
    ApiCallback<ResponseBody>() {

    /**
     * Success is posted before the local row is deleted, so observers may react before the
     * database changes.
     */
    override fun onSuccess(o: ResponseBody?, headers: Headers) {
        val responseBody = o as ResponseBody?
        generatorRepo.loading.value = null
        generatorRepo.deviceDeleted.value =
            context.getString(R.string.devices_deleted_success, context.getString(R.string.generator))
        context?.let {
            DatabaseHelper.getInstance(it)?.generatorDao()?.let { genDao ->
                val newGenerator = Generator.convert(gen)
                // With no enSystem, sysId becomes null and the delete targets a row whose key is
                // null.
                newGenerator.sysId = enSystem?.systemId
                genDao.deleteGenerator(newGenerator)

                Timber.i("Generator deleted ")

            }
        }
    }


    override fun onError(code: Int, error: Any?, headers: Headers?) {
            generatorRepo.loading.value = null
        // The literal "null" string marks failure on deviceDeleted rather than a separate error
        // field.
        generatorRepo.deviceDeleted.value = "null"
    }
}
