/*
 * Turns a status listener callback into the boolean result of a suspended meter fetch, and ignores
 * callbacks that come after cancellation or after a first resume.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.CancellableContinuation

class MetersStatusListener(private val it: CancellableContinuation<Boolean>) :
    SelroBexBaseRepo.StatusListener {
    override fun onComplete(isSuccess: Boolean) {
        if (!it.isActive) return
        it.resumeWith(Result.success(isSuccess))
    }
}
