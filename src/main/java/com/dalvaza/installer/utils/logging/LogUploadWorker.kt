/*
 * Uploads a zipped log file through a presigned upload helper and then reschedules itself for a
 * daily time of day. Each request runs through WorkManager and needs a connected network. A run
 * stops early when the user is logged out. Otherwise it uploads under a timeout and, on every path
 * past the login check, re-enqueues itself delayed until the next auto-update time. Each enqueue
 * uses REPLACE under one unique name, so only one upload request stays pending.
 */
package com.dalvaza.installer.utils.logging

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.EnlightenResourceUrlType
import com.dalvaza.installer.utils.AWSUtil
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class LogUploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {

        val prefs = PreferencesManager.getInstance(applicationContext)
        // A null preferences instance makes this comparison false, so the upload proceeds. A
        // logged-out user returns here before the try, so no reschedule happens.
        if (prefs?.isLoggedIn == false) {
            Timber.d("doWork: user not logged in; stopping work")
            return Result.failure()
        }

        Timber.d("doWork: Starting log upload")
        return try {
            val isUploadSuccess = uploadPresignedLog()

            // A null result from the timeout counts as failure, the same as false.
            if (isUploadSuccess == true) {
                Result.success()
            } else {
                Result.failure()
            }
        } catch (e: IllegalStateException) {
            Result.failure()
        } finally {
            trigger(applicationContext, true)
        }
    }

    private suspend fun uploadPresignedLog(): Boolean? {
        // Returns null when the timeout expires, false when no zipped file is available, and true
        // only when the helper returns a URL.
        return withTimeoutOrNull(Constants.TimeConstants.MINUTES_30) {

            val zippedLogFileForUpload = LogUtils.getZippedLogFile(applicationContext) ?: return@withTimeoutOrNull false

            val s3url = AWSUtil.uploadPresignedFile(
                applicationContext, EnlightenResourceUrlType.ITK_LOGS, zippedLogFileForUpload
            )

            return@withTimeoutOrNull s3url != null
        }
    }

    companion object {
        private const val LOG_UPLOAD_WORKER = "log_upload_worker"

        private fun buildRequest(context: Context, isScheduled: Boolean): OneTimeWorkRequest {
            val networkConstraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val builder = OneTimeWorkRequestBuilder<LogUploadWorker>().addTag(LOG_UPLOAD_WORKER).setConstraints(networkConstraints)
            if (isScheduled) {
                builder.setInitialDelay(getDelay(context), TimeUnit.MILLISECONDS)
                return builder.build()
            }
            return builder.build()
        }

        fun getDelay(context: Context): Long {
            val lastUpdatedTime = Utility.getAutoUpdateTime(context)
            // With no stored auto-update time, the target falls back to 23:30.
            val autoUpdateHourOfDay = lastUpdatedTime?.get(Calendar.HOUR_OF_DAY) ?: 23
            val autoUpdateMinute = lastUpdatedTime?.get(Calendar.MINUTE) ?: 30

            val currentTime = Calendar.getInstance(Locale.getDefault())
            // Only hour and minute are replaced; the current seconds and milliseconds stay in the
            // target.
            currentTime[Calendar.HOUR_OF_DAY] = autoUpdateHourOfDay
            currentTime[Calendar.MINUTE] = autoUpdateMinute

            val initialDelay = currentTime.timeInMillis

            val now = System.currentTimeMillis()
            // Example: at 23:45 the 23:30 target has passed, so one day is added and the delay is
            // 23 h 45 min; at 10:00 the delay is 13 h 30 min.
            return if (initialDelay <= now) {
                initialDelay + TimeUnit.DAYS.toMillis(1) - now
            } else {
                initialDelay - now
            }
        }

        /**
         * The default false enqueues with no delay, subject only to the network constraint.
         */
        fun trigger(context: Context, isScheduled: Boolean = false) {
            val uploadWorkRequest: OneTimeWorkRequest = buildRequest(context, isScheduled)
            WorkManager.getInstance(context).enqueueUniqueWork(LOG_UPLOAD_WORKER, ExistingWorkPolicy.REPLACE, uploadWorkRequest)
        }
    }
}
