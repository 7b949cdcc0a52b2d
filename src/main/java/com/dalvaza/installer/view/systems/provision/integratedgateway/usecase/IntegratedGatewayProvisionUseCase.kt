/*
 * Sends the envoy serial numbers to the gateway as an integrated-gateway configuration and tracks
 * the result for each device on a provisioning screen. setup must be called first: it stores the
 * input, builds the linked-device list and puts one NotStarted entry per device in the state flow.
 * run (or invoke) then reads the current config from the repo. If every local device is already
 * linked, it sends nothing; otherwise it posts a new config, and the outcome is written to all
 * entries at once. mapStateToProvisionListState turns that state into a header followed by one
 * status row per device.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.usecase

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.utils.UiText
import com.dalvaza.installer.utils.logging.Logger
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionRepo
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.DerGatewayConfig
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.IGLinkedDevice
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.IGLinkedDevices
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.IGProvisionConfig
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.ProvisionUseCaseState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class IntegratedGatewayProvisionUseCase(
	private val repo: IntegratedGatewayProvisionRepo,
	private val logger: Logger,
) : ProvisionUseCase<ProvisionUseCaseInput.JustEnSystem, ProvisionUseCaseState.IntegratedGateway>() {
	private var input: ProvisionUseCaseInput.JustEnSystem? = null
	private val _state: MutableStateFlow<List<ProvisionUseCaseState.IntegratedGateway>> =
		MutableStateFlow(emptyList())
	override val state: StateFlow<List<ProvisionUseCaseState.IntegratedGateway>> get() = _state

	/**
	 * Filled by setup and read by every other method. Its length sets the length of the state
	 * list.
	 */
	private var linkedDevices: List<IGLinkedDevice> = emptyList()

	fun log(message: String) {
		logger.provisionLog("igProvisionUseCase: $message")
	}

	override fun mapStateToProvisionListState(
		context: Context,
		stateList: List<ProvisionUseCaseState.IntegratedGateway>,
	): List<ProvisionStatus> {
		val list = mutableListOf<ProvisionStatus>()
		list.add(ProvisionStatus(headerText = context.getString(R.string.envoy)))

		// Both lists are built by mapping linkedDevices, so they have equal length; otherwise zip
		// would stop at the shorter one. Rows follow device order.
		linkedDevices.zip(state.value).forEach { (linkedDevice, state) ->
			list.add(
				ProvisionStatus(
					getState(state),
					"${linkedDevice.serialNumber}: ${mapStateToUiText(state).string(context)}",
				)
			)
		}
		return list
	}

	fun mapStateToUiText(state: ProvisionUseCaseState.IntegratedGateway): UiText {
		return when (state) {
			ProvisionUseCaseState.IntegratedGateway.NotStarted -> UiText.StringResource(R.string.pending_lower_case)
			ProvisionUseCaseState.IntegratedGateway.RequestSuccess -> UiText.StringResource(R.string.gateway_details_sent)
			ProvisionUseCaseState.IntegratedGateway.RequestFailed -> UiText.StringResource(R.string.gateway_details_sending_failed)
		}
	}

	/**
	 * True when every local device appears in the remote list, compared by IGLinkedDevice
	 * equality; extra remote devices are ignored. Example: local [A, B] and remote [A, B, C] give
	 * an intersection of size 2, which matches 2, so the result is true. A null or empty remote
	 * list always returns false, which forces a send.
	 */
	private fun areLinkedDevicesSame(envoyLinkedDevices: List<IGLinkedDevice>?): Boolean {
		if (envoyLinkedDevices.isNullOrEmpty()) return false
		val sameDevices = linkedDevices.intersect(envoyLinkedDevices.toSet())
		val same = sameDevices.size == linkedDevices.size
		log("areLinkedDevicesSame: $same")
		return same
	}

	/**
	 * Every device gets the same state, since one request covers all of them.
	 */
	private fun gotoState(state: ProvisionUseCaseState.IntegratedGateway) {
		log("going to state: $state")
		_state.update { linkedDevices.map { state } }
	}

	/**
	 * Main method of this class. Runs the logic.
	 */
	suspend fun run() {
		val igConfig = repo.getIntegratedGatewayConfig()
		val currentLinkedDevices =
			igConfig?.derGatewayConfig?.devices?.linkedDevices
		if (areLinkedDevicesSame(currentLinkedDevices)) {
			gotoState(ProvisionUseCaseState.IntegratedGateway.RequestSuccess)
		} else {
			// devicesCount is the local list size, so three envoys send a count of 3 with three
			// entries.
			val config =
				IGProvisionConfig(
					derGatewayConfig = DerGatewayConfig(
						gatewayIntegrator = true,
						devices = IGLinkedDevices(
							devicesCount = linkedDevices.size,
							linkedDevices = linkedDevices
						)
					)
				)
			val result = repo.sendIntegratedGatewayConfig(config)
			when (result) {
				is ApiResult.Failure, ApiResult.NoNetwork -> {
					gotoState(ProvisionUseCaseState.IntegratedGateway.RequestFailed)
				}

				is ApiResult.Success ->
					gotoState(ProvisionUseCaseState.IntegratedGateway.RequestSuccess)
			}
		}
	}

	fun setup(input: ProvisionUseCaseInput.JustEnSystem) {
		this.input = input
		// Null envoys yield no devices and therefore an empty state list.
		val linkedDevices = input.enSystem.envoys?.map { it.serialNumber } ?: emptyList()
		this.linkedDevices = linkedDevices.map { IGLinkedDevice(it) }
		log("linked devices: ${this.linkedDevices}")
		_state.update {
			linkedDevices.map { ProvisionUseCaseState.IntegratedGateway.NotStarted }
		}
	}


	/**
	 * NotStarted is shown as in progress, and a failed request as incomplete.
	 */
	private fun getState(state: ProvisionUseCaseState.IntegratedGateway): State {
		return when (state) {
			ProvisionUseCaseState.IntegratedGateway.NotStarted -> State.IN_PROGRESS
			ProvisionUseCaseState.IntegratedGateway.RequestFailed -> State.INCOMPLETE
			ProvisionUseCaseState.IntegratedGateway.RequestSuccess -> State.COMPLETE
		}
	}

	/**
	 * Lets callers run the use case as useCase().
	 */
	suspend operator fun invoke() {
		run()
	}
}
