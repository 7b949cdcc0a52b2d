/*
 * Handles the reply to a fetch of the contact configuration for one system. A successful reply
 * goes to the listener at once and is then saved to the database in the background, and
 * ObteRenLocalUpdateListener publishes it after the save. A failed reply falls back to the copy
 * the database already holds for the same system id. Both paths end with the repo's setLoading.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

class FetchObteRenConfigCallback(
    private val repo: PcsDetailRepo,
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val context: Context,
    private val sysId: Long?
) :
    ApiCallback<Any>() {


    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // The listener first gets false with no data. When a system id is known, it then gets a
        // second false that carries the cached copy.
        callCompleteListener?.onComplete(false, null)
        val databaseHelper = DatabaseHelper.getInstance(context)
        var obteRenDetails: ObteRenConfigDataResponse? = null
        val sysIdString = sysId?.toString()
        if (sysIdString != null) {
            val obteRenDao = databaseHelper?.dryContactdao()
            if (databaseHelper != null && obteRenDao != null) {
                // The cache is looked up by the id as text. If no row is stored, the result stays
                // null, and that also clears the contacts held by SiteDataManager below.
                obteRenDetails = obteRenDao.fetchObteRenDetails(sysIdString)
            }
            SiteDataManager.getInstance().obteRen = obteRenDetails?.contacts
            callCompleteListener?.onComplete(false, obteRenDetails)
        }
        repo.setLoading()
    }


    override fun onSuccess(o: Any?, headers: Headers) {
        val data = o as ObteRenConfigDataResponse?
        callCompleteListener?.onComplete(true, data)
        if (data != null) {
            // The stored copy is keyed by sysId as text, so a null sysId becomes the text "null".
            val contacts = ObteRenConfigDataResponse(
                sysId.toString(), false, false,
                data.contacts
            )
            val databaseHelper = DatabaseHelper.getInstance(context)
            // Observers are notified only after this background save completes, through
            // ObteRenLocalUpdateListener.
            DatabaseUtil.CreateOrUpdateObteRenData(
                databaseHelper, contacts,
                311,
                ObteRenLocalUpdateListener(repo, contacts), false
            ).execute()
        }
        repo.setLoading()
    }

}
