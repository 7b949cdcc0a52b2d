/*
 * Adapts an okhttp call to the NativeHttpsTask interface, running it either blocking on the
 * caller's thread or enqueued, depending on the session. Both paths end in the Callback methods,
 * which record a response or error, mark the task COMPLETED and notify the session delegate.
 * Cancellation and completion compete under the object's monitor, and whichever changes the state
 * first wins. A cancelled task therefore never reports completion, and a completed task ignores
 * cancel.
 */
package com.belritra.datacapture.core

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.belritra.datacapture.core.internal.module.https.HttpsSession
import com.belritra.datacapture.core.internal.module.https.NativeHttpsError
import com.belritra.datacapture.core.internal.module.https.NativeHttpsRequest
import com.belritra.datacapture.core.internal.module.https.NativeHttpsResponse
import com.belritra.datacapture.core.internal.module.https.NativeHttpsTask
import com.belritra.datacapture.core.internal.module.https.NativeHttpsTaskState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Implementation of [NativeHttpsTask] backed by an okhttp [Call].
 */
internal class OkHttpHttpsTask private constructor(
    private val session: HttpsSession,
    private val request: NativeHttpsRequest,
    private val call: Call,
    private val taskId: Int,
) : NativeHttpsTask(), Callback {

    private var response: NativeHttpsResponse? = null
    private var error: Throwable? = null
    /**
     * Moves from ACTIVE to COMPLETED or CANCELLED: cancel never overwrites COMPLETED, and the
     * callbacks never overwrite CANCELLED.
     */
    private var state = NativeHttpsTaskState.ACTIVE

    override fun getId(): Int {
        return taskId
    }

    override fun getProgress(): Float {
        // No incremental progress is tracked, so this is 0 until completion and then 1, and a
        // cancelled task stays at 0.
        return if (state == NativeHttpsTaskState.COMPLETED) 1f else 0f
    }

    override fun getRequest(): NativeHttpsRequest {
        return request
    }

    override fun start() {
        // Starting goes through execute instead, and this entry point always throws.
        throw UnsupportedOperationException()
    }

    fun execute() {
        if (session.isSynchronous()) {
            try {
                // In synchronous mode the callback methods run on the caller's thread before
                // execute returns.
                onResponse(call, FirebasePerfOkHttpClient.execute(call))
            } catch (exception: IOException) {
                onFailure(call, exception)
            }
        } else {
            // The task itself is passed as the Callback, so onResponse or onFailure runs on an
            // okhttp dispatcher thread.
            FirebasePerfOkHttpClient.enqueue(call, this)
        }
    }

    override fun cancel() {
        synchronized(this) {
            if (state == NativeHttpsTaskState.COMPLETED) {
                return
            }
            state = NativeHttpsTaskState.CANCELLED
        }
        // Runs outside the lock; an in-flight call then typically fails with IOException, which
        // onFailure ignores because the state is CANCELLED.
        call.cancel()
    }

    @Synchronized
    override fun getError(): NativeHttpsError? {
        // The stored Throwable is not passed on: any recorded error yields a new, empty
        // NativeHttpsError on every call.
        return error?.run { NativeHttpsError() }
    }

    @Synchronized
    override fun getResponse(): NativeHttpsResponse? {
        return response
    }

    @Synchronized
    override fun getState(): NativeHttpsTaskState {
        return state
    }

    override fun onFailure(call: Call, e: IOException) {
        synchronized(this) {
            if (state == NativeHttpsTaskState.CANCELLED) {
                return
            }
            error = e
            state = NativeHttpsTaskState.COMPLETED
        }
        // The delegate is invoked after the monitor is released.
        session.delegate?.didComplete(session, this)
    }

    override fun onResponse(call: Call, response: Response) {
        synchronized(this) {
            if (state == NativeHttpsTaskState.CANCELLED) {
                return
            }
            try {
                // Reading the body can throw IOException; the error is then kept and the response
                // stays null, but the state still becomes COMPLETED.
                this.response = buildResponse(response)
            } catch (exception: IOException) {
                error = exception
            }
            state = NativeHttpsTaskState.COMPLETED
        }
        session.delegate?.didComplete(session, this)
    }

    private fun buildResponse(response: Response): NativeHttpsResponse {
        val headers = response.headers
        val headersMap = LinkedHashMap<String, String>()
        for ((key, values) in headers.toMultimap()) {
            // Repeated header names are joined into one value: two values "a" and "b" become "a,
            // b".
            headersMap[key] = values.joinToString(", ")
        }

        // bytes() reads the whole body into memory, and a null body gives a null byte array.
        return NativeHttpsResponse(response.code, HashMap(headersMap), response.body?.bytes())
    }
}
