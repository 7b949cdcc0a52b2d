/*
 * Exposes the integrator gateway repository's LiveData to the UI and forwards fetch and delete
 * requests to it, passing the application context. Each fetch hands the repository a
 * StatusListener, and every completion counts toward apiCallCount. The current gateway should be
 * set through setCurrentIntegratorGateway before data that depends on it is fetched.
 * fetchIGConnectionStatus updates the inherited isEnvoyEnlightenConnected flag.
 */
package com.dalvaza.installer.integratorgateway

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.daltenor.envoy.ApiCallCount
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

class IntegratorGatewayDetailViewModel(application: Application) :
    SelroBexBaseViewModel<IntegratorGatewayDetailRepo>(application, IntegratorGatewayDetailRepo()) {
    private val integratorGatewayDetailRepo = repository
    val integratorGatewaySummaryInfo: MutableLiveData<IntegratorGatewayInfoFromEnlighten> =
        integratorGatewayDetailRepo.integratorGatewaySummaryInfo
    val apiResult: MutableLiveData<String> = integratorGatewayDetailRepo.apiResult
    /**
     * Replaced, not mutated, on each completion, so whoever reads it gets a new instance after
     * every finished call.
     */
    var apiCallCount = ApiCallCount()
    val integratorGatewayData: MutableLiveData<IntegratorGatewayData> = integratorGatewayDetailRepo.integratorGatewayData

    fun setCurrentIntegratorGateway(integratorGateway: IntegratorGateway) {
        integratorGatewayDetailRepo.setSelectedIntegratorGateway(integratorGateway)
    }

    fun fetchIntegratorGatewayInfo() {
        integratorGatewayDetailRepo.fetchEnvoyData(getApplication(), object : SelroBexBaseRepo.StatusListener {
            // Counts the call whether isSuccess is true or false, so the completed count tracks
            // finished calls rather than successful ones.
            override fun onComplete(isSuccess: Boolean) {
                incrementApiCallCountIfEnabled()
            }
        })
    }

    fun deleteIntegratorGateway(systemId: Long, devices: ArrayList<String>) {
        integratorGatewayDetailRepo.deleteIntegratorGateway(getApplication(), systemId, devices)
    }

    fun fetchIGConnectionStatus(
        igInfo: IntegratorGatewayInfoFromEnlighten,
        envoySerialNumber: String
    ) {
        // Both conditions must hold; a serial match with selroBexStatus false, or any mismatch,
        // leaves the flag as it was, since this method only ever sets it to true.
        if (igInfo.serialNumber == envoySerialNumber &&
            igInfo.selroBexStatus
        )
            isEnvoyEnlightenConnected.value = true
    }

    fun fetchIntegratorGatewaySummary(systemId: Long) {
        integratorGatewayDetailRepo.fetchIntegratorGatewaySummary(
            getApplication(),
            systemId,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    incrementApiCallCountIfEnabled()
                }
            })
    }

    fun fetchIntegratorGatewayData() {
        integratorGatewayDetailRepo.fetchIntegratorGatewayData(getApplication(), object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                incrementApiCallCountIfEnabled()
            }
        })
    }

    private fun incrementApiCallCountIfEnabled() {
        // A total of -1 turns counting off; for example, with total 3 and completed 1, a
        // completion makes completed 2, but with total -1 completed stays at its value.
        if (apiCallCount.total != -1) {
            apiCallCount = apiCallCount.copy(completed = apiCallCount.completed + 1)
        }
    }
}
