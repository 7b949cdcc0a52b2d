/*
 * A WorkManager job that waits 30 seconds, needs a connected network, and then only checks whether
 * it may run. schedule builds the request through buildRequest and enqueues it as unique work
 * named by the tag with REPLACE, so scheduling the same tag again restarts the wait. doWork
 * succeeds only if it starts within ten seconds of its planned time and carries one of three known
 * tags. It does nothing else beyond returning success or failure.
 */
package com.dalvaza.installer.synchronization

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class SyncFirmwareUpgradeRequest(private val context: Context, private val workerParams: WorkerParameters) : Worker(context, workerParams),
    CoroutineScope by MainScope() {

    companion object {
        /** Builds the firmware upgrade sync job that will delay and expire after a while */
        private fun buildRequest(tag: String): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val currentTime = System.currentTimeMillis()
            // Start_Time is the planned run time, equal to now plus the 30 second initial delay.
            // For example, scheduling at 1,000,000 ms stores 1,030,000.
            val timeOut = currentTime + 30 * 1000
            val inputData = Data.Builder().putLong("Start_Time", timeOut).build()
            val request: OneTimeWorkRequest.Builder =
                OneTimeWorkRequestBuilder<SyncFirmwareUpgradeRequest>()
                    .setInitialDelay(30000, TimeUnit.MILLISECONDS)
                    .setInputData(inputData)
                    .setConstraints(constraints)
                    .addTag(tag)

            return request.build()
        }

        /** Schedules the job using the workmanager with  a REPLACE policy */
        fun schedule(context: Context, tag: String) {
            val request = buildRequest(tag)
            // The tag doubles as the unique work name, so each tag has at most one pending job.
            WorkManager.getInstance(context).enqueueUniqueWork(
                tag,
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }

    override fun doWork(): Result {

        val syncStartTime = inputData.getLong("Start_Time", 0)
        val currentTime = System.currentTimeMillis()
        // With Start_Time 1,030,000, a run at 1,035,000 gives 5,000 ms and passes. A run held back
        // by the network until 1,045,000 gives 15,000 ms and fails. A missing Start_Time reads as
        // 0, so the gap is the full clock value and the job fails.
        if (currentTime - syncStartTime > (10 * 1000) || tags.isEmpty()) {
            //if the job has expired return failure
            return Result.failure()
        }

        // The job is accepted only when at least one of these three tags was added at scheduling;
        // any other tag returns failure even inside the time window.
        if (!tags.contains("sync_firmware_upgrade_request_job")
            && !tags.contains("enlighten_sync_firmware_upgrade_request_job")
            && !tags.contains("sync_mseries_firmware_update_request_job")) {
            return Result.failure()
        }
        val jobTag = ArrayList(tags)[0]
        return Result.success()

    }

}
