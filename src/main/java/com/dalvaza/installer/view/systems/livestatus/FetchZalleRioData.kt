/*
 * Suspends the caller until LiveStatusRepo.getEnvoyZalleRio reports through a
 * ZalleRioDataListener, which gets the receiver scope and continuation, and returns the Boolean it
 * is resumed with.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.suspendCoroutine

suspend fun CoroutineScope.fetchZalleRioData(
    liveStatusRepo: LiveStatusRepo,
    context: Context
): Boolean {
    return suspendCoroutine { continuation ->
        liveStatusRepo.getEnvoyZalleRio(
            context,
            ZalleRioDataListener(
                this,
                continuation
            )
        )
    }
}
