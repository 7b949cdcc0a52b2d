/*
 * Checks whether the gateway's meters are fully set up and stores a yes/no answer. It is the
 * callback that LiveStatusRepo.areMetersEnabled enqueues. A successful reply is scanned for the
 * production meter and the other meters, and the combined flag goes into areMetersEnabledData
 * before the listener is told. An error sets the flag to false and records an error that is not
 * shown on screen.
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
import okhttp3.Headers
import timber.log.Timber

class AreMetersEnabledCallback(private val liveStatusRepo: LiveStatusRepo,
                               private val callCompleteListener: CallCompleteListener<Any?>?,
                               private val context: Context) : ApiCallback<Any>() {

    override fun onSuccess(body: Any?, headers: Headers) {
        val responseBody = body as ArrayList<MeterResponse?>?
        var isProductionEnabled = false
        var isConsumptionEnabled = false
        if (responseBody != null) {
            // Any entry whose type is not PRODUCTION counts as consumption, and when several
            // meters share a kind the last one read decides its flag.
            for (meterResponse in responseBody)
            {
                if(meterResponse?.meterMeasurementType == MeterMeasurementType.PRODUCTION) {
                    isProductionEnabled = meterResponse.isEnabledAndConfigured
                    Timber.i("Meter Status production :" + meterResponse.isEnabledAndConfigured)
                } else {
                    isConsumptionEnabled = meterResponse?.isEnabledAndConfigured!!
                    Timber.i("Meter Status consumption :" + meterResponse.isEnabledAndConfigured)
                }
            }
            // True only when both are on: production enabled with consumption disabled gives
            // false.
            liveStatusRepo.areMetersEnabledData.value = isProductionEnabled && isConsumptionEnabled
            callCompleteListener?.onComplete(true, null)
        } else {
            // With a null list areMetersEnabledData is not touched and keeps its earlier value.
            callCompleteListener?.onComplete(false, null)
        }
    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("are Meters Enabled status error :$errorBody")
        // The listener runs before areMetersEnabledData is set to false below, so at that moment
        // it still sees the earlier value.
        callCompleteListener?.onComplete(false, null)
        liveStatusRepo.setError(context.getString(R.string.grid_toggle_require_meters),
            Exception(errorBody.toString()), ErrorShow.NONE, type = ErrorType.ENVOY)
        liveStatusRepo.areMetersEnabledData.value = false
    }
}
