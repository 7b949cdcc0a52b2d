/*
 * Handles the reply to a raw-data request for one Encharge serial: success stores the body in
 * SiteDataManager's ensembleRawData map under that serial and notifies the optional listener,
 * while an error reports false with no data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

class EnchargeRawDataCallback(
    private val callCompleteListener: CallCompleteListener<EnsembleRawData>?,
    private val enchargeSN: String
) :
    ApiCallback<Any>() {


    override fun onError(code: Int, body: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {

        // A body of another type throws ClassCastException here; a null body stores nothing but
        // still reports true with null.
        val ensembleRawData = body as EnsembleRawData?
        ensembleRawData?.apply {
            SiteDataManager.getInstance().ensembleRawData[enchargeSN] = this
        }
        callCompleteListener?.onComplete(true, ensembleRawData)
    }

}
