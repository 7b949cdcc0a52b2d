/*
 * Handles the reply to LiveStatusRepo.restoreBatteryConfig, which writes the pre-test battery mode
 * back to the gateway. On success it picks a toast message from the mode in the reply and converts
 * the cached tariff's mode name back to the gateway's form. It then clears the saved config in
 * SiteDataManager and passes the cached system, marked updatedOffline, to
 * DatabaseUtil.UpdateRares. On failure it only records an error shown as a toast.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.OldTariffRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber

class RestoreBatteryConfigCallback(private val liveStatusRepo: LiveStatusRepo,
                                   private val context: Context) : ApiCallback<Any>() {

    override fun onSuccess(body: Any?, headers: Headers) {
        val tariffResponse = body as OldTariffRequest?
        Timber.i("Tariff details restored as user exit Functional Validation - Success")
        // The self-consumption text is used for any mode not listed below and for a reply without
        // a mode.
        var actionMsg = context.getString(R.string.battery_config_restored_self_comsumption)
        tariffResponse?.tariff?.storageSettings?.mode?.let {
            // Both name forms are matched: economy and cost_savings give the savings text, while
            // backup and backup_only give the full backup text.
            when(it) {
                "economy" -> {
                    actionMsg = context.getString(R.string.battery_config_restored_savings_mode)
                }
                "backup" -> {
                    actionMsg = context.getString(R.string.battery_config_restored_full_backup)
                }
                "backup_only" -> {
                    actionMsg = context.getString(R.string.battery_config_restored_full_backup)
                }
                "cost_savings" -> {
                    actionMsg = context.getString(R.string.battery_config_restored_savings_mode)
                }
                else -> {
                    //let empty
                }
            }
        }
        // Reverses EnvoyTariffStatusCallback's renaming on the cached tariff: backup becomes
        // backup_only and economy becomes cost_savings, and other names stay.
        if(liveStatusRepo.systemData.value?.tariff?.storageSettings?.mode == "backup")
        {
            liveStatusRepo.systemData.value?.tariff?.storageSettings?.mode = "backup_only"
        }
        else if(liveStatusRepo.systemData.value?.tariff?.storageSettings?.mode == "economy")
        {
            liveStatusRepo.systemData.value?.tariff?.storageSettings?.mode = "cost_savings"
        }
        // A failure to show the toast is only printed, so the clearing and saving below still run.
        if (context != null && !TextUtils.isEmpty(actionMsg)) {
            try {
                Toast.makeText(context, actionMsg, Toast.LENGTH_LONG).show()
            } catch (t: Throwable) {
              t.printStackTrace()
            }
        }
        // Cleared only on success, so a later restore falls back to self-consumption with reserve
        // 30. After an error the saved config stays for another attempt.
        SiteDataManager.getInstance().previousBatteryConfig = null
        liveStatusRepo.systemData.value?.let {
            it.updatedOffline = true
            DatabaseUtil.UpdateRares(
                DatabaseHelper.getInstance(context),
                listOf(it),
                10,
                null
            ).execute()
        }

    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Tariff details restored as user exit Functional Validation - Error : $errorCode")
        liveStatusRepo.setError(
            context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy),
            Exception(errorBody.toString()),
            ErrorShow.TOAST, type = ErrorType.ENVOY
        )
    }
}
