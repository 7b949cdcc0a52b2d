/*
 * Resumes a waiting coroutine with an ensemble status response. The interface callback receives
 * untyped data, casts it, and passes it to the typed overload, which does the resuming.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class EnsembleStatusResponseListener<T>(
  private val continuation: CancellableContinuation<T>
) : CallCompleteListener<Any?> {

  @Suppress("UNCHECKED_CAST")
  override fun onComplete(isSuccess: Boolean?, data: Any?) {
    // A non-null value of any other type throws ClassCastException here.
    onComplete(isSuccess, data as EnsembleStatusResponse?)
  }

  @Suppress("UNCHECKED_CAST")
  fun onComplete(isSuccess: Boolean?, data: EnsembleStatusResponse?) {
    if (continuation.isActive) {
      continuation.resume(data as T)
    }
  }
}
