/*
 * Refreshes one system's data by running four repository fetches strictly one after another. Each
 * fetch is bridged from a listener callback into a suspension point. The callbacks resume with
 * success whatever the flag says, so a reported failure does not stop the later fetches. On the
 * main thread it then clears loading and saves and republishes the shared site held by
 * SiteDataManager. The force flag goes to every fetch and is reset on the repo at the end.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.AsyncTask
import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUpdateTask
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class DeviceStatusListJob(
    private val repo: DeviceAndArrayRepo,
    private val context: Context,
    private val systemData: EnSystem,
    private val isForceRequest: Boolean

) {

    suspend fun execute() {
        // suspendCoroutine waits until the callback resumes it; if the repo never calls the
        // listener, the job stays suspended here.
        suspendCoroutine<Any?> {
            repo.fetchSystemStatus(
                context,
                systemData.systemId,
                isForceRequest,
                SystemStatusCallback<EnSystem>(it)
            )
        } as EnSystem?
        suspendCoroutine<Any?> {
            repo.fetchActivation(
                context,
                systemData.systemId,
                isForceRequest,
                ActivationCallback<ActivationData>(it)
            )
        }
        suspendCoroutine<Any?> {
            repo.fetchDeviceStatus(
                context,
                systemData.systemId,
                isForceRequest,
                DeviceStatusCallback<List<*>>(it)
            )
        }
        suspendCoroutine<Any?> {
            repo.fetchInverterSummery(
                context,
                systemData.systemId,
                isForceRequest,
                InverterSummaryCallback<List<*>>(it)
            )
        }


        // The loading reset and the repo update run on the main dispatcher, while the database
        // write goes to a background executor.
        withContext(Dispatchers.Main) {
            repo.setLoading()
            val site = SiteDataManager.getInstance().site
            if (null != site) {
                val databaseHelper = DatabaseHelper.getInstance(context)
                // AsyncTask.execute runs the task on a serial background executor, so updateData
                // below can run before the database write finishes.
                AsyncTask.execute(DatabaseUpdateTask(databaseHelper, site, context))
                val msgInfo = "Updated system " + site.systemId + " to the database"
                Timber.i(msgInfo)
                repo.updateData(context, site)
            }
        }
        // Runs after the main-thread block returns, so later refreshes are not forced unless the
        // flag is set again.
        repo.isForceRequest = false
    }
}
