/*
 * Receives phase groupings from an API call and stamps a phase label onto each microinverter
 * already held in the repo's envoy report. It then reports completion to the optional listener.
 * Only the first element of the response list is consulted. On error it reports failure first and
 * then records an unknown envoy error on the repo.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.InverterAgfPhaseResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

/**
 * finds out phase data for each microinverter
 */
class MicroInverterPhaseCallback(
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) :
    ApiCallback<ArrayList<InverterAgfPhaseResponse>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: ArrayList<InverterAgfPhaseResponse>?, headers: Headers) {
        // If envoyReport or its microinverters list is null, no inverter is labelled, yet the
        // listener is still told of success.
        repo.envoyReport?.microinverters?.forEach { info ->
            response?.firstOrNull()?.let { phase ->
                info.phase = when {
                    // Checks run in order, so a serial in both L1L2 and L2L3 becomes "L1". A
                    // serial in none of the three lists gets phase null.
                    phase.phaseL1L2?.contains(info.serialNumber) == true -> "L1"
                    phase.phaseL2L3?.contains(info.serialNumber) == true -> "L2"
                    phase.phaseL3L1?.contains(info.serialNumber) == true -> "L3"
                    else -> {
                        phase.phaseUnknown?.contains(info.serialNumber)
                        null
                    }
                }
            }
        }

        // Success passes the raw response list back, which may be null.
        callCompleteListener?.onComplete(true, response)
    }
}
