/*
 * Merges AGF status results into the microinverter reports the repo already holds, matching them
 * by serial number, then reports success. The microinverters list has to be filled by the
 * inventory step first. Statuses for other device types, or with no matching serial, are ignored.
 * Only onError also stores an error in the repo.
 */
package com.dalvaza.installer.view.systems.summary

import android.text.TextUtils

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InverterAgfStatusResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class InvertersCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) : ApiCallback<ArrayList<InverterAgfStatusResponse>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchInverters : Error - $code , $response")
        listener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: ArrayList<InverterAgfStatusResponse>?, headers: Headers) {
        if (response == null) {
            listener?.onComplete(false, null)
            return
        }
        for (inverterAgfStatus in response) {
            if (inverterAgfStatus.deviceType == DeviceType.MICROINVERTER) {
                var i = 0
                // The size is read once. With no report or no list it is 0, and the loop is
                // skipped.
                val mSize: Int = repo.getEnvoyReport()?.microinverters?.size ?: 0
                while (i < mSize) {
                    // TextUtils.equals treats two nulls as equal, so a status with a null serial
                    // matches a microinverter with a null serial.
                    if (TextUtils.equals(
                            inverterAgfStatus.serialNumber,
                            repo.getEnvoyReport()?.microinverters?.get(i)?.serialNumber
                        )
                    ) {
                        repo.getEnvoyReport()?.microinverters?.get(i)
                            ?.agf = inverterAgfStatus
                        // Only the first microinverter with that serial receives the status.
                        break
                    }
                    i++
                }
            }
        }

        listener?.onComplete(true, null);
    }
}
