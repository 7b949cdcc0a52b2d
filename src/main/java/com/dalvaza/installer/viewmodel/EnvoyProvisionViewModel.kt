/*
 * Connects the provisioning screen to EnvoyProvisionRepo. Each LiveData field is the repository's
 * own instance, so pairing, provision status and state, last provision detail and device lists
 * posted there reach observers unchanged. fetchEnvoyData sets the repository's two provisioning
 * flags before it starts a fetch. verifyProvision asks the repository to provision.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerials
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.repository.EnvoyProvisionRepo

class EnvoyProvisionViewModel(application: Application) : SelroBexBaseViewModel<EnvoyProvisionRepo>(application, EnvoyProvisionRepo()) {
    /**
     * A getter that reads repository on each access, while envoyProvisionRepository below captures
     * it once at construction.
     */
    val repo get() = repository


    val envoyProvisionRepository : EnvoyProvisionRepo = repo

    var ensemblePairingData : MutableLiveData<EnsembleDevicesProvisionStatus?> =
        envoyProvisionRepository.ensemblePairingData

    var envoyProvisionStatus : MutableLiveData<List<ProvisionStatus>> =
        envoyProvisionRepository.envoyProvisionStatus

    var provisionState : MutableLiveData<ProvisionState> = envoyProvisionRepository.provisionState

    var lastProvisionData : MutableLiveData<EnvoyProvisionDetail> =
        envoyProvisionRepository.lastProvisionData

    var ensembleDevices : MutableLiveData<EnsembleDeviceSerials> =
        envoyProvisionRepository.ensembleDevices

    var ensembleDeviceToProvision : MutableLiveData<List<EnsembleDeviceSerial>> =
        envoyProvisionRepository.ensembleDeviceToProvision

    fun fetchEnvoyData(shouldStartProvision: Boolean) {
        // Both flags get the same value before the fetch is called, so the repository already
        // holds them when fetchEnvoyData runs.
        envoyProvisionRepository.apply {
            this.shouldStartProvision = shouldStartProvision
            provisionRequest = shouldStartProvision
        }.fetchEnvoyData(getApplication(), null, false)
    }

    fun verifyProvision() {
        envoyProvisionRepository.provisionEnvoy(context = getApplication())
    }

}
