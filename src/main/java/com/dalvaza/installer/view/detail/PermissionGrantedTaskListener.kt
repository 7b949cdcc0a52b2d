/*
 * Handles XBee outcomes after permission is granted. It hides the loader, then acts on the result.
 * On SCAN_COMPLETE it requests an info fetch and shows no panel if no device data is held yet. Any
 * other task shows NO_DEVICE when there is no data, or the unreachable toast when data exists.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager.Companion.XBeeTask
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager.Companion.XBeeTask.SCAN_COMPLETE

class PermissionGrantedTaskListener(private val fragment: EnsembleLiveDetailsFragment) :
    XbeeEnsembleDataManager.XBeeTaskUpdateListener {
    override fun onTaskUpdate(task: XBeeTask, results: Any?) {
        try {
            fragment.showLoader(false)
            when (task) {
                SCAN_COMPLETE -> {
                    fragment.fetchInfo()
                    // Checked right after fetchInfo() is called, so it reflects only data the
                    // fragment already held, not the result of that fetch.
                    if (fragment.ensembleDeviceData == null) {
                        fragment.showLayout(LayoutView.NONE)
                    }
                }
                else -> {
                    // The choice depends on whether earlier device data exists: without it the
                    // no-device panel is shown.
                    if (fragment.ensembleDeviceData == null) {
                        fragment.showLayout(LayoutView.NO_DEVICE)
                    } else {
                        fragment.deviceNotReachableToast()
                    }
                }
            }
        } catch (exception: Exception) {
        }
    }
}
