/*
 * Adapter whose onComplete resumes the waiting coroutine with the inverter communication map,
 * passing null through unchanged.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.util.HashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class InverterCommunicationListener(
    private val continuation: CancellableContinuation<HashMap<String, Int>?>
) : CallCompleteListener<HashMap<String, Int>> {
    override fun onComplete(success: Boolean?, response: HashMap<String, Int>?) {
        // Success is ignored; the isActive check avoids resuming a cancelled or already completed
        // continuation.
        if (continuation.isActive) continuation.resume(response)
    }
}
