package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

class PcsDetailSettingCallback(
    private val repo: PcsDetailRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {

    /**
     * A fetch failure is shown on screen as an Envoy error, and then the listener gets false with
     * no data.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Pcs setting  data fetch [Enlighten] error - $error")
        repo.setLoading()
        repo.setError(
            context.getString(R.string.error_live_status_fetch),
            Exception(error.toString()),
            ErrorShow.ONSCREEN, ErrorType.ENVOY
        )
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val pcsSettingData = data as PcsSettingData?
        repo.setLoading()
        val databaseHelper = DatabaseHelper.getInstance(context)
        // The system id is stored as the serial number and used as the database key; with no site
        // or system id, nothing is saved.
        SiteDataManager.getInstance().site?.systemId?.toString()?.also {
            if (pcsSettingData != null) {
                pcsSettingData.serialNumber = it
                databaseHelper?.pcsSettingDao()?.insert(pcsSettingData)
            }
        }
        // The listener is told of success even when the response is null or was not stored.
        callCompleteListener?.onComplete(true, pcsSettingData)
    }
}
