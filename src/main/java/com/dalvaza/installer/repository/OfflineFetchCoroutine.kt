/*
 * Applies a fetched system to the app's shared state. Null data becomes an error shown as a
 * dialog. Real data is stored in the site singleton and the repo's observable fields, loading is
 * updated, envoy data is fetched only when asked, and refresh broadcasts go out.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ABGatedFeatures
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.SiteDataManager

class OfflineFetchCoroutine(
    val repo: SystemStatusRepo,
    val data: EnSystem?,
    val context: Context,
    val fetchEnvoyInfo: Boolean
) {
    suspend fun invoke() {
        if (data == null) {
            // The same message string serves both as the shown text and as the exception message.
            repo.setError(
                context.getString(R.string.unable_get_the_system_deatils),
                Exception(context.getString(R.string.unable_get_the_system_deatils)),
                ErrorShow.DIALOG,
                ErrorType.ENLIGHTEN
            )
        } else {
            SiteDataManager.getInstance().site = data
            repo.systemData.value = data
            repo.systemStatus.value = repo.getSystemStatus(context)
            repo.setLoading()
            if (fetchEnvoyInfo) {
                repo.fetchEnvoyData(context)
            }

            val intent = Intent("REFRESH_MI_ARRAY")
            // Both broadcasts carry the system's toString text under the same EN_SYSTEM key.
            intent.putExtra("EN_SYSTEM", data.toString()
            )

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            val preferencesManager =
                PreferencesManager.getInstance(context)
            val abGatedFeatures =
                preferencesManager?.abGatedFeatures
            // The Encharge refresh is sent only when the gated flag is exactly true; a missing
            // preferences manager, missing features or missing output all skip it.
            if (abGatedFeatures?.output?.allowEnchargeArray == true) {
                val intent = Intent("REFRESH_ENCHARGE_ARRAY")
                intent.putExtra(
                    "EN_SYSTEM", data.toString()
                )
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent)
            }
        }
    }
}
