/*
 * Forwards the result of a power production state update to an optional listener and logs a status
 * event that carries the state value as text.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class PowerProductionStateCallback(
    private val callCompleteListener: CallCompleteListener<ResponseBody>?,
    private val context: Context,
    private val state: Int,
) : ApiCallback<ResponseBody>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Unable to fetch the updatePowerProductionState from envoy")
        // On any error the listener gets false and no body, and the error code, payload and
        // headers are not passed on.
        callCompleteListener?.onComplete(false, null)
        ActivationLogUtils.logSimpleStatusEvent(
            context,
            "envoy_power_production_state_update",
            "failed",
            state.toString()
        )
    }

    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        // The listener is notified before the event is logged, and a null body still counts as
        // success.
        callCompleteListener?.onComplete(true, response)
        ActivationLogUtils.logSimpleStatusEvent(
            context,
            "envoy_power_production_state_update", "done", state.toString()
        )
    }

}
