/*
 * Polls the firmware update state through the Envoy API client and maps each response to an
 * EssState, which it publishes on a StateFlow. start() fetches once right away and then keeps
 * fetching in a loop. It waits SECONDS_10 while gathering info or in progress, and SECONDS_60
 * otherwise. start() suspends until that loop ends. stop() cancels the loop and clears the started
 * flag so that start() can run again.
 */
package com.dalvaza.installer.utils.essupdate

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class ESSDataPoller(private val context: Context) : EssPoller {

    private var essJob: Job? = null
    /**
     * Blocks a second concurrent start; only stop() resets it, and stop() also runs when the loop
     * job completes.
     */
    private var isAlreadyStarted = false
    /**
     * Starts at NotStarted. On no-network and failure results the same value is written back,
     * which StateFlow treats as no change.
     */
    internal val currentState = MutableStateFlow<EssState>(EssState.NotStarted)


    override val essCurrentState: StateFlow<EssState>
        get() = currentState


    override suspend fun start(){
        // A repeated call returns at once instead of waiting on the running loop.
        if (isAlreadyStarted) return
        coroutineScope {
            isAlreadyStarted=true
            // The job is a child of this coroutineScope, so start() suspends until the job is
            // cancelled or fails.
            essJob = launch {

                if (!isActive) return@launch

                getFirmwareUpdateStateKtx()

                while (true) {
                    // based on current State fetch model .. for in Progress state shorter timer for other state Longer Timer
                    val delayTime = when (currentState.value) {
                        is EssState.ESSInProgress -> Constants.TimeConstants.SECONDS_10
                        is EssState.GatheringInfo -> Constants.TimeConstants.SECONDS_10
                        else -> Constants.TimeConstants.SECONDS_60
                    }

                    // delay is cancellable, so stop() usually ends the loop here by throwing
                    // CancellationException.
                    delay(delayTime)

                    if (!isActive) return@launch

                    getFirmwareUpdateStateKtx()
                }
            }
            val job = essJob
            // Clears the state only if essJob still refers to this job, so a late completion
            // cannot stop a newer job started after stop().
            job?.invokeOnCompletion {
                if (essJob === job) stop()
            }
        }
    }

    override fun stop() {
        essJob?.cancel()
        isAlreadyStarted=false
        essJob = null
    }

    private suspend fun getFirmwareUpdateStateKtx() {
        val apiClient = EnvoyApiClientHelper.getClient(context)
        // A null client ends this poll and leaves the state unchanged.
        when(val response=apiClient?.getFirmwareStateKtx() ?: return){
            ApiResult.NoNetwork -> currentState.value = currentState.value
            is ApiResult.Failure ->{
                when(response.data){
                    else -> {
                        // Other API failures
                        // React to same state
                        currentState.value = currentState.value
                    }
                }
            }
            is ApiResult.Success -> {
                val ensembleFirmwareResponse = response.data
                Timber.i("#essPolling: response -> ${ensembleFirmwareResponse.response.toJson()}")

                val data: EnsembleUpdateStateData? = ensembleFirmwareResponse.response

                val siteSync = data?.siteSync

                if (siteSync != null) {
                    val overallEssUpdateInProgress = siteSync.isOverallEssUpdateInProgress()
                    val firmwareInProgress = siteSync.isSoftwareUpdateInProgress()
                    // This check runs before the overall-progress branch, so it wins when both are
                    // true. For example, a software update in progress while isUpdateInProgress()
                    // returns false or null gives GatheringInfo.
                    if (siteSync.isInventoryCollectionInProgress() ||
                        (firmwareInProgress && data.isUpdateInProgress() != true)
                    ) {
                        currentState.value = EssState.GatheringInfo
                    } else if (overallEssUpdateInProgress) {
                        // A missing or non-numeric rate such as "abc" gives 0.
                        val speed: Int = siteSync.latestBytesPerSec?.toIntOrNull() ?: 0
                        val estimateTime =
                            siteSync.estimatedTimeLeft?.let { Utility.getFormattedTime(context, it) }
                                ?: ""
                        currentState.value = EssState.ESSInProgress(
                            estimatedTime = estimateTime,
                            speed = speed
                        )
                    } else {
                        // Reached when siteSync exists but none of the progress flags is set.
                        currentState.value = EssState.Completed
                    }
                } else {
                    // A null response body or a null siteSync resets the state to NotStarted.
                    currentState.value = EssState.NotStarted
                }
            }
        }

    }

}
