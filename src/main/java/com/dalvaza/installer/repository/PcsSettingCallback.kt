/*
 * Handles the reply to a PCS settings fetch made through SiteDataRepo. A successful reply is
 * stamped with the current site's system id, stored through pcsSettingDao and passed to the
 * listener. A failure is only logged and reported to the listener as false.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

class PcsSettingCallback(
    repo: SiteDataRepo,
    context: Context,
    systemId: Long,
    onCompleteListener: CallCompleteListener<PcsSettingData>?
) : ApiCallback<Any>() {

    private val listener = onCompleteListener
    private val repo = repo
    private val context = context

    /**
     * Unlike onSuccess, this path does not call the repo's setLoading.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        val message = "Pcs setting " +
                " data fetch [Enlighten] error - ${error?.toString()}"
        Timber.i(message)
        listener?.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val settingsData = data as PcsSettingData?
        repo.setLoading()
        val database = DatabaseHelper.getInstance(context)
        val systemId = SiteDataManager.getInstance().site?.systemId?.toString()
        // The row is stored only when both a site id and a reply exist. The listener still gets
        // true with whatever was parsed, even null.
        if (systemId != null) {
            settingsData?.serialNumber = systemId
            if (settingsData != null)
                database?.pcsSettingDao()?.insert(settingsData)
        }
        listener?.onComplete(true, settingsData)
    }
}
