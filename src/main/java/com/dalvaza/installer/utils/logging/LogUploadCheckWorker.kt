/*
 * Runs a self-rescheduling check that decides whether enough time has passed since the last
 * recorded log upload. If it has, the check saves the current time and enqueues LogUploadWorker at
 * once. Each run first re-enqueues itself, delayed by the configured interval, so checks repeat
 * whether or not an upload happens. The timestamp in preferences is the state shared between runs,
 * and zero forces an immediate upload.
 */
package com.dalvaza.installer.utils.logging

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.PreferencesManager
import java.util.concurrent.TimeUnit
import timber.log.Timber

class LogUploadCheckWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Re-enqueuing before the check keeps the chain alive even when this run returns failure
        // below.
        trigger(applicationContext, true)
        Timber.d("doWork: Starting log upload checker")

        val prefs = PreferencesManager.getInstance(applicationContext)
        // A null preferences instance also yields 0, so it takes the first-time upload path.
        val previousTimeInMillies: Long = prefs?.logUploadTime ?: 0

        if (previousTimeInMillies == 0L) {
            Timber.d("First time check, upload logs")
            performLogUpload()
            return Result.success()
        }

        val timeElapsedInMills = System.currentTimeMillis() - previousTimeInMillies
        val appConfig = ITKAppConfig.createInstance(applicationContext)
        val checkUploadIntervalInSeconds = appConfig?.itkLogUploadIntervalInSec?.toLong() ?: DEFAULT_TIME_IN_SEC.toLong() // default 15 minutes
        Timber.d("Time Interval passed in milliseconds = $timeElapsedInMills")

        // Example: an interval of 900 s is 900000 ms, so 600000 ms elapsed returns failure with no
        // upload and waits for the next queued check.
        return if (timeElapsedInMills > TimeUnit.SECONDS.toMillis(checkUploadIntervalInSeconds)) {
            Timber.d("Log Update Checker: Upload logs as time interval has passed")
            performLogUpload()
            Result.success()
        } else {
            return Result.failure()
        }
    }

    fun performLogUpload() {
        val prefs = PreferencesManager.getInstance(applicationContext)
        // The time is saved when the upload is enqueued, not when it completes, so a failed upload
        // still waits a full interval before the next one.
        prefs?.setLogUploadTime(System.currentTimeMillis())
        Timber.i("Saved log time in preferences")
        LogUploadWorker.trigger(applicationContext, false)
    }

    companion object {
        private const val LOG_UPLOAD_CHECK_WORKER = "log_upload_check_worker"
        private const val DEFAULT_TIME_IN_SEC = 900

        /**
         * REPLACE under one unique name drops any pending check, so only the newest request stays
         * queued.
         */
        fun trigger(context: Context, isScheduled: Boolean) {
            val uploadWorkRequest: OneTimeWorkRequest = buildRequest(context, isScheduled)
            WorkManager.getInstance(context).enqueueUniqueWork(
                LOG_UPLOAD_CHECK_WORKER,
                ExistingWorkPolicy.REPLACE,
                uploadWorkRequest
            )
        }

        private fun buildRequest(context: Context, isScheduled: Boolean): OneTimeWorkRequest {
            val builder =
                OneTimeWorkRequestBuilder<LogUploadCheckWorker>()
                    .addTag(LOG_UPLOAD_CHECK_WORKER)
            if (isScheduled) {
                val initial: Long = getDelay(context)
                builder.setInitialDelay(initial, TimeUnit.MILLISECONDS)
                return builder.build()
            }
            return builder.build()
        }

        fun getDelay(context: Context): Long {
            val appConfig = ITKAppConfig.createInstance(context)
            // With no config or no configured interval, this gives 900 s, which is 900000 ms.
            val checkUploadIntervalTimeInSeconds = appConfig?.itkLogUploadIntervalInSec?.toLong() ?: DEFAULT_TIME_IN_SEC.toLong() // default 15 minutes
            return TimeUnit.SECONDS.toMillis(checkUploadIntervalTimeInSeconds)
        }
    }
}
