/*
 * Receives the battery configuration reply and keeps a non-null result as SiteDataManager's
 * storageConfig before passing it to the listener as a success; any error reports false with no
 * data.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.BatteryConfigData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

class BatteryConfigCallback(
    systemId: Long?,
    context: Context,
    onCompleteListener: CallCompleteListener<BatteryConfigData>?
) : ApiCallback<Any>() {
    private val listener = onCompleteListener

    override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
        listener?.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val config = data as BatteryConfigData?
        if (config != null)
            SiteDataManager.getInstance().storageConfig = config
        listener?.onComplete(true, config)
    }
}
