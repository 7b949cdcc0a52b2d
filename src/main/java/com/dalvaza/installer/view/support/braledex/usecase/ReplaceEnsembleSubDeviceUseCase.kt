/*
 * Sends a replacement request for a sub-device, then polls its status until success or a
 * five-minute limit. invoke builds the request from the part type and the old and new serial
 * numbers, posts it through the repo, and returns Failed at once if the post fails. Otherwise
 * pollReplacementStatus fetches the status repeatedly and maps each result through
 * mapApiResultToReplacementState and getReplacementStatus.
 */
package com.dalvaza.installer.view.support.braledex.usecase

import android.content.Context

import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.view.support.braledex.BraleDexRepo
import com.dalvaza.installer.view.support.braledex.model.DeviceSerialNumber
import com.dalvaza.installer.view.support.braledex.model.EnsembleReplacementRequest
import com.dalvaza.installer.view.support.braledex.model.EnsembleReplacementResponse
import com.dalvaza.installer.view.support.braledex.model.ReplaceEnsembleSubDeviceState
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import timber.log.Timber

class ReplaceEnsembleSubDeviceUseCase(
    private val context: Context,
    val repo: BraleDexRepo
) {

    /**
     * Maps the numeric code: 0 is success, 1 is failure and 2 to 4 is in progress; null or any
     * other value counts as not started (for example, 7 gives NotStarted).
     */
    private fun getReplacementStatus(replacementStatus: Int?) =
        when (replacementStatus) {
            0 -> ReplaceEnsembleSubDeviceState.Success
            1 -> ReplaceEnsembleSubDeviceState.Failed
            in 2..4 -> ReplaceEnsembleSubDeviceState.Polling
            else -> ReplaceEnsembleSubDeviceState.NotStarted
        }

    /**
     * A network failure and a lack of connectivity both become Failed; a success with no response
     * yields a null code and therefore NotStarted.
     */
    fun mapApiResultToReplacementState(apiResult: ApiResult<EnsembleReplacementResponse>): ReplaceEnsembleSubDeviceState =
        when (apiResult) {
            is ApiResult.Failure -> ReplaceEnsembleSubDeviceState.Failed
            is ApiResult.NoNetwork -> ReplaceEnsembleSubDeviceState.Failed
            is ApiResult.Success -> {
                val replacementStatus =
                    apiResult.data.response?.replacementStatus
                getReplacementStatus(replacementStatus)
            }
        }

    suspend operator fun invoke(
        deviceType: ReplacementDeviceTypes,
        oldDeviceSN: String,
        newDeviceSN: String,
        oldProductSN: String,
        newProductSN: String,
    ): ReplaceEnsembleSubDeviceState {

        val replacementRequest = EnsembleReplacementRequest(
            deviceType = getDeviceTypeRequestParam(deviceType),
            productInfo = DeviceSerialNumber(oldSerialNumber = oldProductSN, newSerialNumber = newProductSN),
            rmaDevice = DeviceSerialNumber(oldSerialNumber = oldDeviceSN, newSerialNumber = newDeviceSN)
        )

        Timber.i("replacementRequest params : $replacementRequest")

        val isRequestSuccess = repo.sendEnsembleReplacementRequest(
            context = context,
            replacementRequest = replacementRequest
        )

        Timber.i("replacementRequest [post api] response : $isRequestSuccess")

        // Polling starts only after the post is accepted; a rejected post returns Failed without
        // any status query.
        return if (isRequestSuccess.not())
            ReplaceEnsembleSubDeviceState.Failed
        else
            pollReplacementStatus()
    }

    /**
     * The two whole units send an empty string, and the start-up and power relay boards send the
     * same ESUB code.
     */
    private fun getDeviceTypeRequestParam(deviceType: ReplacementDeviceTypes): String {
        return when (deviceType) {
            ReplacementDeviceTypes.IQ_BATTERY -> ""
            ReplacementDeviceTypes.IQ_SYSTEM_CONTROLLER -> ""
            ReplacementDeviceTypes.BMCC -> BMCC
            ReplacementDeviceTypes.PCBA -> PCBA
            ReplacementDeviceTypes.START_UP_BOARD -> ESUB
            ReplacementDeviceTypes.POWER_RELAY_BOARD -> ESUB
        }
    }

    // Polls the replacement status every 15 seconds for at most 5 minutes, stopping early on success.
    private suspend fun pollReplacementStatus(): ReplaceEnsembleSubDeviceState = coroutineScope {
        // Declared outside the timeout block, so the last status seen is still available after the
        // timeout cancels the loop.
        var replacementStatus: ReplaceEnsembleSubDeviceState? = null

        val timeoutResult = withTimeoutOrNull(5.minutes) {
            if (isActive) {
                while (isActive) {
                    val replacement = repo.getEnsembleReplacementRequest(context)
                    replacementStatus = mapApiResultToReplacementState(apiResult = replacement)
                    Timber.i("replacement status (polling) response : $replacementStatus")

                    // Failed, Polling and NotStarted all keep the loop running until the time
                    // limit.
                    if (replacementStatus == ReplaceEnsembleSubDeviceState.Success) {
                        break
                    }

                    // Because delay is cancellable, the timeout usually ends the loop here; with
                    // 15-second waits, about 20 queries fit in five minutes.
                    delay(15.seconds)
                }
            }

            return@withTimeoutOrNull replacementStatus
        }

        when {
            // The loop finishes normally only through the Success break, so a non-null result here
            // carries Success.
            timeoutResult != null -> replacementStatus ?: ReplaceEnsembleSubDeviceState.TimedOut
            // After a timeout, the last polled status decides the result: a final Failed stays
            // Failed, while Polling, NotStarted or no status becomes TimedOut.
            replacementStatus == ReplaceEnsembleSubDeviceState.Failed -> ReplaceEnsembleSubDeviceState.Failed
            else -> ReplaceEnsembleSubDeviceState.TimedOut
        }
    }

    companion object {
        private const val BMCC = "BMCC"
        /**
         * These strings are the deviceType values sent in the request; the PCBA part is sent as
         * E3.
         */
        private const val PCBA = "E3"
        private const val ESUB = "ESUB"
    }
}
