package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * This checks the scope, not the continuation, so a second callback would resume twice and throw.
 */
internal class ZalleRioDataListener<T>(
  private val scope: CoroutineScope,
  private val continuation: Continuation<T>
) : CallCompleteListener {

  @Suppress("UNCHECKED_CAST")
  override fun onComplete(isSuccess: Boolean?, data: Any?) {
    // A non-Boolean payload throws a cast exception here.
    onComplete(isSuccess, data as Boolean?)
  }

  @Suppress("UNCHECKED_CAST")
  fun onComplete(isSuccess: Boolean?, data: Boolean?) {
    if (scope.isActive) {
      continuation.resume(data as T)
    }
  }
}
