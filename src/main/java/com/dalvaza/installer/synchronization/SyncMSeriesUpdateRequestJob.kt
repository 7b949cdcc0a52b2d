/*
 * Starts the M-series firmware update request in a coroutine on the main scope and reports success
 * at once, without waiting for that request to finish or fail.
 */
package com.dalvaza.installer.synchronization

import com.dalvaza.installer.model.remote.DalvazaHelper
import com.evernote.android.job.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SyncMSeriesUpdateRequestJob : Job(), CoroutineScope by MainScope() {
    override fun onRunJob(params: Params): Result {

        launch {
            DalvazaHelper.processMSeriesFirmwareUpdateRequest(context)
        }
        return Result.SUCCESS
    }
}
