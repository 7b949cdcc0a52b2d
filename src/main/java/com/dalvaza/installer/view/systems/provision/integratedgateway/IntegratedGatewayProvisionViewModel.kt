/*
 * Runs a gateway provisioning pass and exposes its progress to the UI. A public entry either
 * fetches device data first or starts the run directly. The run sets up the use case, marks the
 * state InProgress, and starts provisioning through the repo and the use case. It then suspends
 * until every non-header status is terminal, saves the list as JSON and publishes Success or
 * Failed. Both the wait and the outcome read provisionListStateFlow, which combines the repo's
 * status flow with the use case.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.Logger
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.provision.integratedgateway.common.extensions.combineStateOf
import com.dalvaza.installer.view.systems.provision.integratedgateway.common.extensions.combineStateOfProvisionStatus
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.ProvisioningState
import com.dalvaza.installer.view.systems.provision.integratedgateway.usecase.IntegratedGatewayProvisionUseCase
import com.dalvaza.installer.view.systems.provision.integratedgateway.usecase.ProvisionUseCaseInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.stateIn

class IntegratedGatewayProvisionViewModel(
    application: Application,
    private val appCoroutineDispatcher: AppCoroutineDispatcher,
    private val logger: Logger,
    integratedGatewayProvisionRepo: IntegratedGatewayProvisionRepo,
    private val integratedGatewayProvisionUseCase: IntegratedGatewayProvisionUseCase,
) : SelroBexBaseViewModel<IntegratedGatewayProvisionRepo>(
    application, integratedGatewayProvisionRepo
) {
    private val repo: IntegratedGatewayProvisionRepo = repository

    /**
     * Starts as NotStarted and is changed only by beforeProvisioning and afterProvisioning.
     */
    private val _provisioningStateFlow = MutableStateFlow<ProvisioningState>(value = ProvisioningState.NotStarted)
    val provisioningStateFlow = _provisioningStateFlow.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the combined upstream running for five seconds after the last
     * collector leaves. Without a collector, .value holds whatever was last emitted, starting from
     * an empty list.
     */
    val provisionListStateFlow: StateFlow<List<ProvisionStatus>> =
        flow { emit(emptyList<ProvisionStatus>()) }.combineStateOfProvisionStatus(
            flow = repo.zalleRioStatusFlow
        ).combineStateOf(
            context = application,
            useCase = integratedGatewayProvisionUseCase
        ).stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    private fun beforeProvisioning() {
        repo.updateExistingProvisionStatus()
        _provisioningStateFlow.value = ProvisioningState.InProgress
    }

    private fun setupUseCases() {
        // With no system data the method returns early, so statuses are not reset and the use case
        // is not set up.
        val enSystem: EnSystem = systemData.value ?: return
        val input = ProvisionUseCaseInput.JustEnSystem(enSystem)
        repo.resetZalleRioStatus(context = getApplication())
        integratedGatewayProvisionUseCase.setup(
            input = input
        )
    }

    private suspend fun startProvisioningInternal() {
        repo.provisionZalleRio(context = getApplication())
        integratedGatewayProvisionUseCase.invoke()
    }

    /**
     * Header rows are skipped, and any other row that is not COMPLETE counts as failed, INCOMPLETE
     * included. For example, [header, COMPLETE, INCOMPLETE] gives true.
     */
    private fun hasAnyStatusFailed() =
        provisionListStateFlow.value.filter { it.headerText == null }
            .any { it.state != State.COMPLETE }.also {
                log("hasAnyStatusFailed: $it")
            }

    private fun afterProvisioning() {
        saveProvisionDetails()

        // The details are saved before the terminal state is published, so observers of Success or
        // Failed see it only after the database write has been requested.
        _provisioningStateFlow.value =
            if (hasAnyStatusFailed()) ProvisioningState.Failed else ProvisioningState.Success
    }

    private fun saveProvisionDetails() {
        val provisionListJSON = provisionListStateFlow.value.toJson()
        // The status list is evaluated again here, so the failure check is logged twice per run.
        val areAllDevicesProvisioned = hasAnyStatusFailed().not()
        log("saving areAllDevicesProvisioned: $areAllDevicesProvisioned")
        log("saving provision data: $provisionListJSON")
        repo.saveProvisionDetailsToDB(
            context = getApplication(),
            provisionJson = provisionListJSON,
            areAllDevicesProvisioned = areAllDevicesProvisioned
        )
    }

    /**
     * setupAndStartProvisioning launches its own coroutine in viewModelScope. The returned Job
     * therefore finishes once that launch is made, not when provisioning ends.
     */
    fun fetchEnvoyInfoAndStartProvisioning(): Job = viewModelScope.launch(appCoroutineDispatcher.io) {
        withContext(appCoroutineDispatcher.main) {
            repo.fetchEnvoyDataKtx(context = getApplication())
        }
        setupAndStartProvisioning()
    }

    fun isProvisioningInProgress() : Boolean = _provisioningStateFlow.value == ProvisioningState.InProgress

    /**
     * The order matters: statuses are reset before the state becomes InProgress, and the wait
     * starts only after provisioning has been triggered.
     */
    fun setupAndStartProvisioning(): Job = viewModelScope.launch(appCoroutineDispatcher.io) {
        log("provisioning started")
        setupUseCases()
        beforeProvisioning()
        startProvisioningInternal()
        waitUntilProvisionReachesTerminalState()
        afterProvisioning()
        log("provisioning ended")
    }

    // Suspends until every non-header status is COMPLETE or INCOMPLETE
    private suspend fun waitUntilProvisionReachesTerminalState() {
        // produceIn starts collecting in viewModelScope, which keeps the state flow active while
        // waiting. A list that is empty or holds only headers counts as terminal, because all()
        // returns true.
        val receiverChannel = provisionListStateFlow.map { statusList ->
            statusList.filter { it.headerText == null }.all { status ->
                status.state == State.COMPLETE || status.state == State.INCOMPLETE
            }
        }.produceIn(viewModelScope)
        log("waiting for provisioning to complete")
        // Each false emission is discarded until one reports that all rows are terminal.
        while (!receiverChannel.receive()) Unit
        // Cancelling the channel stops the collection that produceIn started.
        receiverChannel.cancel()
        log("provisioning completed")
    }

    fun log(message: String) {
        // The fixed prefix marks these lines in the provision log.
        logger.provisionLog(message = "igProvisionViewModel: $message")
    }
}
