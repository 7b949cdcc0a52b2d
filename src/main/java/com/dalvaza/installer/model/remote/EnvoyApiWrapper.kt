/*
 * Turns callback-based Envoy API calls into suspend functions that return Result. Each method
 * picks one of two endpoint families. R3 systems use the CAN device endpoints, and all other
 * systems use the pairing and Zigbee endpoints. The isR3System flag is fixed at construction and
 * decides which family is used. A request is enqueued, and the suspended coroutine is resumed from
 * the callback. If the client is null, the method returns a failure without making any call.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionRequest
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * isR3System defaults to false, so an instance built without it always uses the pairing and Zigbee
 * endpoints.
 */
class EnvoyApiWrapper(val envoyApiClient: EnvoyApiClientHelper.EnvoyApiClient?, private val isR3System: Boolean = false) {

    companion object{
        /**
         * Returns null if any argument is null. Otherwise the R3 flag comes from checking the
         * system's devices against the connected Envoy serial number, so an instance stays bound
         * to the Envoy that was connected when it was created.
         */
        fun getInstance(context: Context?, enSystem: EnSystem?, connectedEnvoySerialNumber: String?): EnvoyApiWrapper? {
            context?.let {
                enSystem?.let {
                    connectedEnvoySerialNumber?.let {
                        val isR3 = enSystem.hasAnyR3Device(context, connectedEnvoySerialNumber)
                        Timber.i("hasAnyR3Device: $isR3")
                        return EnvoyApiWrapper(EnvoyApiClientHelper.getClient(context), isR3)
                    }
                }
            }
            return null
        }
    }

    /**
     * Bridges one pairing-status call into a Result. A successful call with an empty body gives
     * success(null), not a failure.
     */
    private suspend fun fetchParingStatus(): Result< EnsemblePairingStatus?> {
        return envoyApiClient?.run {
            suspendCancellableCoroutine { continuation ->
                getPairingStatus().enqueue(object : ApiCallback<EnsemblePairingStatus>() {
                    override fun onSuccess(response: EnsemblePairingStatus?, headers: Headers) {
                        // Resumes only while the coroutine is still waiting, so a callback that
                        // arrives after cancellation is dropped.
                        if (continuation.isActive) {
                            continuation.resume(Result.success(response))
                        }
                    }

                    // The HTTP code is discarded. The failure message is the error payload's
                    // toString(), or null if there is no payload.
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception(response?.toString())))
                        }
                    }

                })

            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

    /**
     * Same bridge as the pairing fetch, applied to the Zigbee status call.
     */
    private suspend fun fetchZigbeeStatus(): Result< ZigbeeStatus?> {
        return envoyApiClient?.run {
            suspendCancellableCoroutine { continuation ->
                getZigbeeStatus().enqueue(object : ApiCallback<ZigbeeStatus>() {
                    override fun onSuccess(response: ZigbeeStatus?, headers: Headers) {
                        if (continuation.isActive) {
                            continuation.resume(Result.success(response))
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception(response?.toString())))
                        }
                    }

                })

            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

    /**
     * For R3 systems this calls the CAN delete endpoint, and otherwise the ensemble delete
     * endpoint. Both get the same comma-joined serial list.
     */
    suspend fun decommissionEnsembleDevices(serialNumbers: List<String?>): Result<ResponseBody?> {
        return envoyApiClient?.run {
            suspendCancellableCoroutine { continuation ->
                val listString = serialNumbers.joinToString(",")
                val call = if(!isR3System)
                    deleteEnsembleDevice(listString)
                else deleteCanEnsembleDevices(listString)

                call.enqueue(object : ApiCallback<ResponseBody?>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        if (continuation.isActive) {
                            continuation.resume(Result.success(response))
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception(response?.toString())))
                        }
                    }
                })
            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

    /**
     * Returns the provision status and the comms kit status as a pair. On R3, a single CAN device
     * call fills both halves. Otherwise, two separate calls each fill one half.
     */
    suspend fun getCommsKitAndParingStatus(): Result<Pair<EnsembleDevicesProvisionStatus?, CommsKitStatus?>> {
        return envoyApiClient?.run {
            // Because run is inline, this return exits the whole function, so the elvis fallback
            // below applies only to a null client.
            if(isR3System)
                return suspendCancellableCoroutine { continuation ->
                    getCanDeviceStatus().enqueue(object : ApiCallback<CanDeviceList>() {

                        override fun onSuccess(canResponse: CanDeviceList?, headers: Headers) {
                            if (continuation.isActive) {
                                continuation.resume(Result.success(Pair(canResponse?.toEnsembleDeviceStatus(),canResponse?.toCommsKitStatus())))
                            }
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                                if (continuation.isActive) {
                                    continuation.resume(Result.failure(Exception(response?.toString())))
                                }
                        }
                    })
                }
            else {
                // The two fetches run one after the other, not in parallel, so the total wait is
                // the sum of both calls.
                val pairingResult = fetchParingStatus()
                val zigbeeResult  = fetchZigbeeStatus()

                // Fails only when both calls fail. If just one fails, the result is still a
                // success, and that half of the pair is null.
                if(pairingResult.isFailure && zigbeeResult.isFailure)
                    // Only the pairing error is kept, wrapped as the cause, and the Zigbee error
                    // is lost. The new exception's message is the cause's toString().
                    return@run Result.failure<Pair<EnsembleDevicesProvisionStatus,CommsKitStatus>>(Exception(pairingResult.exceptionOrNull()))

                val paringStatus = pairingResult.getOrNull()
                val zigbeeStatus = zigbeeResult.getOrNull()

                // For example, if pairing succeeds and Zigbee fails, the result is
                // success(Pair(provisionStatus, null)).
                return@run Result.success<Pair<EnsembleDevicesProvisionStatus?, CommsKitStatus?>>(Pair(paringStatus?.toEnsembleDeviceStatus(),zigbeeStatus?.toCommsKitStatus()))
            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

    /**
     * Returns only the comms kit status. On R3 it is taken from the CAN device list, and otherwise
     * from the Zigbee status.
     */
    suspend fun getCommsKitStatus(): Result< CommsKitStatus?> {
        return envoyApiClient?.run {

            // The non-local return works as in the combined status method, so the fallback below
            // covers only a missing client.
            if(isR3System)
                return suspendCancellableCoroutine { continuation ->
                    getCanDeviceStatus().enqueue(object : ApiCallback<CanDeviceList>() {

                        override fun onSuccess(canResponse: CanDeviceList?, headers: Headers) {
                            if (continuation.isActive) {
                                continuation.resume(Result.success(canResponse?.toCommsKitStatus()))
                            }
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            if (continuation.isActive) {
                                continuation.resume(Result.failure(Exception(response?.toString())))
                            }
                        }
                    })
                }
            else {
                val zigbeeResult = fetchZigbeeStatus()

                // Unlike the combined method, a single Zigbee failure fails the whole call.
                if(zigbeeResult.isFailure)
                    // Wrapping gives a message equal to the original exception's toString() and
                    // keeps the original as the cause.
                    return@run Result.failure(Exception(zigbeeResult.exceptionOrNull()))

                val zigbeeStatus = zigbeeResult.getOrNull()

                // A successful call with no body still gives success(null).
                return@run Result.success(zigbeeStatus?.toCommsKitStatus())
            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }
    
    /**
     * Returns only the provision status. On R3 it is taken from the CAN device list, and otherwise
     * from the pairing status.
     */
    suspend fun getProvisionStatus(): Result<EnsembleDevicesProvisionStatus?> {
        return envoyApiClient?.run {
            if(isR3System){
                return suspendCancellableCoroutine { continuation ->
                    getCanDeviceStatus().enqueue(object : ApiCallback<CanDeviceList>() {
                        override fun onSuccess(response: CanDeviceList?, headers: Headers) {
                            if (continuation.isActive) {
                                continuation.resume(Result.success(response?.toEnsembleDeviceStatus()))
                            }
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            if (continuation.isActive) {
                                continuation.resume(Result.failure(Exception(response?.toString())))
                            }
                        }
                    })
                }
            } else{
                // Only the pairing call is made here, because the Zigbee status is not needed for
                // this result.
                val result  = fetchParingStatus()
                if(result.isFailure)
                    return@run Result.failure(Exception(result.exceptionOrNull()))

                val paringStatus = result.getOrNull()

                // The explicit type argument lets the nullable conversion fit the declared Result
                // type.
                return@run Result.success<EnsembleDevicesProvisionStatus?>(paringStatus?.toEnsembleDeviceStatus())
            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

    /**
     * Sends a manual-override reset for a single device. The two endpoint families take the serial
     * number in different shapes.
     */
    suspend fun resetManualOverrideForSolrovo(solrovoSerialNumber:String): Result<ResponseBody?> {
        return envoyApiClient?.run {

            suspendCancellableCoroutine { continuation ->
                val call = if(!isR3System){
                     // For the non-R3 endpoint, the serial number goes in a map under the key
                     // "serial_num".
                     val params = HashMap<String, String>()
                    params["serial_num"] = solrovoSerialNumber
                    resetDeviceForSolrovoManualOverride(params)
                } else resetCanDeviceForSolrovoManualOverride(serialNumber = solrovoSerialNumber)

                // The response body is passed through unchanged, and it may be null on success.
                call.enqueue(object : ApiCallback<ResponseBody?>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        if (continuation.isActive) {
                            continuation.resume(Result.success(response))
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception(response?.toString())))
                        }
                    }
                })
            }
        } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

    /**
     * Converts the shared request into the request type each endpoint family expects before
     * sending it.
     */
    suspend fun sendEnsembleProvisionRequest(ensembleProvisionRequest: EnsembleDevicesProvisionRequest): Result<ResponseBody?> {
        return envoyApiClient?.run {

            suspendCancellableCoroutine { continuation ->
                val call = if(!isR3System)
                    // Only the conversion that matches the system type runs, so the other request
                    // form is never built.
                    setEnsembleDevices(request = ensembleProvisionRequest.toZigbeeProvisionRequest())
                else provisionCanDevices(request = ensembleProvisionRequest.toCanProvisionRequest())
                // Errors are reported the same way as in the other calls: the HTTP code is dropped
                // and only the payload text is kept.
                call.enqueue(object : ApiCallback<ResponseBody?>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        if (continuation.isActive) {
                            continuation.resume(Result.success(response))
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception(response?.toString())))
                        }
                    }
                })
            }
        }
            ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
    }

}
