/*
 * Wraps the repo's firmware update state request in a suspending call that returns whatever
 * FirmwareUpdateStateListener receives.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.suspendCoroutine

class FirmwareUpdateStateFetcher(
    private val repo: ObteRenRepo,
    private val context: Context
) {

    /**
     * A plain suspendCoroutine is not cancellable, so the caller waits until the listener resumes
     * it.
     */
    suspend fun fetch(scope: CoroutineScope): EnsembleUpdateStateData? =
        suspendCoroutine { continuation ->
            repo.getFirmwareUpdateState(context, callCompleteListener = FirmwareUpdateStateListener(scope, continuation))
        }
}
