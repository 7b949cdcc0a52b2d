/*
 * Returns Envoy tariffs to callers as TariffRequest objects in either format. For each call it
 * asks DynamicTariffHelper whether the system supports dtschedule, picks the matching
 * EnvoyApiClientHelper call, and forwards the result or error to the caller's callback. When a
 * caller sends an old-format tariff to a dtschedule Envoy, it first reads the current schedule,
 * merges the caller's changes into it, and then re-enters sendTariffToEnvoy with the merged
 * schedule. Results are reported asynchronously from enqueue, except when the format cannot be
 * sent, which is reported at once.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.core.data.tariffandstorage.DtSchedule
import com.dalvaza.installer.core.data.tariffandstorage.DtScheduleResponse
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.di.RepoModule
import com.dalvaza.installer.model.DynamicTariffHelper
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.envoy.OldTariffRequest
import com.dalvaza.installer.utils.extensions.toJson
import dagger.hilt.android.EntryPointAccessors
import java.io.IOException
import kotlin.math.max
import okhttp3.Headers
import timber.log.Timber

// This class handles the logic to convert dynamic tariff and non dynamic tariff as needed based on the envoy version
// It uses EnvoyApiClient as client to interact with envoy and returns tariff back to the caller.
// If an envoy supports dtSchedule, it will get and set tariff as dtsheedule, else will get and send old tariff.

class EnvoyTariffApiCallAdapterImpl(
    private val dynamicTariffHelper: DynamicTariffHelper
) : EnvoyTariffApiCallAdapter {

    companion object {
        const val SOURCE_ITK = "ITK"
        /**
         * This is a local failure code reported through onError alongside real response codes; -1
         * cannot be an HTTP status.
         */
        const val DT_SCHEDULE_INVALID_FORMAT_FAILURE_CODE = -1

        /**
         * Resolves the Hilt entry point from the application context, so callers that are not
         * injected still get the bound adapter.
         */
        fun getInstance(context: Context): EnvoyTariffApiCallAdapter {
            return EntryPointAccessors.fromApplication(
                context.applicationContext,
                RepoModule.EnvoyTariffApiCallAdapterEntryPoint::class.java
            ).getEnvoyTariffApiCallAdapter()
        }
    }

    /**
     * Every message gets the "#DynamicTariff:" prefix, which lets all adapter logs be filtered
     * together.
     */
    private fun log(message: String) {
        Timber.i("#DynamicTariff: $message")
    }

    override fun getTariffFromEnvoy(
        context: Context,
        system: EnSystem?,
        apiCallback: ApiCallback<TariffRequest>
    ) {
        // If getClient returns null, the safe calls skip enqueue and the caller's callback is
        // never invoked.
        if (dynamicTariffHelper.isDtScheduleSupportedByConnectedEnvoy(system)) {
            EnvoyApiClientHelper.getClient(context)?.getDtSchedule()?.enqueue(
                object : ApiCallback<DtSchedule>() {
                    @Throws(IOException::class)
                    override fun onSuccess(response: DtSchedule?, headers: Headers) {
                        log("Got dtschedule data from envoy - ${response.toJson()}")
                        // An empty dtschedule body is still reported as success, with a null
                        // TariffRequest.
                        if (response != null) {
                            apiCallback.onSuccess(TariffRequest(response), headers)
                        } else {
                            apiCallback.onSuccess(null, headers)
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        log("Error while getting dtschedule data from envoy - $code - ${response.toJson()}")
                        apiCallback.onError(code, response, headers)
                    }
                })
        } else {
            EnvoyApiClientHelper.getClient(context)?.getTariff()?.enqueue(
                object : ApiCallback<OldTariffRequest>() {
                    @Throws(IOException::class)
                    override fun onSuccess(response: OldTariffRequest?, headers: Headers) {
                        log("Got tariff data from envoy - ${response.toJson()}")
                        // A missing body and a body with no tariff both give onSuccess(null).
                        val tariff = response?.tariff
                        if (tariff != null) {
                            apiCallback.onSuccess(TariffRequest(tariff), headers)
                        } else {
                            apiCallback.onSuccess(null, headers)
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        log("Error while getting tariff data from envoy - $code - ${response.toJson()}")
                        apiCallback.onError(code, response, headers)
                    }
                }
            )
        }
    }

    override fun sendTariffToEnvoy(
        context: Context,
        system: EnSystem?,
        tariffRequest: TariffRequest,
        apiCallback: ApiCallback<TariffRequest>
    ) {
        val tariff = tariffRequest.tariff
        // The endpoint is chosen by what the Envoy supports, not by the type of tariff passed in;
        // the type checks below handle a mismatch.
        val isCallDynamicApi = dynamicTariffHelper.isDtScheduleSupportedByConnectedEnvoy(system)

        if (isCallDynamicApi) {
            // The caller's DtSchedule is changed in place before sending. For example, a stored
            // date of 100 with the clock at 50 seconds becomes 101, and a null date becomes the
            // current epoch second.
            if (tariff is DtSchedule) {
                // Update the source to ITK to tell envoy that this tariff request is from ITK
                tariff.source = SOURCE_ITK

                // Date is one past the previous date, or the current time in seconds if that is later
                tariff.date = max((tariff.date ?: 0L) + 1, System.currentTimeMillis() / 1000)

                log("Sending dtschedule data to envoy - ${tariffRequest.tariff.toJson()}")
                EnvoyApiClientHelper.getClient(context)?.setDtSchedule(tariff)
                    ?.enqueue(object : ApiCallback<DtScheduleResponse>() {
                        @Throws(IOException::class)
                        override fun onSuccess(response: DtScheduleResponse?, headers: Headers) {
                            log("Sent dtschedule data to envoy response - ${response.toJson()}")
                            // Only an explicit success of true counts as success; false or an
                            // empty body goes to onError with -1 and the parsed response.
                            if (response?.success == true) {
                                // The caller receives tariffRequest.deepCopy(), not the same
                                // object that was sent.
                                apiCallback.onSuccess(tariffRequest.deepCopy(), headers)
                            } else {
                                apiCallback.onError(
                                    DT_SCHEDULE_INVALID_FORMAT_FAILURE_CODE,
                                    response,
                                    headers
                                )
                            }
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            log("Error while sending dtschedule data to envoy - $code - ${response.toJson()}")
                            apiCallback.onError(code, response, headers)
                        }
                    })
            } else {
                log("Tariff data is in old format. Switching to new format")
                // Reads the Envoy's current schedule, applies the caller's old-format changes with
                // copyChangesFrom, and sends the result. The recursive call carries a DtSchedule,
                // so it takes the direct send branch and recurses no further; an old-format reply
                // ends with -1.
                getTariffFromEnvoy(context, system, object : ApiCallback<TariffRequest>() {
                    override fun onSuccess(response: TariffRequest?, headers: Headers) {
                        val tariff = response?.tariff
                        if (tariff is DtSchedule) {
                            tariff.copyChangesFrom(tariffRequest.tariff)
                            log("Switched to new format - ${response.toJson()}")
                            sendTariffToEnvoy(
                                context,
                                system,
                                TariffRequest(tariff),
                                apiCallback
                            )
                        } else {
                            log("Switching to new format failed as response is in older format - ${response.toJson()}")
                            apiCallback.onError(
                                DT_SCHEDULE_INVALID_FORMAT_FAILURE_CODE,
                                response,
                                headers
                            )
                        }
                    }

                    // Errors are passed through unlogged here because getTariffFromEnvoy has
                    // already logged them.
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        apiCallback.onError(code, response, headers)
                    }
                })
            }
        } else {
            // The old endpoint accepts only a Tariff, wrapped in an OldTariffRequest.
            if (tariff is Tariff) {
                log("Sending tariff data to envoy - ${tariffRequest.tariff.toJson()}")
                EnvoyApiClientHelper.getClient(context)
                    ?.setTariff(OldTariffRequest(tariff))
                    ?.enqueue(object : ApiCallback<OldTariffRequest>() {
                        @Throws(IOException::class)
                        override fun onSuccess(response: OldTariffRequest?, headers: Headers) {
                            log("Sent tariff data to envoy response - ${response.toJson()}")
                            // The caller gets the tariff echoed in the Envoy's reply, or null if
                            // the reply has none.
                            val tariff1 = response?.tariff
                            if (tariff1 != null) {
                                apiCallback.onSuccess(TariffRequest(tariff1), headers)
                            } else {
                                apiCallback.onSuccess(null, headers)
                            }
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            log("Error while sending tariff data to envoy - $code - ${response.toJson()}")
                            apiCallback.onError(code, response, headers)
                        }
                    })
            } else {
                // Envoy does not support dtschedule, so nothing is sent
                log("Tariff data is in new format")
                // This is reported synchronously with null response and headers, so callers must
                // handle onError without headers.
                apiCallback.onError(DT_SCHEDULE_INVALID_FORMAT_FAILURE_CODE, null, null)
            }
        }
    }
}
