/*
 * Handles the reply to the battery-array request made by SiteDataRepo.fetchArrays. Either way it
 * logs an analytics event with the system id, puts the arrays on the current site in
 * SiteDataManager, and then notifies the listener. On failure it uses the arrays stored in the
 * local database for the same system id instead.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.StorageArraysResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

class ArrayCallback(repo: SiteDataRepo, context: Context, systemId: Long, onCompleteListener: CallCompleteListener<ArrayList<Array>>?): ApiCallback<Any>() {

    private val repo = repo
    private val context = context
    private val systemId = systemId
    private val listener = onCompleteListener

    /**
     * The Bundle carries the system id and the response code as text, so a 500 reply is logged as
     * "500" under get_encharge_array_error.
     */
    override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
        repo.setLoading()
        val bundle = Bundle()
        bundle.putLong("system_id", systemId)
        bundle.putString("code", responseCode.toString())
        AnalyticsUtil.getInstance().logEvent(context, "get_encharge_array_error", bundle)

        // Each step is a safe call, so a missing database, DAO or stored system gives null. In
        // that case the site's arrays are left as they were rather than cleared.
        val arrays = DatabaseHelper.getInstance(context)?.systemDao()?.fetchSystemById(systemId)?.batteryArrays

        if(arrays != null)
            SiteDataManager.getInstance().site?.batteryArrays = arrays

        listener?.onComplete(false, arrays)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val arrays = data as StorageArraysResponse?

        val bundle = Bundle()
        bundle.putLong("system_id", systemId)
        AnalyticsUtil.getInstance().logEvent(context, "get_encharge_array_success", bundle)

        SiteDataManager.getInstance().site?.batteryArrays = arrays?.arrays

        listener?.onComplete(true, arrays?.arrays)
        repo.setLoading()
    }
}
