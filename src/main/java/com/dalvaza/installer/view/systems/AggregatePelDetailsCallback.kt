/*
 * Handles the reply to a request for the Envoy's aggregate PEL settings. A failure is only logged.
 * A success sends the locally held values back through the repo, but only when three checks pass:
 * the site is PCS export compatible, aggregate PEL is enabled, and the repo reports the fetched
 * and local settings as not the same.
 */
package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils

import okhttp3.Headers

import timber.log.Timber

class AggregatePelDetailsCallback(
    private val context: Context,
    private val repo: SelroBexBaseRepo,
    private val pcsData: AggregatePelSettingsData?
) :
    ApiCallback<AggregatePelSettingsData.PelSettings>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("PCS Improvements: Failed to fetch Aggregate PEL Info - $code ${response?.toString()}")
    }

    override fun onSuccess(response: AggregatePelSettingsData.PelSettings?, headers: Headers) {
        Timber.i("PCS Improvements: Envoy Aggregate PEL setting data $response")
        if (SystemUtils.isPCSExportCompatible(
                context,
                SiteDataManager.getInstance().site
            ) && SystemUtils.aggregatePelEnabled(context, SiteDataManager.getInstance().site) && !repo.isAggregatePelDetailsSame(
                response,
                pcsData
            )
        ) {
            // The fetched object is reused to carry the data, so only these five fields take local
            // values and any other field keeps what the Envoy returned. A null response skips this
            // block but still reaches sendAggregatePelDetail.
            response?.let {
                it.PEL = pcsData?.pelSettings?.PEL
                it.softPEL = pcsData?.pelSettings?.softPEL
                it.PELLimit = pcsData?.pelSettings?.PELLimit
                it.apparent = pcsData?.pelSettings?.apparent
                it.exportLimitType = pcsData?.pelSettings?.exportLimitType
            }
            repo.sendAggregatePelDetail(
                context, AggregatePelSettingsData(response)
            )
        }
    }

}
