/*
 * Runs as a WorkManager worker that can send a restart-page request and then completes with
 * success. startWork wraps the work in CallbackToFutureAdapter: the RESTART_PAGE_REQUIRED input
 * flag decides whether a request is sent. When a request is sent, it is enqueued asynchronously
 * and a java.util.Timer later sets the completer, so the returned future resolves on the timer
 * thread rather than in the API callback.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.google.common.util.concurrent.ListenableFuture
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask

class RestartPageProcessWorker(private val context: Context, workerParams: WorkerParameters)
    : ListenableWorker(context, workerParams) {

    override fun startWork(): ListenableFuture<Result> {
        Timber.i("Restart Page Process worker do work begins...")
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Result> ->
            val isRestartPageRequired = inputData.getBoolean("RESTART_PAGE_REQUIRED", false)
            Timber.i("Profile restart page api required ? :: $isRestartPageRequired")

            // Success is set here and the worker returns without sending the restart request
            // or starting the timer.
            if(!isRestartPageRequired) {
                completer.set(Result.success())
                return@getFuture "RestartPageProcessWorker"
            }
            // If getClient returns null, the !! throws inside the getFuture block, which fails the
            // returned future and so the work.
            EnvoyApiClientHelper.getClient(context)!!.restartPageProcess()
                .enqueue(object : ApiCallback<ResponseBody>() {
                    // Both callbacks only log and never touch the completer, so the API outcome
                    // does not change the worker result.
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("Restart Page Process worker api  - Response : $response")
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Restart Page Process worker api  - Error : $response")
                    }
                })
                //Reports success after 30 seconds regardless of the API result.
            val timerTask = object : TimerTask() {
                override fun run() {
                    Timber.i("Post restart page success callback after 30 sec..")
                    completer.set(Result.success())
                }
            }
            Timer().schedule(timerTask, Constants.TimeConstants.SECONDS_30)
            // The value returned from the getFuture block serves only as a debug label for the
            // future, like the string on the early path.
            timerTask
        }
    }
}
