/*
 * Suspends until getFirmwareUpdateState reports through FirmwareUpdateStateListener, then returns
 * its data as T; cancelling the caller cancels the wait.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend inline fun <reified T> LiveStatusRepo.fetchFirmwareUpdateState(context: Context): T =
  suspendCancellableCoroutine<T> {
    getFirmwareUpdateState(context, FirmwareUpdateStateListener<T>(it))
  }
