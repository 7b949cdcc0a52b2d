/*
 * Runs a background job that calls the update-profile-key endpoint, but only when its input flag
 * says the update is needed, and reports through its output whether a page restart is required.
 * The network callback runs asynchronously inside the future. On a success with response code 0 it
 * sets the isRestartPageRequired field, and createOutputData then reads that field, so the flag
 * must be set before the output is built.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalvaza.installer.core.data.envoy.UpdateProfileKeyResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.google.common.util.concurrent.ListenableFuture
import okhttp3.Headers
import timber.log.Timber

class UpdateProfileKeyWorker(private val context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {

    /**
     * Written only through setRestartPageRequired. It stays false unless a successful response has
     * code 0.
     */
    private var isRestartPageRequired = false

    override fun startWork(): ListenableFuture<Result> {

        Timber.i("Update profile key worker do work begins...")
        // UploadMobilePackageFileWorker writes this same key into its success outputs.
        val isUpdateProfileKeyVersionSatisfied =
            inputData.getBoolean("UPDATE_PROFILE_KEY_REQUIRED", false)
        Timber.i("isUpdateProfileKeyVersionSatisfied :: $isUpdateProfileKeyVersionSatisfied")

        // After a failure here the work returns at once and the request below is not sent.
        return CallbackToFutureAdapter.getFuture { callback ->
            if(!isUpdateProfileKeyVersionSatisfied) {
                callback.set(Result.failure())
                return@getFuture null
            }

            EnvoyApiClientHelper.getClient(context)!!.updateProfileKey()
                .enqueue(object: ApiCallback<UpdateProfileKeyResponse>() {
                    override fun onError(
                        code: Int,
                        response: Any?,
                        headers: Headers?
                    ) {
                        Timber.i("Update profile key api  - Error : $response")
                        callback.set(Result.failure())
                    }

                    override fun onSuccess(
                        response: UpdateProfileKeyResponse?,
                        headers: Headers
                    ) {
                        Timber.i("Update profile key api  - Response : $response")
                        // A null response still leads to success, with RESTART_PAGE_REQUIRED
                        // false.
                        response?.let {
                            if(it.responseCode == 0){
                                setRestartPageRequired(true)
                            }
                        }
                        // Success is reported for any response code. Only code 0 changes the
                        // output flag.
                        callback.set(Result.success(createOutputData()))
                    }
                })
        }
    }

    fun setRestartPageRequired(isRestartPageRequired: Boolean) {
        this.isRestartPageRequired = isRestartPageRequired
    }

    /**
     * Example: after a code-0 response the output holds RESTART_PAGE_REQUIRED=true. After any
     * other code, or a null body, it holds false.
     */
    @VisibleForTesting
    internal fun createOutputData(): Data =
        Data.Builder()
            .putBoolean(
                "RESTART_PAGE_REQUIRED",
                isRestartPageRequired
            )
            .build()
}
