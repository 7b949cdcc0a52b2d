package com.dalvaza.installer.view.systems.provision.commskitupdate

import android.content.Context
import arrow.continuations.Effect
import arrow.continuations.generic.SuspendedScope
import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.can.CommsKitProvisionRequest
import com.dalvaza.installer.model.data.can.CommsKitUpdateRequest
import com.dalvaza.installer.model.data.can.SetEnsembleVersionRequest
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Headers
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Checks the comms kit (CK2) of the connected gateway before provisioning and updates its
 * firmware when it is older than [minCk2Version]. The kit is found in the gateway's ensemble
 * inventory by the comms kit part numbers of the app config; progress goes out through
 * [currentState]. Without a minimum version there is nothing to compare, so [onCheckSkipped]
 * continues the pre-provisioning checks.
 */
class CommsKitUpdateUseCase(
    private val context: Context,
    private val system: EnSystem,
    private val connectedEnvoySerialNumber: String,
    private val minCk2Version: String?,
    private val onCheckSkipped: () -> Unit,
) {
    private val _currentState = MutableStateFlow<CommsKitUpdateState?>(null)
    val currentState: StateFlow<CommsKitUpdateState?> = _currentState.asStateFlow()

    /** Failed update attempts; after the second one the dialog offers support instead of a retry. */
    var updateFailedCount = 0
        private set

    private val timeoutMillis: Long
        get() = (ITKAppConfig.INSTANCE?.ck2TimeOut ?: Constants.TimeConstants.SECONDS_480) * 1000L

    suspend operator fun invoke() {
        if (minCk2Version == null) {
            Timber.i("#commsKitUpdate: no minimum comms kit version, check skipped")
            onCheckSkipped()
            return
        }
        _currentState.value = CommsKitUpdateState.Initiated
        val result = runFlow<CommsKitUpdateState.ApiFailed, CommsKitUpdateState> { initiateFlow(this@CommsKitUpdateUseCase) }
        _currentState.value = result.fold({ it }, { it })
    }

    suspend fun startUpdate(ck2SerialNumber: String, ck2EnvoyVersion: String) {
        _currentState.value = CommsKitUpdateState.UpdateInProgress
        val result = runFlow<CommsKitUpdateState.UpdateFailed, CommsKitUpdateState> {
            startUpdateFlow(this@CommsKitUpdateUseCase, ck2SerialNumber, ck2EnvoyVersion)
        }
        _currentState.value = result.fold({ updateFailedCount++; it }, { it })
    }

    /** The first comms kit of the gateway's inventory, and whether the gateway has one at all. */
    suspend fun getCommsKitInfo(): Either<CommsKitUpdateState.ApiFailed, Pair<String?, Boolean>> =
        fetchCommsKits()?.let { kits -> Pair(kits.firstOrNull()?.serialNum, kits.isNotEmpty()).right() }
            ?: CommsKitUpdateState.ApiFailed.left()

    suspend fun waitUntilCommsKitIsProvisioned(): Either<CommsKitUpdateState.ApiFailed, String> =
        runFlow { waitProvisionFlow(this@CommsKitUpdateUseCase) }

    suspend fun fetchEnvoyCk2Version(ck2SerialNumber: String): Either<CommsKitUpdateState.ApiFailed, String> =
        fetchCommsKits()?.firstOrNull { it.serialNum == ck2SerialNumber }?.version?.right()
            ?: CommsKitUpdateState.ApiFailed.left()

    fun isCommsKitUpdateRequired(ck2Version: String): Boolean =
        Version(ck2Version) < Version(minCk2Version.orEmpty())

    fun disableEssUpdate() {
        SelroBexBaseRepo().essAutoUpdateSettings(context, "false")
    }

    fun logEvent(event: String) {
        ActivationLogUtils.logSimpleStatusEvent(context, event)
    }

    suspend fun provisionCommsKit(): Either<CommsKitUpdateState.ApiFailed, Unit> =
        when (client()?.provisionCommsKit(CommsKitProvisionRequest(autoScan = true, devicesToBeDiscovered = 1))) {
            is ApiResult.Success -> Unit.right()
            else -> CommsKitUpdateState.ApiFailed.left()
        }

    /** Polls the inventory until the gateway lists a comms kit. */
    suspend fun waitUntilCk2IsProvisioned(): Either<CommsKitUpdateState.ApiFailed, String> =
        withTimeoutOrNull(timeoutMillis) {
            var serialNumber: String? = null
            while (serialNumber == null) {
                serialNumber = fetchCommsKits()?.firstOrNull()?.serialNum
                if (serialNumber == null) delay(POLL_INTERVAL_MS)
            }
            serialNumber
        }?.right() ?: CommsKitUpdateState.ApiFailed.left()

    suspend fun setEnsembleVersionTo3Dot0(
        ck2SerialNumber: String,
        ck2EnvoyVersion: String,
    ): Either<CommsKitUpdateState.UpdateFailed, Unit> =
        when (client()?.setEnsembleVersion(SetEnsembleVersionRequest(ENSEMBLE_VERSION_3_0))) {
            is ApiResult.Success -> Unit.right()
            else -> CommsKitUpdateState.UpdateFailed(ck2SerialNumber, ck2EnvoyVersion).left()
        }

    suspend fun sendCk2UpdateToEnvoy(
        ck2SerialNumber: String,
        ck2EnvoyVersion: String,
    ): Either<CommsKitUpdateState.UpdateFailed, Unit> =
        when (client()?.sendCommsKitFirmwareUpdate(CommsKitUpdateRequest(ck2SerialNumber))) {
            is ApiResult.Success -> Unit.right()
            else -> CommsKitUpdateState.UpdateFailed(ck2SerialNumber, ck2EnvoyVersion).left()
        }

    /** Polls the inventory until the comms kit runs a version that needs no update. */
    suspend fun waitUntilCk2UpdateIsComplete(
        ck2SerialNumber: String,
        ck2EnvoyVersion: String,
    ): Either<CommsKitUpdateState.UpdateFailed, Unit> =
        withTimeoutOrNull(timeoutMillis) {
            while (true) {
                delay(POLL_INTERVAL_MS)
                val version = fetchCommsKits()?.firstOrNull { it.serialNum == ck2SerialNumber }?.version
                if (version != null && !isCommsKitUpdateRequired(version.parseEnvoyCk2Version())) break
            }
        }?.right() ?: CommsKitUpdateState.UpdateFailed(ck2SerialNumber, ck2EnvoyVersion).left()

    private fun client() = EnvoyApiClientHelper.getClient(context)

    /**
     * Runs one of the step flows in a suspended delimited scope: the first failed step of the
     * flow ends it with that step's Left.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <E, A> runFlow(flow: suspend SuspendedScope<Either<E, A>>.() -> Either<E, A>): Either<E, A> =
        Effect.suspended<Effect<Either<E, A>>, Either<E, A>, Either<E, A>>(
            { scope -> InitiateEffect(scope) },
            { it },
            { (control() as SuspendedScope<Either<E, A>>).flow() },
        )

    /** The comms kits of the gateway's ensemble inventory, or null when the gateway cannot be read. */
    private suspend fun fetchCommsKits(): List<EnsembleInventory.Device>? {
        val partNumbers = DeviceUtils.getScanInfo(context)?.commsKit?.map { it.partNumber }.orEmpty()
        val inventory = suspendCancellableCoroutine<List<EnsembleInventory>?> { continuation ->
            val call = client()?.getEnsembleInventory()
            if (call == null) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            call.enqueue(object : ApiCallback<List<EnsembleInventory>>() {
                override fun onSuccess(response: List<EnsembleInventory>?, headers: Headers) {
                    if (continuation.isActive) continuation.resume(response.orEmpty())
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("#commsKitUpdate: inventory [Envoy] failed: $response")
                    if (continuation.isActive) continuation.resume(null)
                }
            })
        } ?: return null
        return inventory.flatMap { it.devices.orEmpty() }
            .filter { device -> partNumbers.any { device.partNum.startsWith(it) } }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 10_000L
        const val ENSEMBLE_VERSION_3_0 = "3.0"
    }
}

/**
 * Returns the part of the ck2 envoy version before the "/" separator.
 */
internal fun String.parseEnvoyCk2Version(): String {
	// With no "/" the whole string is returned unchanged, and an empty string stays empty.
	return this.substringBefore("/")
}
