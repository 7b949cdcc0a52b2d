/*
 * Calls the envoy meters API. fetchMeters gets a client, queues getMeters, stores the result in
 * meterResponse and then tells the optional listener whether the call succeeded. Observers of
 * meterResponse and the listener are the two ways callers learn the outcome.
 */
package com.dalvaza.installer.integratorgateway

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import okhttp3.Headers
import timber.log.Timber

class IntegratorGatewayValidationRepo(private val context: Context) : SelroBexBaseRepo() {

    val validationStatusList = MutableLiveData<ArrayList<IntegratorGatewayValidationStatus>>()

    val meterResponse = MutableLiveData<ArrayList<MeterResponse>?>()

    fun fetchMeters(statusListener: SelroBexBaseRepo.StatusListener?) {
        // If no client is returned, nothing is queued and the listener is never called.
        val envoyApiClient = EnvoyApiClientHelper.getClient(context)
        envoyApiClient?.getMeters()?.enqueue(object: ApiCallback<ArrayList<MeterResponse>>() {
            override fun onSuccess(response: ArrayList<MeterResponse>?, headers: Headers) {
                Timber.i("Meters API Success $response")
                // The value is set before onComplete, so a listener that reads meterResponse sees
                // the new list.
                meterResponse.value = response
                statusListener?.onComplete(true)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Meters API Failed")
                // On failure the old list is cleared, so observers don't keep showing meters from
                // an earlier call.
                meterResponse.value = null
                statusListener?.onComplete(false)
            }
        })
    }


}
