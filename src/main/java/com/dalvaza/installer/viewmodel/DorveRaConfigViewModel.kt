/*
 * Exposes a meter-configuration repository's state to the UI and drives two requests through it.
 * getMeters hands fetching straight to the repository. getProductionInverterStatus first checks
 * whether the phone is on an Envoy access point, and only then enqueues a production-status call.
 * That call's callback writes into the repository's isLoading, errorText and
 * productionStatusResponse and chains FetchProductionInvertersCallBack, so results reach the UI
 * only through the repository's fields.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.repository.FetchProductionInvertersCallBack
import com.dalvaza.installer.repository.DorveRaConfigRepo
import com.dalvaza.installer.repository.ProductionInvertersListener
import com.dalvaza.installer.utils.EnvoyHelper

import java.util.ArrayList

class DorveRaConfigViewModel(application: Application) :
    MeterConfigViewModel<DorveRaConfigRepo>(application, DorveRaConfigRepo()) {
    /**
     * Same repository object that was handed to the superclass constructor, so this view model and
     * the base class share one state.
     */
    private val meterConfigRepo = super.repo

    /**
     * Each property below is read once at construction and holds the object the repository field
     * held then; assigning a new value to one of the vars here does not change the repository.
     */
    var currentStep = meterConfigRepo.currentStep
    val currentMeter = meterConfigRepo.currentMeter
    val currentMeterReading = meterConfigRepo.currentMeterReading
    val phaseError = meterConfigRepo.phaseError
    val initialPhaseError = meterConfigRepo.initialPhaseError
    val phaseDesc = meterConfigRepo.phaseDesc
    val phasePowers = meterConfigRepo.phasePowers
    var showSkipWizard = meterConfigRepo.showSkipWizard
    var selectedPhase = meterConfigRepo.selectedPhase
    var productionStatusResponse: MutableLiveData<ArrayList<ProductionStatusResponse>> =
        meterConfigRepo.productionStatusResponse
    var totalPowerProduction = meterConfigRepo.totalPowerProduction
    var errorTitleDesc = meterConfigRepo.errorTitleDesc

    // Fetches the meters through the repo
    fun getMeters(skipCache: Boolean = false, showLoading: Boolean = true, showError: Boolean = true) {
        meterConfigRepo.getMeters(application, skipCache, showLoading, showError)
    }

    fun getProductionInverterStatus(context: Context) {
        // The let block runs only when checkAPMode returns non-null, and its true result makes
        // isPhoneEnvoyConnected true; a null result makes the flag false and sends no request. The
        // flag is set before the enqueued response arrives.
        val onInvertersFetched = ProductionInvertersListener(meterConfigRepo)
        meterConfigRepo.isPhoneEnvoyConnected.value =
            EnvoyHelper.checkAPMode(context, meterConfigRepo.envoys.value)?.let {
                meterConfigRepo.isLoading.value = false
                // Default Envoy address unless overridden in the dev preferences
                EnvoyApiClientHelper.getClient(
                    context, DevPreferencesManager.getInstance(context)
                        .takeIf { it?.overrideIp == true }?.envoyIp ?: "172.30.1.1",
                    it
                ).getProductionStatus().enqueue(
                    NetworkUtility.getCallback(
                        meterConfigRepo.isLoading,
                        meterConfigRepo.errorText,
                        meterConfigRepo.productionStatusResponse,
                        FetchProductionInvertersCallBack(meterConfigRepo, context, onInvertersFetched)
                    )
                )
                true
            } == true
    }
}
