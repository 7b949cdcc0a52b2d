/*
 * Fetches one serial number's Encharge raw data from the gateway and passes the result to the
 * optional listener. Failures are retried through the repo until its retry limit is reached, and
 * only then reported as an error.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeRawData
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class EnchargeRawDataCallback(
    private val retryCount: Int,
    private val repo: LiveStatusRepo,
    private val context: Context,
    private val serialNumber: String,
    private val callCompleteListener: CallCompleteListener<EnchargeRawData>?
) : ApiCallback<EnchargeRawData>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        // Each retry calls repo.getEnchargeRawData with retryCount + 1. A call started at 0
        // therefore makes up to getMaxRetryCount() retries before failing. The listener hears
        // nothing until the final attempt.
        if (retryCount < repo.getMaxRetryCount()) {
            repo.getEnchargeRawData(context, serialNumber, callCompleteListener, retryCount + 1)
        } else {
            Timber.i("Encharge Raw Data API fetched [Envoy] failed")
            repo.setError(
                context.getString(R.string.unable_get_the_encharge_raw_data),
                Exception("Encharge Raw Data Api Failed $response"),
                ErrorShow.NONE,
                ErrorType.ENVOY
            )
            callCompleteListener?.onComplete(false, null)
        }
    }

    override fun onSuccess(enchargePower: EnchargeRawData?, headers: Headers) {
        Timber.i("Encharge Raw Data API fetched [Envoy] successfully")
        // Success always reports true, even when the parsed body is null.
        callCompleteListener?.onComplete(true, enchargePower)
    }
}
