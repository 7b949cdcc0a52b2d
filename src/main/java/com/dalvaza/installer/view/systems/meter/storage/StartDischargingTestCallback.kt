/*
 * Handles the result of a request that turns battery discharging on or off. Either result is
 * logged with the JSON of the discharging object built from enabled, and a failure is also
 * recorded as an error in the shared repo.
 */
package com.dalvaza.installer.view.systems.meter.storage

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeDischargingObject
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.extensions.toJson

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class StartDischargingTestCallback(
    private val enabled: Boolean,
    private val repo: ZalriZoConfigRepo,
    private val context: Context
): ApiCallback<ResponseBody>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        "IQ Battery discharge/default [Envoy] set failed : ${
            EnchargeDischargingObject(enabled).toJson()
        }".also {
            Timber.i("#zalriZo: $it")
        }
        // Uses the same message resource as the charge-mode callback; the exception text carries
        // the error response, while code and headers go unused.
        repo.setError(
            context.getString(R.string.unable_set_the_encharge_charge_discharge_state),
            Exception("IQ Battery discharge/default Api Failed $response"),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    /**
     * A success leaves repo untouched.
     */
    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        "IQ Battery discharge/default [Envoy] set successfully ${
            EnchargeDischargingObject(enabled).toJson()
        }".also {
            Timber.i("#zalriZo: $it")
        }
    }
}
