/*
 * Job that logs, runs SyncPull with the job's context, and always reports success.
 */
package com.dalvaza.installer.synchronization

import com.evernote.android.job.Job
import timber.log.Timber

class SyncPullJob : Job() {
    override fun onRunJob(params: Params): Result {
        Timber.i("SYNC-JOB: Sync Pull Initiating")
        SyncPull.run(context)
        return Result.SUCCESS
    }
}
