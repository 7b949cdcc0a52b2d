/*
 * Handles the reply to a request that sends main panel avoidance settings. On failure it stores
 * "mpu" in apiError and reports false. On success it logs an analytics event with the returned
 * compatibility flag and then passes the parsed settings to the listener.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager

import okhttp3.Headers

import timber.log.Timber

class MainPanelCompatibleCallback(
    private val repo: PcsDetailRepo,
    private val context: Context,
    private val avoidanceData: MainPanelAvoidanceData,
    private val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Send Pcs setting  data - $error")
        repo.setLoading()
        repo.apiError.value = "mpu"
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val pcsSettingData = data as PcsSettingData?
        repo.setLoading()
        // This is false when the reply, its mainPanelCompatibility or its enabled flag is null, so
        // the event is still logged in those cases.
        val isEnabled = pcsSettingData?.mainPanelCompatibility?.enabled ?: false
        val dalvazaEventLogger = DalvazaEventManager.getInstance(context)
        dalvazaEventLogger?.logEvent(
            "pcs_export_limit_enabled", DalvazaEventParam(
                isPcsExportLimitEnabled = isEnabled
            )
        )
        callCompleteListener?.onComplete(true, pcsSettingData)
    }

}
