/*
 * Sorts Envoy inventory groups into the report's microinverter, battery and Q-relay lists by each
 * group's device type. Devices whose admin state is DELETED are skipped, and other device types
 * are ignored. Devices are appended, so a second run against the same report duplicates every
 * entry. The listener hears true when a list arrived and false otherwise.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AdminState
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

class FetchInventoryCallback(
    private val repo: EnvoySummaryRepo,
    private val callCompleteListener: CallCompleteListener<Any?>,
    private val context: Context
) : ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // The listener is told of failure before setError runs, so it may read the repo before the
        // error is stored.
        callCompleteListener.onComplete(false, null)

        repo.setError(
            (context.getString(R.string.unknown)),
            Exception(error.toString()), ErrorShow.NONE, ErrorType.ENVOY
        )
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val response = body as ArrayList<InventoryResponse>?
        if (response != null) {
            for (inventoryResponse in response) {
                // Groups with a null device list contribute nothing.
                if (inventoryResponse.devices != null)
                    for (item in inventoryResponse.devices!!) {
                        if (item.adminState != AdminState.DELETED)
                            when (inventoryResponse.deviceType) {
                                DeviceType.MICROINVERTER ->
                                    repo.envoyReport?.microinverters?.add(item)

                                DeviceType.BATTERY ->
                                    repo.envoyReport?.batteries?.add(item)

                                DeviceType.Q_RELAY ->
                                    repo.envoyReport?.qRelays?.add(item)
                                else -> { //Do Nothing
                                }
                            }
                    }
            }
            // This reports true even for an empty list or a report with null lists.
            callCompleteListener.onComplete(true, null)
        } else {
            // A null body reports failure without recording an error.
            callCompleteListener.onComplete(false, null)
        }
    }
}
