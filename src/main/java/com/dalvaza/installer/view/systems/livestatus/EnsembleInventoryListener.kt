/*
 * Resumes a waiting coroutine with the ensemble inventory list delivered to this callback.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class EnsembleInventoryListener<T>(
  private val continuation: CancellableContinuation<T>
) : CallCompleteListener<List<EnsembleInventory>> {

  @Suppress("UNCHECKED_CAST")
  override fun onComplete(isSuccess: Boolean?, data: List<EnsembleInventory>?) {
    // Resumes only while still active; isSuccess is ignored, so a failed call resumes with
    // whatever data arrives, possibly null.
    if (continuation.isActive) {
      continuation.resume(data as T)
    }
  }
}
