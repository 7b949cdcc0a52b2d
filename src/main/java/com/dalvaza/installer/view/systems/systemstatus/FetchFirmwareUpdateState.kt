/*
 * Turns the callback-based firmware update state request into a suspend call that returns the
 * response as is, null included. The listener's success flag is ignored.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun SystemStatusRepo.fetchFirmwareUpdateState(context: Context) =
    suspendCancellableCoroutine<EnsembleUpdateStateData?> {
        getFirmwareUpdateState(context, object : CallCompleteListener<EnsembleUpdateStateData?> {
            override fun onComplete(b: Boolean?, response: EnsembleUpdateStateData?) {
                // isActive is false after cancellation or after an earlier resume, so a repeated
                // callback never resumes twice.
                if (!it.isActive) return
                it.resumeWith(Result.success(response))
            }
        })
    }
