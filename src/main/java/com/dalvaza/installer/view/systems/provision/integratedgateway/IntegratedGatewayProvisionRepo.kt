/*
 * Wraps integrated gateway provisioning. Callback-based base-repo calls, the gateway data fetch
 * and the grid profile upgrade, become suspending functions that each resume once. The config get
 * and post go through the gateway API client, with payloads and results logged. The grid profile
 * status is exposed as a flow over the inherited status list. resetZalleRioStatus relies on
 * updateExistingProvisionStatus creating the provision record before it writes the status.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway

import android.content.Context

import androidx.lifecycle.asFlow

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyProvision
import com.dalvaza.installer.model.data.envoy.ProvisionDeviceType
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.Logger
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.IGProvisionConfig

import kotlin.coroutines.resume

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.ResponseBody

/**
 * Repository layer that handles API calls for integrated gateway
 */
class IntegratedGatewayProvisionRepo(
	private val context: Context,
	private val logger: Logger
) : EnvoyProvisionRepo(context) {

	/****** suspending wrapper around fetchEnvoyData ******/
	suspend fun fetchEnvoyDataKtx(context: Context) = suspendCancellableCoroutine<Boolean> { continuation ->
		fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
			override fun onComplete(isSuccess: Boolean) {
				// Resuming a continuation that was cancelled or already resumed would throw, so a
				// late or repeated callback is ignored.
				if (continuation.isActive)
					continuation.resume(isSuccess)
			}
		}, false)
	}

	suspend fun getIntegratedGatewayConfig(): IGProvisionConfig? {

		// Without a client the call is skipped and the result is null.
		val result = EnvoyApiClientHelper.getClient(context)
			?.getIntegratedGatewayConfig()
		logger.provisionLog("get IG config api result: ${result.toJson()}")

		// Failure, NoNetwork and a missing client all end as null, so callers can't tell them
		// apart.
		return when (result) {
			is ApiResult.Success -> result.data.response
			is ApiResult.Failure,
			ApiResult.NoNetwork,
			null -> null
		}
	}

	suspend fun sendIntegratedGatewayConfig(
		provisionRequest: IGProvisionConfig
	): ApiResult<IGProvisionConfig> {
		// Logged before the client lookup, so the payload is recorded even when there is no
		// connection.
		logger.provisionLog("post IG config payload: ${provisionRequest.toJson()}")

		val result = EnvoyApiClientHelper.getClient(context)
			?.sendIntegratedGatewayConfig(provisionRequest)
		logger.provisionLog("post IG config api result: ${result.toJson()}")

		// No client means no gateway connection.
		return result ?: ApiResult.NoNetwork
	}

	/**
	 * Suspends until the grid profile upgrade reports back. The flag and body are ignored, so it
	 * resumes with Unit whether the upgrade worked or not.
	 */
	suspend fun provisionZalleRio(context: Context) =
		suspendCancellableCoroutine<Unit> { cont ->
			logger.provisionLog("provisioning grid profile: starting")
			startProfileAndTariffUpgrade(context, true, false , object : CallCompleteListener<ResponseBody> {
				override fun onComplete(b: Boolean?, body: ResponseBody?) {
					logger.provisionLog("provisioning grid profile: finished")
					if (cont.isActive)
						cont.resume(Unit)
				}
			})
		}

	fun resetZalleRioStatus(context: Context) {
		// Must run first: with no provision record, the safe-call assignment below does nothing.
		updateExistingProvisionStatus()
		envoyProvision?.zalleRioStatus = EnvoyProvision.ZalleRioStatus(message = context.getString(R.string.verifying))
	}

	/**
	 * Emits the grid profile provisioning status, or an empty status when the list has none
	 */
	val zalleRioStatusFlow: Flow<ProvisionStatus> =
		envoyProvisionStatus.asFlow()
			.mapLatest { statusList -> statusList.firstOrNull { it.type == ProvisionDeviceType.GRID_PROFILE } ?: ProvisionStatus() }

	fun updateExistingProvisionStatus() {
		// Without a known serial number no record is made, and the status writes that follow are
		// skipped.
		val serialNumber = currentEnvoySerialNumber.value ?: return
		// An existing record is kept as it is, along with any statuses already set on it.
		if (envoyProvision == null)
			envoyProvision = EnvoyProvision(serialNumber)
	}
}
