/*
 * Marks a system's battery or profile configuration as set on the server. It then copies the
 * storage mode returned by that update into the cached site and the local database. All the work
 * runs in a new IO coroutine, so the call returns at once and callers get no result.
 */
package com.dalvaza.installer.view.systems.bribetro.model

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

class BribeTroRepo : SelroBexBaseRepo() {
    fun updateBatteryConfigurationState(screenType: String, context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // Any screenType other than the BATTERY name, including unknown ones, sends the
            // profile flag.
            val payload = if (screenType == ScreenTypes.BATTERY.name) {
                JSONObject().put("is_battery_set", true)
            } else
                JSONObject().put("is_profile_set", true)

            // With no cached site, nothing is sent.
            val site = SiteDataManager.getInstance().site ?: return@launch
            val systemId = site.systemId
            Timber.i("Sending Payload")
            val apiResult = OAuth2ApiClientKtxHelper.getInstance(context)
                .updateSystem(systemId, payload)
            Timber.i("Battery Profile Status: ${apiResult.isSuccess}")
            if (apiResult is ApiResult.Success) {
                val result = apiResult.data
                // The site is read again after the network call and updated in place before it is
                // written through systemDao; a failed result shows only in the log above.
                SiteDataManager.getInstance().site?.let {
                    val enSystem = result.response
                    val storageMode = enSystem?.storageMode
                    if (storageMode != null) {
                        it.storageMode = storageMode
                        DatabaseHelper.getInstance(context).systemDao().updateSystem(listOf(it))
                    }
                }
            }
        }
    }
}
