/*
 * Asks the client from EnvoyApiClientHelper for its API version and turns the answer into one
 * boolean output, stored under "UPGRADE_REQUIRED". startWork wraps the asynchronous enqueue in a
 * future that the callback completes. A JSON reply is parsed and its version compared with 02.50,
 * a reply that is not JSON counts as needing an upgrade, and an error fails the work. The callback
 * writes isUpdateRequired before it calls createOutputData, which reads it.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalvaza.installer.core.data.envoy.XApiVersionResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class XApiVersionCheckWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : ListenableWorker(context, workerParams) {
    var isUpdateRequired = false

    override fun startWork(): ListenableFuture<Result> {
        Timber.i("verify XApi version check Worker do work begins...")
        return CallbackToFutureAdapter.getFuture { callback ->
            EnvoyApiClientHelper.getClient(context)?.getApiVersion()?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Check XApi version  - Response : ${response?.contentType()}")

                    if (response?.contentType()?.let { it.type == "application" && it.subtype == "json" } == true) {
                        val resp = response?.byteStream()?.bufferedReader().use { it?.readText() }
                        val result = Gson().fromJson(resp, XApiVersionResponse::class.java)

                        // Any API version other than 02.50 requires an update
                        isUpdateRequired = !(result?.api_version?.compareTo("02.50") == 0)
                        callback.set(Result.success(createOutputData()))
                    } else {
                        isUpdateRequired = true
                        callback.set(Result.success(createOutputData()))
                    }

                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Check XApi version api  - Error : $response")
                    // A failure carries no output data, so UPGRADE_REQUIRED appears only on
                    // success.
                    callback.set(Result.failure())
                }
            })
        }
    }

    internal fun createOutputData(): Data {
        return Data.Builder()
            .putBoolean("UPGRADE_REQUIRED", isUpdateRequired)
            .build()
    }
}
