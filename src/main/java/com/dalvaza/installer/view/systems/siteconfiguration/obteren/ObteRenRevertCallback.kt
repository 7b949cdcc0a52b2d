/*
 * Receives the result of reverting a manual override for one config entry. Both outcomes only
 * write an info log naming the entry. They change no state, ignore the body, code and headers, and
 * retry nothing.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class ObteRenRevertCallback(private val data: ObteRenConfigData) : ApiCallback<ResponseBody>() {
    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        Timber.i("Successfully manual override for Auxiliary Contact Status to false for %s", data.name)
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Error while reverting manual override for Auxiliary Contact Status to false for %s", data.name)
    }
}
