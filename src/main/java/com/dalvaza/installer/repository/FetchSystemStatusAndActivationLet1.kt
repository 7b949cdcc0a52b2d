/*
 * Fetches a system's status and then its activation, turning each callback into a suspension. A
 * null status result falls back to the repository's offline fetch and nothing else runs. Otherwise
 * these steps run in order: the Sub2 step on the main thread, an analytics success event, the
 * activation fetch, and a main-thread refresh broadcast.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.suspendCoroutine

class FetchSystemStatusAndActivationLet1(
    val repo: SystemStatusRepo,
    val context: Context,
    val systemId: Long,
    val fetchEnvoyInfo: Boolean
) {

    suspend fun invoke() {
        // Suspends until FetchSystemStatusCallback resumes the continuation, and passes the repo's
        // current isForceRequest through unchanged.
        val data: EnSystem? = suspendCoroutine { cont ->
            repo.fetchSystemStatus(
                context,
                systemId,
                repo.isForceRequest,
                FetchSystemStatusCallback(cont)
            )
        }
        if (data == null) {
            repo.offlineFetch(context, systemId, fetchEnvoyInfo)
        } else {
            withContext(Dispatchers.Main) {
                FetchSystemStatusAndActivationLet1Sub2(this@FetchSystemStatusAndActivationLet1).invoke()
            }
            val params = Bundle()
            params.putLong("system_id", systemId)
            AnalyticsUtil.getInstance().logEvent(context, "get_system_success", params)

            // The activation result is not used; this only waits for the callback to resume before
            // the refresh below runs.
            suspendCoroutine { cont ->
                repo.fetchActivation(
                    context, systemId, repo.isForceRequest,
                    FetchActivationCallback(cont)
                )
            }

            withContext(Dispatchers.Main) {

                repo.updateSiteDetails()
                repo.setLoading()
                val intent = Intent("REFRESH_MI_ARRAY")
                // The extra holds the site from SiteDataManager as text, read after both fetches,
                // not the data returned above.
                intent.putExtra(
                    "EN_SYSTEM", SiteDataManager.getInstance().site.toString()
                )
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent)
            }

        }
    }
}
