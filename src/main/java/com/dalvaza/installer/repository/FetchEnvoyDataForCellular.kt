package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import timber.log.Timber

/**
 * Fetches cellular details only when the phone is on the envoy's AP network. Otherwise it only
 * logs.
 */
class FetchEnvoyDataForCellular(private val repo: SelroBexRepo, private val context : Context) : SelroBexBaseRepo.StatusListener{
    override fun onComplete(status: Boolean) {
        if (status) {
            repo.fetchCellularDetail(context)
            Timber.i("Phone is connected in AP Mode")
        } else {
            Timber.i("Phone is not connected in AP Mode")
        }
    }
}
