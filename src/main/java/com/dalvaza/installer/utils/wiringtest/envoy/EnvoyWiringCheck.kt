/*
 * Runs an Envoy wiring test as one coroutine sequence that moves currentState through
 * provisioning, inventory polling, reset, an AP-mode check and DER1 relay polling, and exposes
 * that state read-only as testCurrentState. start launches the sequence inside coroutineScope, so
 * it suspends until the job ends. stop cancels the job and clears the started flag so start can
 * run again. Each step method calls the gateway API through EnvoyApiClientHelper and reports only
 * by writing currentState or the isENPInInventory and isDER1Closed flags, which the sequence reads
 * to go on or stop.
 */
package com.dalvaza.installer.utils.wiringtest.envoy

import android.content.Context

import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.data.can.CanEnsembleProvisionRequest
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

class EnvoyWiringCheck(
    private val context: Context,
) : IEnvoyWiringCheck {
    /**
     * Blocks a second start while a run is active; stop clears it, and stop also runs when the job
     * completes.
     */
    private var isAlreadyStarted = false
    private var wiringTestJob: Job? = null
    /**
     * Starts at StateENPResetInProgress, the same value sendENPResetCommand sets on success.
     */
    private val currentState = MutableStateFlow<EnvoyWTState>(EnvoyWTState.StateENPResetInProgress)
    override val testCurrentState: StateFlow<EnvoyWTState>
        get() = currentState

    /**
     * Loop flag for the inventory poll, set only by checkENPStatus when the site's SolroVo entry
     * reports READY; start clears it so each run polls again.
     */
    internal var isENPInInventory = false
    /**
     * Loop flag for the relay poll, set only by checkDER1StateInRelay when DER1 reports closed;
     * start clears it before each run.
     */
    internal var isDER1Closed = false

    override suspend fun start() {
        if (isAlreadyStarted) return

        // coroutineScope waits for the launched child, so start returns only when the sequence
        // finishes or is cancelled.
        coroutineScope {
            isAlreadyStarted = true
            isENPInInventory = false
            isDER1Closed = false

            wiringTestJob = launch {
                sendProvisioningCommand(context = context)
                // Each step signals success only through currentState, and a missing expected
                // state ends the run via stop; cancelling the job takes effect at its next
                // suspension point, such as the following API call or delay.
                if (currentState.value != EnvoyWTState.StateENPProvisionInProgress) {
                    Timber.i("#envWiringTest: sendProvisioningCommand failed")
                    stop()
                }

                // Wait for ENP inventory status for 1 minute. Then fail the test if ENP is not added to inventory
                withTimeoutOrNull(timeMillis = Constants.TimeConstants.SECONDS_60) {
                    while (!isENPInInventory) {
                        checkENPStatus(context = context)
                        delay(5 * 1000)
                    }
                }

                // Reaching here without StateENPProvisionComplete means either the timeout passed
                // with the state still StateENPProvisionInProgress or a poll set StateAPIFailed;
                // both become StateProvisioningFailed.
                if (currentState.value != EnvoyWTState.StateENPProvisionComplete) {
                    // set currentState to ProvisioningFailed
                    currentState.value = EnvoyWTState.StateProvisioningFailed

                    Timber.i("#envWiringTest: checkENPStatus 60 seconds timeout triggered")
                    stop()
                }

                sendENPResetCommand(context = context)
                if (currentState.value != EnvoyWTState.StateENPResetInProgress) {
                    Timber.i("#envWiringTest: sendENPResetCommand failed")
                    stop()
                }

                // Check ENVOY ap-mode connection after 10 seconds
                Timber.i("#envWiringTest: Check ap-mode connection after 10 seconds delay")
                // Waits SECONDS_10 before the check; the AP-mode result alone then picks
                // StateENPResetComplete or StateError.
                delay(Constants.TimeConstants.SECONDS_10)
                currentState.value = if (EnvoyHelper.isConnectedViaAPMode(context = context)) {
                    EnvoyWTState.StateENPResetComplete
                } else EnvoyWTState.StateError

                if (currentState.value != EnvoyWTState.StateENPResetComplete) {
                    Timber.i("#envWiringTest: checkAPModeConnectionStatus failed")
                    stop()
                }

                // Wait for DER1 Closed state for 340 Seconds. Then fail the test if DER1 is not closed
                withTimeoutOrNull(timeMillis = 340 * 1000) {
                    while (!isDER1Closed) {
                        checkDER1StateInRelay(context = context)
                        // Poll the relay state every 30 seconds
                        delay(Constants.TimeConstants.SECONDS_30)
                    }
                }

                // Without StateWiringTextComplete, whether from timeout or a StateAPIFailed set by
                // a missing client, the run ends in StateError.
                if (currentState.value != EnvoyWTState.StateWiringTextComplete) {
                    // set currentState to DER1 error
                    currentState.value = EnvoyWTState.StateError

                    Timber.i("#envWiringTest: checkDER1StateInRelay 340 seconds timed out and DER1 not closed")
                    stop()
                }
            }

            // Whenever the job ends, normally, by exception or by cancellation, stop clears the
            // started flag and the job reference.
            wiringTestJob?.invokeOnCompletion {
                stop()
            }
        }
    }

    /**
     * With no job, the null-safe cancel skips and only the fields are reset, so repeated calls
     * leave the same result.
     */
    override fun stop() {
        wiringTestJob?.cancel()
        isAlreadyStarted = false
        wiringTestJob = null
    }

    internal suspend fun checkENPStatus(context: Context) {
        val client = EnvoyApiClientHelper.getClient(context = context) ?: run {
            // No connected gateway address is known, so no request can be made.
            currentState.value = EnvoyWTState.StateAPIFailed
            return
        }
        val result = client.getCanDeviceStatusKtx()

        if (result is ApiResult.Success) {
            // A null response or null serial list leaves solroVoStatus null, which counts as not
            // ready.
            val response = (result.data.response as CanDeviceList?)?.toEnsembleDeviceStatus()
            val serialNums = response?.serialNums
            val solroVoStatus = if (response != null && serialNums != null) {
                // Matches against the first SolroVo serial of the current site; a site with an
                // empty solroVo list makes get(0) throw.
                serialNums.firstOrNull {
                    val serialNum2 = SiteDataManager.instance.site
                        ?.solroVo?.get(0)?.serialNumber
                    it?.serialNum == serialNum2
                }
            } else null

            Timber.i("#envWiringTest: checkENPStatus: response ${solroVoStatus.toJson()}")

            // Check if ENP is in Ready state
            if (solroVoStatus?.state == EnsemblePairingState.READY) {
                isENPInInventory = true
                currentState.value = EnvoyWTState.StateENPProvisionComplete
            } else {
                // MutableStateFlow drops an equal value, so this emits nothing and a not-yet-ready
                // device keeps the loop in start polling.
                currentState.value = currentState.value
            }
        }

        // Failure also keeps the current state, so the next poll retries; NoNetwork sets
        // StateAPIFailed, but the loop tests only isENPInInventory and keeps polling until the
        // timeout.
        if (result is ApiResult.Failure) {
            currentState.value = currentState.value
        }

        if (result is ApiResult.NoNetwork) {
            currentState.value = EnvoyWTState.StateAPIFailed
        }
    }

    /**
     * Builds a provision request with one SOLROVO entry for the site's first SolroVo serial and
     * passes the two trailing fields as null; Success sets StateENPProvisionInProgress, the value
     * start checks for.
     */
    internal suspend fun sendProvisioningCommand(context: Context) {
        val serialNum = SiteDataManager.instance.site?.solroVo?.get(0)?.serialNumber
            ?: ""
        val canEnsembleRequest = CanEnsembleProvisionRequest(
            listOf(
                CanEnsembleProvisionRequest.CanEnsembleSerialNumber(
                    serialNumber = serialNum,
                    deviceType = DeviceType.SOLROVO.id
                )
            ),
            null,
            null
        )

        Timber.i("#envWiringTest: sendProvisioningCommand request payload: ${canEnsembleRequest.toJson()}")

        val client = EnvoyApiClientHelper.getClient(context = context) ?: run {
            // No connected gateway address is known, so no request can be made.
            currentState.value = EnvoyWTState.StateAPIFailed
            return
        }
        val result = client.provisionCanDevicesKtx(canEnsembleRequest)

        if (result is ApiResult.Success) {
            currentState.value = EnvoyWTState.StateENPProvisionInProgress
        }

        // Failure and NoNetwork both set StateAPIFailed, which start treats as a failed step.
        if (result is ApiResult.Failure) {
            currentState.value = EnvoyWTState.StateAPIFailed
        }

        if (result is ApiResult.NoNetwork) {
            currentState.value = EnvoyWTState.StateAPIFailed
        }
    }

    internal suspend fun sendENPResetCommand(context: Context) {
        val serialNum = SiteDataManager.instance.site?.solroVo?.get(0)?.serialNumber

        // Without a site SolroVo serial there is nothing to reset, so the API-failed state is set
        // and no request is made.
        if (serialNum == null) {
            currentState.value = EnvoyWTState.StateAPIFailed
            return
        }

        val client = EnvoyApiClientHelper.getClient(context = context) ?: run {
            // No connected gateway address is known, so no request can be made.
            currentState.value = EnvoyWTState.StateAPIFailed
            return
        }
        // Success sets StateENPResetInProgress, the value start checks for; Failure and NoNetwork
        // both set StateAPIFailed.
        val result = client.resetCommandToEnsemble(serialNumber = serialNum)

        if (result is ApiResult.Success) {
            currentState.value = EnvoyWTState.StateENPResetInProgress
        }

        if (result is ApiResult.Failure) {
            currentState.value = EnvoyWTState.StateAPIFailed
        }

        if (result is ApiResult.NoNetwork) {
            currentState.value = EnvoyWTState.StateAPIFailed
        }
    }

    /**
     * Polls the grid relay; only a DER1 state equal to Constants.DER_ONE_STATE_CLOSED advances the
     * test.
     */
    internal suspend fun checkDER1StateInRelay(context: Context) {
        val client = EnvoyApiClientHelper.getClient(context = context) ?: run {
            // No connected gateway address is known, so no request can be made.
            currentState.value = EnvoyWTState.StateAPIFailed
            return
        }
        val result = client.getGridRelayStatusKtx()

        if (result is ApiResult.Success) {
            val response = result.data
            Timber.i("#envWiringTest: ${"checkDER1StateInRelay: ${response.response.toJson()}"}")

            (result.data.response as GridRelayResponse?)?.let {
                currentState.value = if (it.der1State == Constants.DER_ONE_STATE_CLOSED) {
                    isDER1Closed = true
                    EnvoyWTState.StateWiringTextComplete
                } else {
                    currentState.value
                }
            }
        }

        // Failure and NoNetwork both leave the state unchanged, so a transient error costs one
        // poll interval rather than failing the test.
        if (result is ApiResult.Failure) {
            currentState.value = currentState.value
        }

        if (result is ApiResult.NoNetwork) {
            currentState.value = currentState.value
        }
    }
}
