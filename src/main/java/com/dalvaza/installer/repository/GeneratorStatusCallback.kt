/*
 * Resumes the coroutine suspended in FetchGeneratorData with the generator status string, or with
 * null on error. A Continuation may be resumed only once, and each path here resumes it exactly
 * once.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class GeneratorStatusCallback(
    private val continuation: Continuation<String?>,
    private val repo: EnvoySummaryRepo,
    private val context: Context
) : ApiCallback<GeneratorsStatus>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            (context.getString(R.string.unknown)),
            Exception(error.toString()), ErrorShow.NONE, ErrorType.ENVOY
        )
        // The error is stored before resuming, so FetchGeneratorData's fallback entry follows a
        // recorded error.
        continuation.resume(null)
    }

    override fun onSuccess(body: GeneratorsStatus?, headers: Headers) {
        val response = body as GeneratorsStatus?
        continuation.resume(response?.status)
    }
}
