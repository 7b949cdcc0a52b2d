/*
 * Exposes an ensemble software update screen's state and actions by passing each call through to
 * the EnsembleSoftwareRepo that the base class receives at construction. Fetch and update methods
 * forward the Application context.
 */
package com.dalvaza.installer.view.systems.essupdate

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import kotlinx.coroutines.launch

class EnsembleSoftwareUpdateViewModel(application: Application) :
    SelroBexBaseViewModel<EnsembleSoftwareRepo>(application, EnsembleSoftwareRepo()) {

    private val ensembleUpdateRepo = repository

    /**
     * These fields are read once at construction and keep the repository's objects. Later changes
     * reach the screen only if the repository mutates those objects rather than reassigning its
     * properties.
     */
    val ensembleDevices = ensembleUpdateRepo.ensembleDevices
    val envoyTimeStamp = ensembleUpdateRepo.envoyTimeStamp
    private var isEnvoyUptoDate = ensembleUpdateRepo.isEnvoyUptoDate
    val latestSoftwareVersion = ensembleUpdateRepo.latestSoftwareVersion
    val estimatedTimeLeft = ensembleUpdateRepo.estimatedTimeLeft
    val totalDuration = ensembleUpdateRepo.totalDuration
    val siteSync = ensembleUpdateRepo.siteSync
    val ensemblePairingData = ensembleUpdateRepo.ensemblePairingData

    fun fetchEnsembleUpdateState(showProgress: Boolean = false) {
        ensembleUpdateRepo.fetchEnsembleUpdateState(getApplication(), showProgress)
    }

    /**
     * Updates all the Ensemble devices
     */
    fun updateAllEnsembleDevices() {
        ensembleUpdateRepo.updateAllEnsembleDevices(getApplication())
    }

    fun fetchEnvoyInfo() {
        ensembleUpdateRepo.fetchEnvoyData(getApplication())
    }

    fun fetchEnsemblePairingStatus() {
        // Only this call runs in a coroutine. It is tied to viewModelScope and is cancelled when
        // the ViewModel is cleared, while the other methods invoke the repository directly.
        viewModelScope.launch { ensembleUpdateRepo.fetchEnsemblePairingStatus(getApplication()) }
    }
}
