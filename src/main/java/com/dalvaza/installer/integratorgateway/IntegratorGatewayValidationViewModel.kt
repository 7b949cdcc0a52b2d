package com.dalvaza.installer.integratorgateway

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Checks an integrator gateway site: the consumption meter must be enabled, every envoy of the
 * system must be discovered by the integrator gateway and talking to it, and the integrator
 * gateway must be in integrator mode. When every row passes, the completion time is stored for
 * the site so that the system status and the sync see the validation as done.
 */
@HiltViewModel
class IntegratorGatewayValidationViewModel @Inject constructor(
    application: Application,
    private val validationRepo: IntegratorGatewayValidationRepo,
    private val preferencesManager: PreferencesManager,
    private val eventManager: DalvazaEventManager
) : SelroBexBaseViewModel<IntegratorGatewayValidationRepo>(application, validationRepo) {

    val validationStatusList: MutableLiveData<ArrayList<IntegratorGatewayValidationStatus>> =
        validationRepo.validationStatusList
    val validationError = MutableLiveData<String?>()
    val validationSuccess = MutableLiveData<String?>()

    /** Finds the gateway the phone is connected to, which drives the connection ribbon. */
    fun fetchIGInfo() {
        validationRepo.fetchEnvoyData(getApplication())
    }

    /** Lists every check of the system as in progress until the meters arrive. */
    fun populateRV(context: Context, system: EnSystem) {
        val statusList = ArrayList<IntegratorGatewayValidationStatus>()
        statusList.add(IntegratorGatewayValidationStatus(headerText = context.getString(R.string.integrator_gateway_validation)))
        statusList.add(
            IntegratorGatewayValidationStatus(
                state = State.IN_PROGRESS,
                statusText = context.getString(R.string.consumption_meter),
                type = IntegratorGatewayValidationType.CONSUMPTION_METER
            )
        )
        system.envoys?.forEach { envoy ->
            statusList.add(
                IntegratorGatewayValidationStatus(
                    state = State.IN_PROGRESS,
                    statusText = envoy.serialNumber,
                    type = IntegratorGatewayValidationType.IQ_GATEWAY
                )
            )
        }
        system.integratorGateways?.forEach { integratorGateway ->
            statusList.add(
                IntegratorGatewayValidationStatus(
                    state = State.IN_PROGRESS,
                    statusText = context.getString(R.string.integrator_gateway) + " - " + integratorGateway.serialNumber,
                    type = IntegratorGatewayValidationType.EXTERNAL_GATEWAY
                )
            )
        }
        validationStatusList.value = statusList
    }

    /** Reads the meters from the connected gateway, then settles every row of the list. */
    fun fetchMeters(system: EnSystem, integratorGatewayData: IntegratorGatewayData) {
        validationRepo.fetchMeters(object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                updateValidationStatus(system, integratorGatewayData)
            }
        })
    }

    private fun updateValidationStatus(system: EnSystem, integratorGatewayData: IntegratorGatewayData) {
        val context = getApplication<Application>()
        val statusList = validationStatusList.value ?: return
        val consumptionMeterEnabled = validationRepo.meterResponse.value?.any {
            (it.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION ||
                    it.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION) && it.isEnabled
        } == true
        val integratorGateway = integratorGatewayData.integratorGateway
        statusList.forEach { status ->
            when (status.type) {
                IntegratorGatewayValidationType.CONSUMPTION_METER -> {
                    status.state = if (consumptionMeterEnabled) State.COMPLETE else State.INCOMPLETE
                    status.statusValue = context.getString(if (consumptionMeterEnabled) R.string.enabled else R.string.disabled)
                }
                IntegratorGatewayValidationType.IQ_GATEWAY -> {
                    // An envoy counts as linked only when the integrator gateway discovered it and
                    // reports its communication as active.
                    val gateway = integratorGateway?.gateways?.find { it.serialNumber == status.statusText }
                    val connected = gateway != null && gateway.discovered && gateway.communication == "active"
                    status.state = if (connected) State.COMPLETE else State.INCOMPLETE
                    status.statusValue = context.getString(if (connected) R.string.connected else R.string.not_connected)
                }
                IntegratorGatewayValidationType.EXTERNAL_GATEWAY -> {
                    val integratorMode = integratorGateway?.mode == true
                    status.state = if (integratorMode) State.COMPLETE else State.INCOMPLETE
                    status.statusValue = context.getString(if (integratorMode) R.string.connected else R.string.not_connected)
                }
                null -> {}
            }
        }
        validationStatusList.value = statusList

        val failed = statusList.filter { it.state == State.INCOMPLETE }
        if (failed.isEmpty()) {
            preferencesManager.setSiteDetailsInPreferences(
                system.systemId.toString(),
                "INTEGRATOR_GATEWAY_VALIDATION",
                System.currentTimeMillis()
            )
            validationError.value = ""
            validationSuccess.value = context.getString(R.string.validation_successful)
            eventManager.logEvent("integrator_gateway_validation", DalvazaEventParam(status = "completed"))
        } else {
            validationSuccess.value = ""
            validationError.value = if (failed.any { it.type == IntegratorGatewayValidationType.CONSUMPTION_METER })
                context.getString(R.string.meter_not_enabled_error_consumption_meter)
            else
                context.getString(R.string.not_connected_to_integrator_gateway)
            eventManager.logEvent("integrator_gateway_validation", DalvazaEventParam(status = "failed"))
        }
    }
}
