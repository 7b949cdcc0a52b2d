/*
 * Resumes a waiting coroutine with a status listener's success flag, and drops callbacks that
 * arrive after cancellation or after the first resume.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.CancellableContinuation

class GeneratorStatusListener(private val it: CancellableContinuation<Boolean>) :
    SelroBexBaseRepo.StatusListener {
    override fun onComplete(isSuccess: Boolean) {
        if (!it.isActive) return
        it.resumeWith(Result.success(isSuccess))
    }
}
