/*
 * Handles the dry contact configuration reply for a system, writing the contact list into both
 * SiteDataManager's obteRen field and the current site's copy. On error it first records a
 * repository error. It then falls back to the configuration cached in the local database, which is
 * looked up by the system id converted to a string.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

class ObteRenCallback(
    repo: SiteDataRepo,
    context: Context,
    systemId: Long,
    onCompleteListener: CallCompleteListener<ObteRenConfigDataResponse>?
) :
    ApiCallback<Any>() {
    private val repo = repo
    private val systemId = systemId
    private val listener = onCompleteListener
    private val context = context

    override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
        val message = "Dry contact$errorMessage"
        repo.setError(
            context.getString(R.string.unable_get_the_dry_contact_deatils),
            java.lang.Exception(message),
            ErrorShow.NONE,
            ErrorType.ENLIGHTEN
        )

        val config = DatabaseHelper.getInstance(context)
            ?.dryContactdao()
            ?.fetchObteRenDetails(systemId.toString())

        // Both fields are overwritten even when no cached row exists, so they become null in that
        // case.
        SiteDataManager.getInstance().obteRen = config?.contacts
        SiteDataManager.getInstance().site?.obteRen = config?.contacts
        listener?.onComplete(false, config) ?: listener?.onComplete(false, null)
        repo.setLoading()
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val config = data as ObteRenConfigDataResponse?

        if (config != null) {
            SiteDataManager.getInstance().obteRen = config.contacts
            SiteDataManager.getInstance().site?.obteRen = config.contacts
        }

        listener?.onComplete(true, config)
    }
}
