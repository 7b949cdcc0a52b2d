/*
 * Pull worker: when it fires on time it runs SyncPull, then always enqueues the next daily pull
 * request under its own tag, even when the sync was skipped.
 */
package com.dalvaza.installer.synchronization

import android.content.Context

import androidx.work.WorkerParameters

import timber.log.Timber

class DailySyncPullJob(
    context: Context,
    workerParams: WorkerParameters
) : DailySyncBaseJob(context, workerParams) {

    override fun run(shouldRun: Boolean) {
        if (shouldRun) {
            Timber.i("SYNC-JOB: Job for updating firmware and profile is triggered!!!!")
            SyncPull.run(context)
        }
        scheduleOrUpdate(context, "daily_sync_pull_job")
    }
}
