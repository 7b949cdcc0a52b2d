/*
 * Completion listener that hands the firmware update state back to the coroutine suspended in
 * FirmwareUpdateStateFetcher.fetch.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class FirmwareUpdateStateListener(
    private val scope: CoroutineScope,
    private val continuation: Continuation<EnsembleUpdateStateData?>
) : CallCompleteListener<EnsembleUpdateStateData?> {

    /**
     * The success flag is ignored; null data resumes the caller with null, and nothing resumes
     * once the scope is inactive.
     */
    override fun onComplete(success: Boolean?, data: EnsembleUpdateStateData?) {
        if (scope.isActive) {
            continuation.resume(data)
        }
    }
}
