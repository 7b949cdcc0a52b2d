/*
 * Lets a coroutine wait on a status callback: onComplete resumes the stored continuation with the
 * reported flag, so each listener serves one wait.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class GeneratorDetectedStatusListener(private val continuation: Continuation<Boolean>) : SelroBexBaseRepo.StatusListener {

    override fun onComplete(isConnected: Boolean) {
        continuation.resume(isConnected)
    }

}
