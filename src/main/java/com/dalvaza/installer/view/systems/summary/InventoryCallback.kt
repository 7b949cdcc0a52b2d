/*
 * Handles the inventory reply by sorting each device report into the microinverter, battery or
 * qRelay list of the repo's shared envoy report. It then tells the listener that the call
 * succeeded. Deleted reports and other device types are dropped. An error reply reports failure
 * and stores an unknown envoy error in the repo.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.AdminStateNonEnsemble
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class InventoryCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo,
) :
    ApiCallback<ArrayList<InventoryResponse>>() {
    /**
     * The listener hears of failure first. The raw response text then becomes the message of the
     * stored exception.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchInventory : Error - $code , $response")
        listener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: ArrayList<InventoryResponse>?, headers: Headers) {
        // A null body counts as failure but, unlike onError, stores no error.
        if (response == null) {
            listener?.onComplete(false, null)
            return
        }
        for (inventoryItem in response) {
            inventoryItem.devices?.forEach { deviceReport ->
                if (deviceReport.adminState != AdminStateNonEnsemble.DELETED) {
                    // The list is chosen by the inventory group's device type, not by anything on
                    // the report itself. Devices are appended to whatever the lists already hold,
                    // and they are lost if the report or list is null.
                    when (inventoryItem.deviceType) {
                        DeviceType.MICROINVERTER -> {
                            repo.getEnvoyReport()?.microinverters?.add(
                                deviceReport
                            )
                        }
                        DeviceType.BATTERY -> {
                            repo.getEnvoyReport()?.batteries?.add(deviceReport)
                        }
                        DeviceType.Q_RELAY -> {
                            repo.getEnvoyReport()?.qRelays?.add(deviceReport)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        listener?.onComplete(true, null)
    }
}
