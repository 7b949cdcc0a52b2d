/*
 * Handles the system-config fetch for ObteRen contacts and falls back to the local database when
 * it fails. On success the listener gets the fetched data, which is saved locally as a non-offline
 * record keyed by sysId. On error the stored details are loaded and put on SiteDataManager. Both
 * paths end with repo.setLoading.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

class ObteRenConfigFetchCallback(private val callCompleteListener: CallCompleteListener<ObteRenConfigDataResponse>?,
                                    private val context: Context,
                                    private val sysId: Long?,
                                    private val repo: PcsDetailRepo
) : ApiCallback<SystemConfig>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false,null)
        val db = DatabaseHelper.getInstance(context)
        // A null sysId becomes the string "null", which is then used as the lookup key.
        val systemId = sysId.toString()
        val listener = callCompleteListener
        // If dryContactdao() returns null, data is null and SiteDataManager's obteRen is set to
        // null.
        val data = db.dryContactdao()?.fetchObteRenDetails(systemId)
        SiteDataManager.getInstance().obteRen = data?.contacts
        listener?.onComplete(false, data)
        repo.setLoading()
    }

    override fun onSuccess(response: SystemConfig?, headers: Headers) {
        callCompleteListener?.onComplete(
            true,
            response?.obteRenConfig?.data
        )
        // Nothing is stored when the config or its data is missing, even though the listener has
        // already been told of success.
        response?.obteRenConfig?.data?.let {
            repo.createOrUpdateObteRenLocallyPcs(
                context, ObteRenConfigDataResponse(
                    sysId.toString(),
                    createdOffline = false,
                    updatedOffline = false,
                    modifiedByHomeOwner = it.modifiedByHomeOwner,
                    contacts = it.contacts
                ), false
            )
        }
        repo.setLoading()
    }
}
