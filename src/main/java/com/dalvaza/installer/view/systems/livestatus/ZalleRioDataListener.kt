/*
 * Resumes a coroutine with the success flag of a completed call, but only while the given scope is
 * still active.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ZalleRioDataListener(
    private val scope: CoroutineScope,
    private val continuation: Continuation<Boolean>
) : CallCompleteListener<Boolean> {
    override fun onComplete(
        shouldPost: Boolean,
        isSuccess: Boolean
    ) {
        // Results arriving after the scope was cancelled are dropped
        if (scope.isActive) {
            // shouldPost plays no part and only isSuccess is passed on; a dropped result leaves
            // the continuation never resumed.
            continuation.resume(isSuccess)
        }
    }
}
