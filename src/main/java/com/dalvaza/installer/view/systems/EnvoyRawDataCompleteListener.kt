/*
 * Bridges a callback into a coroutine: onComplete resumes the waiting continuation with the
 * result, whatever the success flag, unless the continuation is no longer active.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class EnvoyRawDataCompleteListener<T>(val continuation: CancellableContinuation<EnsembleRawData?>) : CallCompleteListener<EnsembleRawData> {
    override fun onComplete(success: Boolean?, result: EnsembleRawData?) {
        if (continuation.isActive) continuation.resume(result)
    }
}
