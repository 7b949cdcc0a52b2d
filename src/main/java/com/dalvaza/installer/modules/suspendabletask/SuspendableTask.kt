/*
 * Wraps a suspending computation so callers either start it or wait on the run in flight. The
 * latest result is kept in value, which starts as initialValue, and a CompletableDeferred is
 * published only while a run is active.
 */
package com.dalvaza.installer.modules.suspendabletask

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

abstract class SuspendableTask<I, O>(initialValue: O) {

    private var completableDeferred: CompletableDeferred<O>? = null
    private var value = initialValue
    private val _isRunning = AtomicBoolean(false)

    abstract suspend fun run(input: I): O

    suspend fun execute(input: I) {
        if (_isRunning.get()) return
        _isRunning.set(true)
        val deferred = CompletableDeferred<O>()
        completableDeferred = deferred
        try {
            value = run(input)
        } finally {
            // If run throws, waiters still resume with the previous value, and the exception
            // propagates to this caller.
            deferred.complete(value)
            completableDeferred = null
            _isRunning.set(false)
        }
    }

    suspend fun fetchOrAwait(input: I) {
        val deferred: Deferred<O>? = completableDeferred
        if (_isRunning.get() && deferred != null) deferred.await() else execute(input)
    }

    suspend fun getOrAwait(): O {
        completableDeferred?.await()
        return value
    }
}
