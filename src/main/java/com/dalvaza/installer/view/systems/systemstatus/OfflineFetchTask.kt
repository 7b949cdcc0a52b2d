/*
 * Applies a system fetched in offline mode to shared state. On null it reports a dialog error and
 * still ends loading. Otherwise it stores the system in the SiteDataManager singleton, pushes it
 * through the repo, marks the status fetch complete, optionally fetches envoy data, and broadcasts
 * the system as a string to local receivers.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager

class OfflineFetchTask(
    private val data: EnSystem?,
    private val repo: SystemStatusRepo,
    private val context: Context,
    private val fetchEnvoyInfo: Boolean
) {
    fun run() {
        // Even on failure, loading is ended and the completion flag is posted, so observers of the
        // status screen are not left waiting.
        if (data == null) {
            repo.setError(context.getString(R.string.unable_get_the_system_deatils),
                Exception(context.getString(R.string.unable_get_the_system_deatils)),
                ErrorShow.DIALOG,
                ErrorType.ENLIGHTEN)
            repo.setLoading()
            repo.isStatusScreenFetchComplete().postValue(true)
            return
        }

        // Skipped only for an empty envoy list; a null list still goes through.
        if (data.envoys?.isEmpty() != true) repo.modifySystemStatusListIfEnvoyR(data)
        SiteDataManager.getInstance().site = data
        repo.updateSystemData(data)
        repo.updateSystemStatusAsync()
        repo.setLoading()
        repo.isStatusScreenFetchComplete().postValue(true)
        if (fetchEnvoyInfo) repo.fetchEnvoyData(context)

        val intent = Intent("FETCH_SYSTEM_STATUS_FINISHED")
        intent.putExtra("EN_SYSTEM", data.toString())
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        if (AbGatingManager.isAbGatedFor(context, "ITK_Show_Encharge_Array")) {
            val intent = Intent("REFRESH_ENCHARGE_ARRAY")
            intent.putExtra("EN_SYSTEM", data.toString())
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
