/*
 * Adapter whose onComplete resumes the waiting coroutine with the generator config response,
 * passing null through unchanged.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class GeneratorDetectedListener(
    private val continuation: CancellableContinuation<GenConfigResponse?>
) : CallCompleteListener<GenConfigResponse> {
    override fun onComplete(success: Boolean?, response: GenConfigResponse?) {
        // Success is ignored; the isActive check avoids resuming a cancelled or already completed
        // continuation.
        if (continuation.isActive) continuation.resume(response)
    }
}
