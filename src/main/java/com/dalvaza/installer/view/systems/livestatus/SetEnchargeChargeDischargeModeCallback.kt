/*
 * Handles the reply to an Encharge charge/discharge mode request. On failure it reissues the
 * request through repo.setEnchargeChargeDischargeMode with the count raised by one, until
 * repo.maxRetryCount is reached. The final outcome goes to repo.enchargeChargeDischargeStatus, and
 * a final failure also records an error.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class SetEnchargeChargeDischargeModeCallback(
    private val retryCount: Int,
    private val repo: LiveStatusRepo,
    private val context: Context,
    private val enchargeChargingDischargingObject: EnchargeChargingDischargingObject
) : ApiCallback<ResponseBody>() {

    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        Timber.i("Encharge charge/discharge [Envoy] set successfully $enchargeChargingDischargingObject")
        repo.enchargeChargeDischargeStatus.value = true
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        // If the first request carries retryCount 0 and maxRetryCount is 3, failures at counts 0,
        // 1 and 2 retry and the failure at 3 is final, so there are four attempts in all.
        if (retryCount < repo.maxRetryCount) {
            repo.setEnchargeChargeDischargeMode(
                context,
                enchargeChargingDischargingObject,
                retryCount + 1
            )
            // Returning here leaves the status unset during a retry, so observers see only the
            // final result.
            return
        }
        Timber.i("Encharge charge/discharge [Envoy] set failed : $enchargeChargingDischargingObject retryCount : $retryCount")
        val errorMessage = context.getString(R.string.unable_set_the_encharge_charge_discharge_state)
        repo.setError(
            errorMessage,
            Exception("Encharge charge/discharge Api Failed $response"),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        repo.enchargeChargeDischargeStatus.value = false
    }
}
