/*
 * Builds the battery storage request from a system's tariff and sends it to the server, keeping
 * the local database and the LiveData observers in step. getBatterySettings turns the stored
 * storage settings into a BatteryConfig. updateBatteryConfig sends that config when the device is
 * online, or saves it as pending when it is not. Both callbacks and the offline branch write the
 * system through DatabaseUtil.UpdateRares, clear isLoading and raise isBatteryConfigChanged, so
 * observers see a finished update whether or not the call worked.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.BatteryConfigRequest
import com.dalvaza.installer.model.data.BatteryConfigRequest.BatteryConfig
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class RatesRepo : SelroBexBaseRepo(), DatabaseUtil.OnBackgroundTaskComplete {

    /**
     * Set to true after failed and offline saves as well as successful ones, so it signals a
     * finished attempt rather than an upload.
     */
    val isBatteryConfigChanged = MutableLiveData<Boolean>()
    /**
     * Set by SendBatteryStorageToEnvoyCallback to true when the envoy accepted the tariff and to
     * false when it did not.
     */
    val isBatteryConfigUpdatedToEnvoy = MutableLiveData<Boolean>()

    fun getBatterySettings(
        system: EnSystem
    ): BatteryConfig {
        // reserved_soc passes through a string and a float, so a value of 45.7 becomes 45, and a
        // null or unparsable value falls back to 30.
        val reserveSoc =
            system.tariff?.storageSettings?.reserved_soc?.toString()?.toFloatOrNull()?.toInt() ?: 30
        // Backup-only mode forces a full reserve of 100, whatever reserved_soc says.
        val rSoc = if (system.tariff?.storageSettings?.mode == "backup_only") 100 else reserveSoc
        // Legacy mode names of the previous config are mapped to the current ones
        val rsgBatteryConfig = BatteryConfig(
            SiteDataManager.getInstance().previousBatteryConfig?.reserved_soc?.toInt(),
            when(SiteDataManager.getInstance().previousBatteryConfig?.mode){
                "backup_only" -> "backup_only"
                "backup" -> "backup_only"
                "cost_savings" -> "cost_savings"
                "economy" -> "cost_savings"
                else -> "self-consumption"
            }
        )
        // Only the two current mode names pass through; anything else, including null or a legacy
        // name such as economy or backup, is sent as self-consumption.
        val mode =  when(system.tariff?.storageSettings?.mode){
            "cost_savings" -> "cost_savings"
            "backup_only" -> "backup_only"
            else -> "self-consumption"
        }
        return BatteryConfig(rSoc, mode,rsgBatteryConfig,system.tariff?.storageSettings?.very_low_soc?.toInt())
    }

    /**
     * The loader is shown only when enableLoader is true, but each outcome below sets isLoading
     * back to false.
     */
    fun updateBatteryConfig(context: Context, system: EnSystem, forceSync: Boolean, enableLoader: Boolean = false) {
        val batterySettings = getBatterySettings(system)
        if (NetworkUtility.isDeviceOnLine(context)) {
            if (enableLoader)isLoading.value = true
            OAuth2ApiClientHelper.getInstance(context)?.uopdateBatteryConfig(
                system.systemId,
                BatteryConfigRequest(batterySettings)
            )?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(code: Int, o: Any?, headers: Headers?) {
                    // Marking updatedOffline keeps the failed change stored locally as pending
                    // instead of dropping it.
                    system.updatedOffline = true
                    isBatteryConfigChanged.value = true
                    DatabaseUtil.UpdateRares(
                        DatabaseHelper.getInstance(context),
                        listOf(system),
                        10, this@RatesRepo
                    ).execute()
                    isLoading.value = false
                    Timber.i("Updating Battery config with server failed: $o")
                }

                override fun onSuccess(o: ResponseBody?, headers: Headers) {
                    // updatedOffline is not changed here, so a system already flagged as pending
                    // stays flagged after a successful send.
                    DatabaseUtil.UpdateRares(
                        DatabaseHelper.getInstance(context),
                        listOf(system),
                        10, this@RatesRepo
                    ).execute()
                    isLoading.value = false
                    isBatteryConfigChanged.value = true
                    Timber.i("Updating Battery config with server completed: $o")
                }
            })
        } else {
            system.updatedOffline = true
            DatabaseUtil.UpdateRares(
                DatabaseHelper.getInstance(context),
                listOf(system),
                10, this
            ).execute()
            isLoading.value = false
            isBatteryConfigChanged.value = true
            // networkError carries the saved-offline message, so the UI reports the change as kept
            // locally.
            networkError.value = context.getString(R.string.battery_config_saved)
        }
    }

    override fun onTaskComplete(id: Int, `object`: Any?, isRecent: Boolean) {

    }

    interface OnResultListener{
        fun onError(error: Any?)
        fun onSuccess()
    }
}
