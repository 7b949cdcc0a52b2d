/*
 * Attaches each microinverter's AGF status to the matching device already held in the report's
 * microinverter list, matched by serial number. The inventory callback must run first: if the list
 * is empty, nothing is attached, but success is still reported.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InverterAgfStatusResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

class FetchInvertersCallback(
    private val repo: EnvoySummaryRepo,
    private val callCompleteListener: CallCompleteListener<Any?>,
    private val context: Context
) : ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        callCompleteListener.onComplete(false, null)

        repo.setError(
            (context.getString(R.string.unknown)),
            Exception(error.toString()), ErrorShow.NONE, ErrorType.ENVOY
        )
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val response = body as ArrayList<InverterAgfStatusResponse>?

        if (response != null) {
            for (inverterAgfStatusResponse in response) {
                // Entries for other device types are skipped, as is everything when the report or
                // its list is null.
                if (inverterAgfStatusResponse.deviceType == DeviceType.MICROINVERTER
                    && repo.envoyReport?.microinverters != null
                ) {
                    for (
                    microinverter
                    in repo.envoyReport!!.microinverters!!
                ) {
                        // TextUtils.equals treats two null serials as equal, so a status with no
                        // serial attaches to the first microinverter that also has none.
                        if (TextUtils.equals(
                                inverterAgfStatusResponse.serialNumber,
                                microinverter.serialNumber
                            )
                        ) {
                            microinverter.agf = inverterAgfStatusResponse
                            // Only the first matching microinverter is updated; for example, two
                            // devices with serial A leave the second device's agf unchanged.
                            break
                        }
                    }
                }
            }
            callCompleteListener.onComplete(true, null)
        } else {
            callCompleteListener.onComplete(false, null)
        }
    }
}
