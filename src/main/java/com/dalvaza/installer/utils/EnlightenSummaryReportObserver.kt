/*
 * Watches the WorkInfo list of the report's data workers, turns it into progress text, and starts
 * the final report step once every worker has ended. On each emission it counts the finished
 * workers and posts loading text to the manager's reportProgress, or a warning if a worker failed.
 * When the count reaches the list size, it removes the continuation's observers, cancels all work
 * and enqueues the report request. The manager's workManager must already be set, because it is
 * dereferenced with !!.
 */
package com.dalvaza.installer.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkContinuation
import androidx.work.WorkInfo
import com.dalvaza.installer.R
import kotlin.jvm.internal.Ref
import timber.log.Timber

class EnlightenSummaryReportObserver<T>(private val manager: SummaryReportWorkManager,
                                        private val context: Context,
                                        private val continuation: Ref.ObjectRef<*>,
                                        private val lifecycleOwner: LifecycleOwner,
                                        private val workReport: OneTimeWorkRequest)
    : Observer<T> {

    override fun onChanged(listOfWorkInfo: T) {
        // T is generic only in name: any emitted value that is not a List throws
        // ClassCastException here.
        val workInfoList: List<WorkInfo?> =listOfWorkInfo as List<WorkInfo>
        Timber.i("continuation listOfWorkInfo size ${workInfoList.size}")

        if (workInfoList.isNotEmpty()) {
            var workInfoSuccessCount = 0
            var isReportInComplete = 0
            // Example with three workers in the order SUCCEEDED, FAILED, RUNNING: the count goes
            // 1, 2, 2, and the last text posted is loading 2 of 3.
            workInfoList.forEach { workInfo  ->
                Timber.i("continuation workInfo  : ${workInfo?.tags?.elementAt(1)} ${workInfo?.state}")

                if (workInfo != null && workInfo.state == WorkInfo.State.SUCCEEDED) {
                    // The task is succeeded
                    Timber.i("work succeeded : ${workInfo.id}")
                    workInfoSuccessCount++
                    manager.reportProgress.postValue(context.getString(R.string.loading_, workInfoSuccessCount, workInfoList.size))
                }

                else{
                    if (workInfo?.state == WorkInfo.State.FAILED){
                        // A failed worker counts as ended, so it still brings the count toward the
                        // list size and lets the report be produced.
                        workInfoSuccessCount++
                        isReportInComplete++
                        manager.reportProgress.postValue(context.getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again))
                    }
                    else if (workInfoSuccessCount>0)
                    {
                        manager.reportProgress.postValue(context.getString(R.string.loading_, workInfoSuccessCount, workInfoList.size))
                    } else {
                        manager.reportProgress.postValue(context.getString(R.string.loading_, 1, workInfoList.size))
                    }
                }
            }
            // Cancelled, blocked, enqueued or running workers are not counted, so this branch is
            // reached only when every worker is SUCCEEDED or FAILED.
            if (workInfoSuccessCount == workInfoList.size){
                Timber.i("continuation all work succeeded")
                isReportInComplete.let {
                    if (it > 0) {
                        manager.reportProgress.postValue(context.getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again))
                    }
                    else
                        manager.reportProgress.postValue(null)
                }

                (continuation.element as WorkContinuation).workInfosLiveData.removeObservers(lifecycleOwner)

                // removing all the workers
                manager.workManager!!.cancelAllWork()
                // The observers are removed first, so later emissions of the finished list cannot
                // queue the report again. cancelAllWork cancels all work in that WorkManager, not
                // only this continuation.
                manager.workManager!!.enqueue(workReport)
            }
        }
    }
}
