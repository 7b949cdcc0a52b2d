/*
 * Suspends until fetchMeterData reports completion through MetersStatusListener, then returns its
 * success flag.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun SystemStatusRepo.fetchMeterStatus(context: Context) = suspendCancellableCoroutine<Boolean> {
    fetchMeterData(context, isForceRequest, MetersStatusListener(it), false)
}
