package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback helper that bridges firmware update state fetch to a suspending coroutine continuation.
 */
internal class FirmwareUpdateStateCallback(
    private val cont: CancellableContinuation<EnsembleUpdateStateData?>,
) : CallCompleteListener<EnsembleUpdateStateData> {
    /**
     * The status flag is discarded; a failed fetch resumes with whatever data came, often null.
     */
    override fun onComplete(status: Boolean?, data: EnsembleUpdateStateData?) {
        if (cont.isActive) {
            cont.resume(data)
        }
    }
}
