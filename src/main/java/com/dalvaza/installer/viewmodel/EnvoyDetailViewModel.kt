/*
 * Connects the Envoy detail screen to EnvoyDetailRepo. It exposes the repo's summary, readings,
 * forced-off state and API result, and starts three kinds of request. Envoy data fetches go
 * straight to the repo. The summary request is sent through the OAuth client, but only during the
 * Envoy reporting stage and only while the device is online. The power production state is sent
 * through the Envoy client, and its completion status is published to powerProductionUpdatedState.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.PowerProductionStateData
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.repository.EnvoyDetailRepo
import com.dalvaza.installer.repository.EnvoySummeryCallback
import com.dalvaza.installer.repository.UpdatePowerProductionStateCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

class EnvoyDetailViewModel constructor(application: Application) :
    SelroBexBaseViewModel<EnvoyDetailRepo>(application, EnvoyDetailRepo()) {
    val repo get() = repository


    private val deviceAndArrayRepo = repo
    val envoySummaryInfo = deviceAndArrayRepo.envoySummaryInfo
    val readingFromEnvoy = deviceAndArrayRepo.readingFromEnvoy
    val powerForcedOffState = deviceAndArrayRepo.powerForcedOffState
    val apiResult = deviceAndArrayRepo.apiResult
    /**
     * Holds the status from the power production callback, which may be null.
     */
    var powerProductionUpdatedState = MutableLiveData<Boolean>()

    /**
     * Fetches the data from Envoy.
     */
    fun fetchEnvoyInfo(isFromThreadCall: Boolean = false) {
        deviceAndArrayRepo.fetchEnvoyData(getApplication<Application>(), null, false)
    }

    fun fetchEnvoySummery(envoyId: Long) {
        deviceAndArrayRepo.apply {
            getApplication<Application>()?.also { context ->
                if (SiteDataManager.getInstance().isEnvoyReportingStage()) {
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        // The loading message is set only after the online check passes.
                        setLoading(context.getString(R.string.loading))
                        OAuthApiClientHelper.getInstance(context)?.apply {
                            getEnvoySummery(envoyId)?.enqueue(
                                EnvoySummeryCallback(deviceAndArrayRepo, context, envoyId)
                            )
                        }
                    } else {
                        // When offline, the message goes to networkError and no request is made.
                        networkError.value = context.getString(R.string.network_unavailable)
                    }
                }
            }
        }
    }

    fun updatePowerProductionState(forcedOff: Boolean) {
        deviceAndArrayRepo.apply {
            getApplication<Application>().also { context ->
                EnvoyApiClientHelper.getClient(context)?.apply {
                    // The body carries a one-element list, so forcedOff true sends [1] and false
                    // sends [0]. No loading message is set before this request.
                    setPowerProductionState(
                        PowerProductionStateData(
                            listOf(
                                if (forcedOff) {
                                    1
                                } else {
                                    0
                                }
                            )
                        )
                    )?.apply {
                        enqueue(
                            UpdatePowerProductionStateCallback(
                                object : CallCompleteListener<Any?> {
                                    // Publishes the status as received, then calls setLoading with
                                    // no message, the form used here once the call has completed.
                                    override fun onComplete(status: Boolean?, data: Any?) {
                                        powerProductionUpdatedState.value = status
                                        deviceAndArrayRepo.setLoading()
                                    }
                                }
                            )
                        )
                    }
                }
            }
        }
    }
}
