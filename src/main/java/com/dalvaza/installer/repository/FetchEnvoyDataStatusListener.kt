/*
 * Handles the result of the AP-mode connection check: a false status calls the repo's no-argument
 * setLoading() and clears its ethernet, Wi-Fi and cellular connection values, while true only
 * logs.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import timber.log.Timber

class FetchEnvoyDataStatusListener(private val repo: SelroBexRepo) : SelroBexBaseRepo.StatusListener{
    override fun onComplete(status: Boolean) {
        if (!status) {
            repo.setLoading()
            repo.ethernetConnection.value = null
            repo.wifiConnection.value = null
            repo.cellularConnection.value = null
            Timber.i("Phone is not connected in AP Mode")
        } else {
            Timber.i("Phone is connected in AP Mode")
        }
    }
}
