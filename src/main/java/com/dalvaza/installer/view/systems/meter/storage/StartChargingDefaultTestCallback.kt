/*
 * Handles the result of a request that sets a battery charge mode. Either result is logged with
 * the JSON of the object built from mode, and only a failure is reported to the shared repo as an
 * error.
 */
package com.dalvaza.installer.view.systems.meter.storage

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.extensions.toJson

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

/**
 * Both repo and context are used only in onError.
 */
class StartChargingDefaultTestCallback(
    private val mode: Int,
    private val repo: ZalriZoConfigRepo,
    private val context: Context
) : ApiCallback<ResponseBody>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        "IQ Battery charge/default [Envoy] set failed : ${
            EnchargeChargingDischargingObject(mode).toJson()
        }".also {
            Timber.i("#zalriZo: $it")
        }
        // Records the failure with a localized message and an exception that embeds the raw error
        // response; the status code and headers are ignored.
        repo.setError(
            context.getString(R.string.unable_set_the_encharge_charge_discharge_state),
            Exception("IQ Battery charge/default Api Failed $response"),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    /**
     * A success changes no repo state, so nothing beyond this log line follows it.
     */
    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        "IQ Battery charge/default [Envoy] set successfully ${
            EnchargeChargingDischargingObject(mode).toJson()
        }".also {
            Timber.i("#zalriZo: $it")
        }
    }
}
