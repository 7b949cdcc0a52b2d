/*
 * Relays the result of a Zigbee status request to an optional listener. Success passes the
 * ZigbeeStatus on, while failure records an envoy error on the repo without showing it and reports
 * false with no data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

class FetchZigbeeInfoCallback(private val repo: SelroBexBaseRepo, private val statusListener: CallCompleteListener<Any?>?) : ApiCallback<ZigbeeStatus>() {

    override fun onSuccess(data: ZigbeeStatus?, responseHeaders: Headers) {
        statusListener?.onComplete(true, data)

    }

    override fun onError(
        statusCode: Int,
        responseObject: Any?,
        responseHeaders: Headers?
    ) {
        // The error body's text becomes the exception message; a null body gives an exception with
        // a null message.
        repo.setError("Failed to fetch Zigbee Info", Exception(responseObject?.toString()), show = ErrorShow.NONE, type = ErrorType.ENVOY)
        statusListener?.onComplete(false, null)
    }
}
