package com.dalvaza.installer.view.support.braledex.usecase

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.view.support.braledex.model.RetireEnsembleR3DeviceState
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Retires an Ensemble R3 device.
 *
 * This use case performs a two-step retirement flow:
 * - Sends a retire request to the Envoy (local gateway) to mark the device as decommissioned.
 * - Optionally polls the Envoy's CAN device list until the device no longer appears in it.
 *
 * Returns the final retirement state as [RetireEnsembleR3DeviceState].
 */
class RetireEnsembleR3DeviceUseCase(private val context: Context) {
    companion object {
        /**
         * Polling stops after 60 s, so at a 5 s interval there are at most about 12 status
         * requests before the result falls back to TimedOut or Failed.
         */
        private const val TIMEOUT_MS = 60000L
        private const val POLL_INTERVAL_MS = 5000L
    }

    private fun isRetired(
        apiResult: ApiResult<CanDeviceList>, serialNumber: String
    ): Boolean {
        return when (apiResult) {
            is ApiResult.Success -> {
                val deviceList = apiResult.data.response
                // A successful response with no device list counts as not retired, so polling
                // continues rather than reporting success on missing data.
                deviceList?.devices?.none { it.serialNum == serialNumber } ?: false
            }

            is ApiResult.Failure,
            ApiResult.NoNetwork,
                -> false
        }
    }

    internal fun mapApiResultToRetireState(
        apiResult: ApiResult<CanDeviceList>, serialNumber: String
    ): RetireEnsembleR3DeviceState {
        return when (apiResult) {
            is ApiResult.Failure, ApiResult.NoNetwork -> RetireEnsembleR3DeviceState.Failed

            is ApiResult.Success -> {
                // A successful response that still lists the serial maps to Polling, which keeps
                // the loop going; only Failure or NoNetwork map to Failed.
                if (isRetired(apiResult, serialNumber)) RetireEnsembleR3DeviceState.Retired else RetireEnsembleR3DeviceState.Polling
            }
        }
    }

    /**
     * Sends a retire request to the Envoy device for the given [serialNumbers].
     *
     * @param serialNumbers List of serial numbers to retire.
     * @return True if the Envoy accepted the retire request, false otherwise.
     */
    private suspend fun sendRetireRequestToEnvoy(serialNumbers: List<String>): Boolean {
        val devices = serialNumbers.joinToString(",")
        val envoyApiClient = EnvoyApiClientHelper.getClient(context)
        return envoyApiClient!!.deleteCanEnsembleDevicesKtx(
            serialNumber = devices,
        ).isSuccess
    }

    /**
     * Main invocation method for retiring a Ensemble R3 device.
     *
     * @param serialNumber Serial number of the R3 device to retire.
     * @param waitUntilRetired If true, polls the Envoy's device list until the device is retired. If false, returns immediately after request.
     *
     * @return [RetireEnsembleR3DeviceState] indicating final outcome.
     */
    suspend operator fun invoke(
        serialNumber: String,
        waitUntilRetired: Boolean = true,
    ): RetireEnsembleR3DeviceState {
        // The result of the request is ignored, so a rejected request still goes on to polling or
        // to the immediate Retired return.
        sendRetireRequestToEnvoy(listOf(serialNumber)) // Trigger retire on the Envoy
       if (!waitUntilRetired)
             // Without waiting, Retired is reported even though the device list was never checked.
             return RetireEnsembleR3DeviceState.Retired
       return pollDeviceListStatus(serialNumber)
    }

    private suspend fun pollDeviceListStatus(serialNumber: String): RetireEnsembleR3DeviceState = coroutineScope {
        var lastResult: RetireEnsembleR3DeviceState? = null

        val finalResult = withTimeoutOrNull(TIMEOUT_MS) {
            while (isActive) {
                // Poll current device status
                val apiResult = fetchStatus()
                val pollState = mapApiResultToRetireState(apiResult, serialNumber)
                // Kept outside the timeout block so the fallback below can still see the state of
                // the last poll after a timeout returns null.
                lastResult = pollState
                // If device is retired, exit
                if (pollState == RetireEnsembleR3DeviceState.Retired) {
                    // Returns from the timeout block only, so finalResult is non-null and the
                    // fallback is skipped.
                    return@withTimeoutOrNull pollState
                }

                // Wait before next poll attempt
                delay(POLL_INTERVAL_MS)
            }

            // If loop exits due to cancellation, return last known state
            lastResult
        }

        // If polling timed out, return Failed when the last poll failed, otherwise TimedOut
        return@coroutineScope finalResult
            ?: if (lastResult == RetireEnsembleR3DeviceState.Failed)
            // A failed last poll is reported as Failed rather than TimedOut, so a network problem
            // is told apart from a device that stayed listed.
            RetireEnsembleR3DeviceState.Failed
        else
            RetireEnsembleR3DeviceState.TimedOut
    }

    @VisibleForTesting
    suspend fun fetchStatus() = EnvoyApiClientHelper.getClient(context)!!.getCanDeviceStatusKtx()
}
