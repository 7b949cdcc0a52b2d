/*
 * Schedules daily WorkManager jobs that fire at the configured auto-update time and reschedule
 * themselves after each run. scheduleOrUpdate builds a one-time request through buildRequest and
 * getDelay, then enqueues it as unique work under the tag with REPLACE, so each tag keeps one
 * pending request. When a worker fires, doWork checks login and lateness and then calls run.
 * Subclasses override run to do the sync and enqueue the next request.
 */
package com.dalvaza.installer.synchronization

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Utility

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import timber.log.Timber

open class DailySyncBaseJob(
    val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val VALUE_TAG = "Start_Time"

        /**
         * Unknown tags fall back to a DailySyncBaseJob request. Each request records its scheduled
         * run time so doWork can tell how late it fired.
         */
        private fun buildRequest(context: Context, tag: String): OneTimeWorkRequest {
            // Cellular data is allowed only when the preference is true; a missing preferences
            // instance limits the job to unmetered networks.
            val cellular = PreferencesManager.getInstance(context)?.cellularData ?: false
            val constraints = Constraints.Builder().setRequiredNetworkType(
                if (cellular) NetworkType.CONNECTED else NetworkType.UNMETERED
            ).build()
            val delay = getDelay(context)
            val inputData = Data.Builder().putLong(VALUE_TAG, System.currentTimeMillis() + delay).build()

            return if (tag == "daily_sync_pull_job") {
                OneTimeWorkRequest.Builder(DailySyncPullJob::class.java).addTag(tag)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(inputData)
                    .setConstraints(constraints).build()
            } else if (tag == "daily_sync_push_job") {
                OneTimeWorkRequest.Builder(DailySyncPushJob::class.java).addTag(tag)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(inputData)
                    .setConstraints(constraints).build()
            } else {
                OneTimeWorkRequest.Builder(DailySyncBaseJob::class.java).addTag(tag)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(inputData)
                    .setConstraints(constraints).build()
            }
        }

        private fun getDelay(context: Context): Long {
            val autoUpdateTime = Utility.getAutoUpdateTime(context)
            // Falls back to 02:00 when no auto-update time is set.
            val hourOfDay = autoUpdateTime?.get(Calendar.HOUR_OF_DAY) ?: 2
            val minute = autoUpdateTime?.get(Calendar.MINUTE) ?: 0
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Only hour and minute are replaced, so seconds and milliseconds are kept from the
            // current time.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            var selectedTimeInMillis = calendar.timeInMillis
            val currentTimeMillis = System.currentTimeMillis()
            // Example: at 14:30 with a 02:00 setting, today's 02:00 has passed, so one day is
            // added and the delay is about 11.5 hours. An exact match also moves to tomorrow.
            if (selectedTimeInMillis <= currentTimeMillis) {
                selectedTimeInMillis += TimeUnit.DAYS.toMillis(1L)
            }
            return selectedTimeInMillis - currentTimeMillis
        }

        fun scheduleOrUpdate(context: Context, tag: String) {
            val request = buildRequest(context, tag)
            Timber.i("SYNC-JOB: Scheduling Job: $tag")
            // REPLACE swaps any existing work under this tag for the new request.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    tag,
                    ExistingWorkPolicy.REPLACE,
                    request
                )
        }
    }

    override fun doWork(): ListenableWorker.Result {
        val pm = PreferencesManager.getInstance(context)
        // Only an explicit false fails; a null preferences instance lets the job continue. Failing
        // returns before run, so no next request is enqueued.
        if (pm?.isLoggedIn == false) return ListenableWorker.Result.failure()
        // A missing start time reads as 0, which always counts as late.
        val startTime = inputData.getLong(VALUE_TAG, 0)
        // Example: a job scheduled for 02:00 that fires at 03:05 is more than one hour late, so
        // run(false) only reschedules.
        if ((System.currentTimeMillis() - startTime) > TimeUnit.HOURS.toMillis(1)) {
            Timber.i("SYNC-JOB: Job not triggered because 1 has passed from the scheduled time")
            // too late: reschedule it without doing any work
            run(false)
        } else {
            Timber.i("SYNC-JOB: Hurray!!! Job Triggered!!!!!! ${Date()}")
            run(true)
        }
        return ListenableWorker.Result.success()
    }

    /**
     * The base version ignores shouldRun and only reschedules under the base tag.
     */
    open fun run(shouldRun: Boolean) {
        scheduleOrUpdate(context, "daily_sync_base_job")
    }

    enum class Frequency {
        NEVER, DAILY, WEEKLY;
    }
}
