/*
 * Sends a decommission request for one ensemble device to the gateway on an IO coroutine, then
 * passes the outcome to a main-thread handler. When checkCanScan is set and the call fails with an
 * error whose err text contains "406", it reads the CAN device list. If USB auto scan is on there,
 * it stops the scan and flags that a warning is due. Any exception in that recovery path is logged
 * and swallowed, so the handler still runs.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.DecommissionErrorResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import okhttp3.Headers
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

fun EnsembleRepo.deleteEnsembleDeviceFromEnvoy(
    context: Context,
    enSystem: EnSystem,
    deletedDevice: EnsembleDevice,
    checkCanScan: Boolean,
    canDismissLoader: Boolean,
    handleErrors: Boolean,
    onDatabaseUpdated: CallCompleteListener<EnSystem>
) {
    // The network call, JSON parsing and CAN calls run on IO; only the final handler is switched
    // to Main.
    CoroutineScope(Dispatchers.IO).launch {

        //variable if decommission failed and CAN Scan is ON then this will be true and a warning dialog will be shown
        var showCANScanWarning = false
        // A null wrapper leaves result null, which makes isApiSuccess false and skips the CAN
        // recovery branch.
        val apiWrapper = EnvoyApiWrapper.getInstance(
            context,
            enSystem,
            currentEnvoySerialNumber.value
        )
        val result = apiWrapper?.decommissionEnsembleDevices(listOf(deletedDevice.serialNumber))
        Timber.i("Decommission api result: ${result?.isSuccess}")
        Timber.i(
            """
                    Decommission api result:
                    isSuccess: ${result?.isSuccess}
                    responseBody : ${result?.getOrNull()}
                    exception: ${result?.exceptionOrNull()}
                """.trimIndent()
        )
        // A null result is treated the same as a failed one.
        val isApiSuccess = result != null && result.isSuccess

        // With checkCanScan false, a failure reaches the handler with showCANScanWarning still
        // false.
        if (checkCanScan && result != null && result.isFailure) {
            Timber.i("Decommission failed checkCanScan enabled")
            try {
                val gson = ServerHelper.gson
                // The exception message is parsed as a JSON error body; a non-JSON message throws
                // into the catch below, and a null message yields null, hence the null check.
                val errorResponse = gson.fromJson(
                    result.exceptionOrNull()?.message,
                    DecommissionErrorResponse::class.java
                )

                //check if 406 is cause of API failure then we need to check CAN Scan status
                if (errorResponse != null && errorResponse.err?.contains("406") == true) {
                    Timber.i("Decommission failed checking CAN Scan")

                    // Nested Result checks: the list call must succeed and return a non-null body
                    // before autoScan is examined.
                    val canScanApiResult = getCANDeviceList(context)
                    if (canScanApiResult.isSuccess) {
                        Timber.i("Decommission failed CAN Scan Api success")
                        canScanApiResult.getOrNull()?.let {
                            Timber.i("Decommission failed CAN Scan result fetched")
                            //CAN Scan result fetched successfully now check if CAN Scan is ON or OFF
                            if (it.usb?.autoScan == true) {
                                //CAN Scan is ON
                                Timber.i("Decommission failed Stopping CAN Scan")
                                // we have to stop CAN Scan
                                val stopCanScanAPi = startOrStopCanScan(context, false, null)
                                // The warning is flagged only if stopping the scan succeeded; a
                                // failed stop leaves it false.
                                if (stopCanScanAPi.isSuccess) {
                                    //CAN stopped successfully
                                    Timber.i("Decommission failed Stopped CAN Scan will show warning")
                                    showCANScanWarning = true
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Errors here are only logged, so the handler below still runs with whatever flag
                // was set.
                Timber.i("Decommission failed Exception while checking CAN Scan ${ex.message}")
            }
        }

        // The flag only tells the handler that CAN scan was stopped; it does not retry the
        // decommission.
        withContext(Dispatchers.Main) {
            handleDeleteEnsembleDeviceFromEnvoyApiResult(
                context,
                isApiSuccess,
                deletedDevice,
                enSystem,
                canDismissLoader,
                handleErrors,
                onDatabaseUpdated,
                showCANScanWarning
            )
        }
    }
}

/** Reads the CAN device list (ivp/ensemble/device_list) of the connected gateway. */
private suspend fun getCANDeviceList(context: Context): Result<CanDeviceList?> {
    // If no client is available, this returns a failure without suspending, so the caller skips
    // the autoScan check.
    val call = EnvoyApiClientHelper.getClient(context)?.getCanDeviceStatus()
        ?: return Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    // Adapts the enqueued callback call into a suspending Result; the isActive checks avoid
    // resuming a cancelled continuation.
    return suspendCancellableCoroutine { continuation ->
        call.enqueue(object : ApiCallback<CanDeviceList>() {
            override fun onSuccess(response: CanDeviceList?, headers: Headers) {
                if (continuation.isActive) continuation.resume(Result.success(response))
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                // The HTTP code is dropped; only the response's text becomes the failure message.
                if (continuation.isActive) continuation.resume(Result.failure(Exception(response?.toString())))
            }
        })
    }
}
