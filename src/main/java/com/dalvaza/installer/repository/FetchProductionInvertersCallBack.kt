/*
 * Acts as the network callback for a production inverter fetch. When the fetch completes, it runs
 * repo.setLoading() and logs a generic Envoy error on failure, then hands the success flag to the
 * optional status listener.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.NetworkUtility

import timber.log.Timber

class FetchProductionInvertersCallBack(
    private val repo: MeterConfigBaseRepo,
    private val context: Context,
    private val statusListener: SelroBexBaseRepo.StatusListener?
) : NetworkUtility.NetworkCallBack {
    override fun onComplete(isSuccessFull: Boolean) {
        // setLoading() runs on success and failure alike, before the listener is told.
        repo.setLoading()
        if (!isSuccessFull) {
            Timber.i("fetchProductionInverters - ${context.getString(R.string.unknown_error_envoy)}")
        }
        statusListener?.onComplete(isSuccessFull)
    }
}
