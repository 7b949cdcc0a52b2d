/*
 * Drives the ensemble software update flow: each call forwards to an EnsembleSoftwareRepo created
 * with this view model and passes the application context, while update state is read through repo
 * values copied into properties here.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.repository.EnsembleSoftwareRepo

class EnsembleSoftwareUpdateViewModel(application: Application) : SelroBexBaseViewModel<EnsembleSoftwareRepo>(
    application,
    EnsembleSoftwareRepo()
) {
    val repo get() = repository

    val ensembleUpdateRepo: EnsembleSoftwareRepo = repo

    /**
     * These vars hold what the repo fields referenced at construction; reassigning one here does
     * not change the repo.
     */
    var ensembleDevices = ensembleUpdateRepo.ensembleDevices
    var envoyTimeStamp = ensembleUpdateRepo.envoyTimeStamp
    var latestSoftwareVersion = ensembleUpdateRepo.latestSoftwareVersion
    var estimatedTimeLeft = ensembleUpdateRepo.estimatedTimeLeft

    /**
     * refresh defaults to false and goes straight to the repo.
     */
    fun fetchEnsembleUpdateState(refresh: Boolean = false) {
        ensembleUpdateRepo?.let {
            it.fetchEnsembleUpdateState(getApplication(), refresh)
        }
    }

    fun fetchEnvoyInfo() {
        ensembleUpdateRepo.fetchEnvoyData(getApplication())
    }

    fun updateAllEnsembleDevices() {
        ensembleUpdateRepo.updateAllEnsembleDevices(getApplication())
    }
}
