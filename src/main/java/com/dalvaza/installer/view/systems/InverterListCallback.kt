/*
 * Handles the result of one page of the inverter list request. On success it merges the page into
 * the cached site's active or retired inverter list, chosen by state, and then notifies the
 * listener. On error it asks the repo to fetch the same page again until the retry limit is
 * reached, and then reports the failure. The site is shared through the SiteDataManager singleton,
 * so merges take a class-level lock.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.InverterType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber

/**
 * Keeps every argument of the request so onError can repeat it unchanged except for a higher
 * retryCount.
 */
class InverterListCallback(
    private val retryCount : Int,
    private val repo :SiteDataRepo,
    private val context :Context,
    private val systemId : Long?,
    private val pageNum: Int,
    private val pageSize: Int,
    private val state : String,
    private val listener: CallCompleteListener<List<Inverter>>?,
) : ApiCallback<List<Inverter>>() {

    override fun onSuccess(response: List<Inverter>?, headers: Headers) {
        Timber.i("Inverters Data API fetched [Enlighten] successfully")
        response?.let {
            // Locking on the SiteDataManager class serializes merges when several pages finish at
            // once, so one page's write cannot overwrite another's.
            synchronized(SiteDataManager::class.java) {
                val site = SiteDataManager.getInstance().site
                if(site != null) {
                    // Merge the fetched page into the stored list through a set, dropping duplicates
                    if (InverterType.ACTIVE.text ==state) {
                        if(site.inverters == null){
                            site.inverters = arrayListOf()
                        }
                        val inverterSet = site.inverters?.toHashSet()
                        inverterSet?.addAll(response)
                        // The hash set keeps no order, so the stored list can come out in a
                        // different order from the pages.
                        site.inverters  = inverterSet?.toList()
                    } else if (InverterType.RETIRED.text == state) {
                        if(site.retiredInverters == null){
                            site.retiredInverters = arrayListOf()
                        }
                        val inverterSet = site.retiredInverters?.toHashSet()
                        inverterSet?.addAll(response)
                        site.retiredInverters = inverterSet?.toList()
                    }
                }
            }

        }
        // Runs even when response is null or state matches neither type, and still reports success
        // with whatever came back.
        listener?.onComplete(true,response)
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        // Example: with maxRetryCount 3 and a first call made with retryCount 0, the calls with 0,
        // 1 and 2 each retry and the one with 3 gives up, so four requests are made in all.
        if(retryCount < (repo.maxRetryCount)){
            repo.getInverterList(context,systemId,pageNum,pageSize,state,listener,retryCount+1)
        }else{
            Utility.showToast(context, context.getString(R.string.error_in_loading_inverters));
            repo.setError(context.getString(R.string.unable_get_the_inverters_list), Exception("Inverters For ITK Api Failed $response"), ErrorShow.NONE, ErrorType.ENLIGHTEN)
            listener?.onComplete(false,null)
        }
    }
}
