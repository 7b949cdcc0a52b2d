/*
 * Handles the reply to sending full-backup tariff details to the envoy. It reports the outcome to
 * the optional listener and stores it in the repo's fullBackupForEssUpgraded flag. On success it
 * also renames the storage mode and saves the system to the database.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil

import okhttp3.Headers

import timber.log.Timber

class UpdateFullBackupCallback(
    private val repo: SelroBexBaseRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
    override fun onSuccess(responseBody: Any?, headers: Headers) {
        val tariffRequest = responseBody as TariffRequest?
        Timber.i(
            "Tariff details [Full backup] sent to envoy after Functional Validation"
        )

        // The listener gets only the success flag, never the response body.
        callCompleteListener?.onComplete(true, null)
        repo.fullBackupForEssUpgraded.value = true

        // Renames old mode values, for example economy becomes cost_savings; any other mode, or a
        // missing tariff, is left as it is.
        when (repo.systemData.value?.tariff?.storageSettings?.mode) {
            "economy" -> repo.systemData.value?.tariff?.storageSettings?.mode = "cost_savings"
            "backup" -> repo.systemData.value?.tariff?.storageSettings?.mode = "backup_only"
        }

        // Marks the system as changed offline before the background write, so the saved row
        // carries the flag; nothing is saved when systemData is null.
        repo.systemData.value?.let { system ->
            system.updatedOffline = true
            DatabaseUtil.UpdateRares(DatabaseHelper.getInstance(context), listOf(system)).execute()
        }
    }

    override fun onError(responseCode: Int, responseBody: Any?, headers: Headers?) {
        Timber.i(
            "Tariff details [Full backup] to envoy after Functional Validation - Error : $responseCode"
        )
        // Shows the error as a toast of envoy type, with the response body text wrapped in the
        // exception.
        repo.setError(context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy), Exception((responseBody?.toString())), ErrorShow.TOAST, ErrorType.ENVOY)
        callCompleteListener?.onComplete(false, null)

        repo.fullBackupForEssUpgraded.value = false
    }
}
