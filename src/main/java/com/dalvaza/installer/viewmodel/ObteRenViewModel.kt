/*
 * Forwards config, reading and envoy calls to its ObteRenRepo, passing the application context
 * except where a caller supplies one. The status and loading properties are taken from the repo
 * once at construction, so observers here watch the repo's own objects. fetchEnvoyData is the one
 * method with its own logic: it can show a loading message, then, when the repo's completion
 * callback fires, picks follow-up calls from the isAPOnly result and the flags it was given.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.repository.ObteRenRepo
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import java.util.ArrayList

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * View model for the dry contact screen; every call is forwarded to a ObteRenRepo created here
 * and exposed through the base class's repo.
 */
class ObteRenViewModel(application: Application) :
    MeterConfigViewModel<ObteRenRepo>(application, ObteRenRepo()) {

    val obteRenRepo: ObteRenRepo = repo

    val currentMeterReading = obteRenRepo.currentMeterReading
    val phasePowers = obteRenRepo.phasePowers

    /**
     * These are vars, so reassigning one here detaches it from the repo without changing the repo.
     */
    var areMetersEnabled = obteRenRepo.areMetersEnabled
    var deviceUpdated = obteRenRepo.deviceUpdated
    var obteRenStatus = obteRenRepo.obteRenStatus
    var isSolrovoReady = obteRenRepo.isSolrovoReady
    var obteRenError = obteRenRepo.obteRenError
    var obteRenLoading = obteRenRepo.obteRenLoading

    fun createOrUpdateObteRenLocally(context: Context, obteRenConfig: ObteRenConfigDataResponse, isDychronized: Boolean) {
        obteRenRepo.createOrUpdateObteRenLocally(context, obteRenConfig, isDychronized)
    }

    fun fetchObteRenConfigData(systemId: Long?) {
        obteRenRepo.fetchObteRenConfig(application, systemId)
    }

    /*
    * getStatus flag is to check if this call was made to just fetch
    * the device status and is not part of device validation operation
    * */
    fun fetchEnvoyData(isValidation: Boolean? = false, getStatus: Boolean = false) {
        Timber.i("Fetching envoy data")

        // Only an explicit true shows the loading text; null and false both skip it.
        if(isValidation == true)
            obteRenRepo.setObteRenLoading(application.getString(R.string.loading))

        obteRenRepo.fetchEnvoyData(application, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isAPOnly: Boolean) {
                // Example: getStatus true with isValidation null runs only the status fetch; both
                // true run both calls, status first.
                if (isAPOnly) {
                    if (getStatus) {
                        obteRenRepo.getObteRenStatus(application)
                    }

                    if (isValidation == true) {
                        // A null serial number is interpolated as the text null.
                        obteRenRepo.fetchEnsemblePairingStatus(application, "${currentEnvoySerialNumber?.value}")
                    }
                }
                else {
                    // To end the progress bar on initial load
                    obteRenRepo.setObteRenLoading()
                }
            }
        }, false)
    }

    fun getReadings(refresh: Boolean, silent: Boolean) {
        obteRenRepo.getReadings(application, refresh, silent)
    }

    fun sendObteRenConfigData(systemId: Long?, obteRenConfigData: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>) {
        obteRenRepo.sendObteRenConfig(application, systemId, obteRenConfigData)

    }

    fun sendObteRenConfigToEnvoy(
        context: Context,
        obteRenPostItem: ObteRenConfigDataResponse.ObteRenConfigDataResponseItem,
        callComplete: CallCompleteListener<ResponseBody>
    ) {
        // The caller's context and listener are passed through unchanged; this view model adds no
        // handling of the response.
        obteRenRepo.sendObteRenConfigToEnvoy(context,
            obteRenPostItem,
            callComplete)
    }
}
