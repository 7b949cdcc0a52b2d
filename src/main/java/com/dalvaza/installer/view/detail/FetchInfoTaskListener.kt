/*
 * Handles XBee info-fetch results for the live-details fragment. It first hides the loader. A
 * successful fetch shows the live data layout and schedules the fragment's fetchInfoRunnable to
 * run ten seconds later on the fragment's handler. Error outcomes show the device-not-reachable
 * toast instead.
 */
package com.dalvaza.installer.view.detail

import android.os.Handler
import android.os.Looper
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager.Companion.XBeeTask
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager.Companion.XBeeTask.FETCH_INFO_TASK
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager.Companion.XBeeTask.FETCH_INFO_TASK_ERROR_SP_NODE_PRESENT

class FetchInfoTaskListener(private val fragment: EnsembleLiveDetailsFragment) :
    XbeeEnsembleDataManager.XBeeTaskUpdateListener {
    override fun onTaskUpdate(task: XBeeTask, results: Any?) {
        // Any exception in the handling is swallowed, so a failed UI update never propagates to
        // the data manager.
        try {
            fragment.showLoader(false)
            when (task) {
                FETCH_INFO_TASK -> {
                    fragment.showLayout(LayoutView.LIVE_DATA)
                    // The handler is created lazily on the calling thread's looper and stored on
                    // the fragment for reuse. On a thread without a looper it stays null and
                    // nothing is scheduled.
                    if (fragment.handler == null) {
                        fragment.handler =
                            if (Looper.myLooper() != null) Handler(Looper.myLooper()!!) else null
                    }
                    // The delay is 10000 ms, so the next run starts ten seconds after this result.
                    fragment.handler?.postDelayed(fragment.fetchInfoRunnable, 10000)
                }
                FETCH_INFO_TASK_ERROR_SP_NODE_PRESENT -> {
                    fragment.deviceNotReachableToast()

                }
                else -> {
                    fragment.deviceNotReachableToast()
                }
            }
        } catch (exception: Exception) {
        }
    }
}
