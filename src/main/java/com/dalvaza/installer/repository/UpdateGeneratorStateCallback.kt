/*
 * Reports the outcome of a generator toggle request to GeneratorMeterConfigRepo. Either result
 * calls setLoading() on the repo, then posts "failed" or "success" to generatorStatusRequest, and
 * the response body is ignored.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class UpdateGeneratorStateCallback(
    private val repo: GeneratorMeterConfigRepo,
    context: Context,
    joinerKey: String
) : ApiCallback<ResponseBody?>() {

    override fun onError(statusCode: Int, error: Any?, headers: Headers?) {
        repo.setLoading()
        Timber.i("Failed to update the generator status $error $statusCode")
        repo.generatorStatusRequest.value = "failed"
    }

    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        repo.setLoading()
        repo.generatorStatusRequest.value = "success"
    }

}
