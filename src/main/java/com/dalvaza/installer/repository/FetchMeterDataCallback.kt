/*
 * Runs after meters are fetched. It stores the repo's meter list in SiteDataManager, looks up any
 * saved PCS settings for the loaded site, and starts an asynchronous PCS detail request whose
 * reply goes to CheckPcsDataCallback along with those saved settings. The status listener is told
 * the fetch result right after the request is queued, so it does not wait for the PCS reply.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import retrofit2.Call

class FetchMeterDataCallback(
    private val repo: SelroBexBaseRepo,
    private val context: Context,
    private val statusListener: SelroBexBaseRepo.StatusListener?
) : NetworkUtility.NetworkCallBack {

    override fun onComplete(success: Boolean) {
        SiteDataManager.getInstance().meter = repo.meters.value

        val databaseHelper = DatabaseHelper.getInstance(context)
        // Stored PCS settings are only looked up when a site is loaded
        val systemId = SiteDataManager.getInstance().site?.let { "${it.systemId}" }
        val pcsSettingData: PcsSettingData? =
            systemId?.let { databaseHelper?.pcsSettingDao()?.getPcsDetail(it) }
        val pscEnvoyApiClient = context?.let {
            EnvoyApiClientHelper.getClient(context = it)
        }
        val pcsEnvoyCall: Call<PCSEnvoy>? = pscEnvoyApiClient?.getPcsDetail()
        // The PCS request is queued even when the meter fetch failed. A null client or call skips
        // it without error.
        pcsEnvoyCall?.enqueue(
            CheckPcsDataCallback(
                repo,
                pcsSettingData,
                context = context
            )
        )
        statusListener?.onComplete(success)
    }
}
