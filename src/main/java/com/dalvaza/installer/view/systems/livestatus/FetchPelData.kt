/*
 * Suspends the caller until LiveStatusRepo.getPelData reports through a PelDataListener bound to
 * the receiver scope, then returns the Boolean that listener resumes with.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.suspendCoroutine

suspend fun CoroutineScope.fetchPelData(
    liveStatusRepo: LiveStatusRepo,
    context: Context
): Boolean {
    return suspendCoroutine { continuation ->
        liveStatusRepo.getPelData(
            context,
            PelDataListener(
                this,
                continuation
            )
        )
    }
}
