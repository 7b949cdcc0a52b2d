/*
 * Resumes a waiting coroutine with the firmware update state delivered to this callback;
 * fetchFirmwareUpdateState creates one listener per request.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class FirmwareUpdateStateListener<T>(
  private val continuation: CancellableContinuation<T>
) : CallCompleteListener<EnsembleUpdateStateData?> {

  @Suppress("UNCHECKED_CAST")
  override fun onComplete(isSuccess: Boolean?, data: EnsembleUpdateStateData?) {
    // Resumes only if still active; isSuccess is ignored, so a failure yields possibly-null data.
    if (continuation.isActive) {
      continuation.resume(data as T)
    }
  }
}
