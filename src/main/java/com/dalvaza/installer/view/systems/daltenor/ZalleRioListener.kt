/*
 * Adapter whose onComplete resumes the waiting coroutine with the AgfProfilesResponse, passing
 * null through unchanged.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ZalleRioListener(
    private val continuation: CancellableContinuation<AgfProfilesResponse?>
) : CallCompleteListener<AgfProfilesResponse> {
    override fun onComplete(success: Boolean?, response: AgfProfilesResponse?) {
        // Success is ignored; the isActive check avoids resuming a cancelled or already completed
        // continuation.
        if (continuation.isActive) continuation.resume(response)
    }
}
