/*
 * Bridges the ensemble inventory request into a coroutine. Success resumes with the received list.
 * An error first records a generic Envoy error on the repo and then resumes with null, so callers
 * get null for a failure and for a null body alike.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.remote.ApiCallback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import okhttp3.Headers

internal class EnsembleInventoryCallback(
    private val continuation: Continuation<List<EnsembleInventory>?>,
    private val repo: EnvoySummaryRepo,
    private val context: Context,
) : ApiCallback<List<EnsembleInventory>>() {

    override fun onSuccess(t: List<EnsembleInventory>?, headers: Headers) = continuation
        .resume(t)

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(R.string.unknown),
            Exception(error.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )

        // Resuming after setError means the error is recorded before the caller continues;
        // resuming a continuation twice throws, so each instance serves one request.
        continuation.resume(null)
    }
}
