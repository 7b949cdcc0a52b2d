/*
 * Push worker: when it fires on time it pushes data through ITKSyncPush and then asks the event
 * manager to sync logs, skipping that step if no instance is returned. In either case it then
 * enqueues the next daily push request under its own tag.
 */
package com.dalvaza.installer.synchronization

import android.content.Context

import androidx.work.WorkerParameters

import com.dalvaza.installer.utils.DalvazaEventManager

import timber.log.Timber

class DailySyncPushJob(
    context: Context,
    workerParams: WorkerParameters
) : DailySyncBaseJob(context, workerParams) {

    override fun run(shouldRun: Boolean) {
        if (shouldRun) {
            Timber.i("SYNC-JOB: Sync Push Initiating")
            ITKSyncPush(context).sync()

            Timber.i("SYNC-JOB: Sync Events Push Initiating")
            DalvazaEventManager.getInstance(context)?.syncLogs()
        }
        scheduleOrUpdate(context, "daily_sync_push_job")
    }
}
