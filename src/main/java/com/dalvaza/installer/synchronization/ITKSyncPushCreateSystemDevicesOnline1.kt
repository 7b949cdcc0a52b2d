/*
 * Callback for a pushed EnSystem request that only logs the outcome: success writes one info line,
 * and error writes one with the status code; neither changes state.
 */
package com.dalvaza.installer.synchronization

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers

import timber.log.Timber

class ITKSyncPushCreateSystemDevicesOnline1 : ApiCallback<EnSystem?>() {

    override fun onSuccess(response: EnSystem?, headers: Headers) {
        Timber.i("#ITKSync: ITKSync Success in update Limit Power Output")
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("#ITKSync: ITKSync Error in update Limit Power Output: $code")
    }
}
