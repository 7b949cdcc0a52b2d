/*
 * Turns the gateway's meter list into the functional test's meter precondition. It is the callback
 * that LiveStatusRepo.fetchMetersStatus enqueues after setting meterStatusData to IN_PROGRESS. The
 * reply is scanned for production and consumption meters, and meterStatusData becomes COMPLETE
 * only when both are enabled, otherwise ERROR. An error reply records an error that is not shown
 * on screen and publishes ERROR with the error text.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.PreConditionResponse
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.PreConditionType
import okhttp3.Headers
import timber.log.Timber

class FetchMetersStatusCallback(private val liveStatusRepo: LiveStatusRepo,
                                private val callCompleteListener: CallCompleteListener<Any?>?,
                                private val context: Context) : ApiCallback<Any>() {

    override fun onSuccess(body: Any?, headers: Headers) {
        val responseBody = body as ArrayList<MeterResponse?>?
        var isProductionEnabled = false
        var isConsumptionEnabled = false
        // Starts from failure so that only the both-enabled case below can raise the result to
        // COMPLETE.
        var status = PreConditionState.ERROR
        var text = context.getString(R.string.FT_meter_status_not_enabled)
        if (responseBody != null) {
            // Non-PRODUCTION entries count as consumption, and the last meter of each kind decides
            // its flag.
            for (meterResponse in responseBody)
            {
                // Logs the whole list once for each entry in it.
                Timber.i("Meter Status fetched :$responseBody")
                if(meterResponse?.meterMeasurementType == MeterMeasurementType.PRODUCTION) {
                    isProductionEnabled = meterResponse.isEnabledAndConfigured
                    Timber.i("Meter Status production :" + meterResponse.isEnabledAndConfigured)
                } else {
                    isConsumptionEnabled = meterResponse?.isEnabledAndConfigured!!
                    Timber.i("Meter Status consumption :" + meterResponse.isEnabledAndConfigured)
                }
            }
            if (isProductionEnabled && isConsumptionEnabled) {
                status = PreConditionState.COMPLETE
                text = context.getString(R.string.FT_meter_status_both_enabled)
            }
            liveStatusRepo.meterStatusData.value = PreConditionResponse(PreConditionType.METER_STATUS,
                status,
                text, false)
            callCompleteListener?.onComplete(true, null)
        } else {
            // With a null list meterStatusData is not touched and keeps the IN_PROGRESS state that
            // fetchMetersStatus set.
            callCompleteListener?.onComplete(false, null)
        }
    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Meter Status error :$errorBody")
        // The listener is told before meterStatusData changes to ERROR below.
        callCompleteListener?.onComplete(false, null)
        liveStatusRepo.setError(context.getString(R.string.FT_meter_status_error),
            Exception(errorBody.toString()), ErrorShow.NONE, type = ErrorType.ENVOY)
        liveStatusRepo.meterStatusData.value = PreConditionResponse(PreConditionType.METER_STATUS,
            PreConditionState.ERROR,
            context.getString(R.string.FT_meter_status_error), false)
    }
}
