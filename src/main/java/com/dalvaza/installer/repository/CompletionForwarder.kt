package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener

/**
 * kind selects the branch; target must be a CallCompleteListener<Any?> for kinds 0 and 1, otherwise the
 * cast throws.
 */
class CompletionForwarder<T>(private val kind: Int, private val target: Any?) : CallCompleteListener<Any?> {
  override fun onComplete(success: Boolean?, data: Any?) = when (kind) {
    // Both kinds ignore the received body and report success to the wrapped listener.
    0 -> (target as CallCompleteListener<Any?>).onComplete(true, null)
    1 -> (target as CallCompleteListener<Any?>).onComplete(true, null)
    else -> throw NullPointerException()
  }
}
