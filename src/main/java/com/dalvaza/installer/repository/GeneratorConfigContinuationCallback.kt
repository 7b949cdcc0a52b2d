package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.remote.ApiCallback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import okhttp3.Headers

/**
 * Bridges the generator config request to a suspended coroutine, resuming it once per response.
 */
internal class GeneratorConfigContinuationCallback(
    private val continuation: Continuation<GenConfigResponse?>,
    private val repo: EnvoySummaryRepo,
    private val context: Context,
) : ApiCallback<GenConfigResponse>() {

    override fun onSuccess(t: GenConfigResponse?, headers: Headers) = continuation.resume(t)

    /**
     * Records an Envoy error without showing it and resumes with null, so the waiting coroutine
     * continues.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(R.string.unknown),
            Exception(error.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )

        continuation.resume(null)
    }
}
