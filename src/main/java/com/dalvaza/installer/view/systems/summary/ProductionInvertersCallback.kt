/*
 * Matches per-inverter production records from the API to the microinverters in the repo's envoy
 * report by serial number and attaches each record to its inverter. The listener is then told of
 * success. A null body or an error is reported as failure, and errors are also logged and stored
 * on the repo as envoy errors.
 */
package com.dalvaza.installer.view.systems.summary

import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

/**
 * fetches production data and saves them to the envoy report object
 */
class ProductionInvertersCallback(
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) :
    ApiCallback<ArrayList<ProductionStatusResponse>>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchProductionInverters : Error - $code , $response")
        callCompleteListener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: ArrayList<ProductionStatusResponse>?, headers: Headers) {
        if (response != null) {
            // The nested loops cost up to records × inverters comparisons. For example, 20 records
            // and 20 inverters need up to 400 checks.
            for (data in response) {
                repo.envoyReport?.microinverters?.let { microinverters ->
                    for (microInverter in microinverters) {
                        // TextUtils.equals treats two nulls as equal, so a record and an inverter
                        // that both lack a serial would match.
                        if (TextUtils.equals(microInverter.serialNumber, data.serialNumber)) {
                            microInverter.production = data
                            // Only the first inverter with that serial gets the record. Records
                            // matching no inverter are ignored.
                            break
                        }
                    }
                }

            }

            callCompleteListener?.onComplete(true, null)
        } else {
            callCompleteListener?.onComplete(false, null)
        }
    }
}
