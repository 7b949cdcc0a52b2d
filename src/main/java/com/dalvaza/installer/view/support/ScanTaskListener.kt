package com.dalvaza.installer.view.support

import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * Forwards range test task updates to the fragment, moving each one onto the UI thread before
 * handling.
 */
class ScanTaskListener(private val fragment: RangeTestFragment) :
    RangeTestManager.RangeTestTaskUpdateListener {
    /**
     * Method called when a [RangeTestManager.Companion.RangeTestTask] property change
     * @param updatedTask task to update
     * @param newValue new value for task property
     */
    override fun onTaskUpdate(updatedTask: RangeTestManager.Companion.RangeTestTask, newValue: Any?) {
        // Updates arriving after the fragment detaches from its activity are silently dropped,
        // since activity is null.
        fragment.activity?.runOnUiThread(TaskUpdateRunnable(fragment, updatedTask, newValue))
    }
}
