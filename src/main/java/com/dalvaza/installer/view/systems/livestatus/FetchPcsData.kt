/*
 * Suspends the caller until LiveStatusRepo.getPcsData reports through a PcsDataListener bound to
 * the receiver scope, then returns the Boolean that listener resumes with.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.suspendCoroutine

suspend fun CoroutineScope.fetchPcsData(
    liveStatusRepo: LiveStatusRepo,
    context: Context
): Boolean {
    return suspendCoroutine { continuation ->
        liveStatusRepo.getPcsData(
            context,
            PcsDataListener(
                this,
                continuation
            )
        )
    }
}
