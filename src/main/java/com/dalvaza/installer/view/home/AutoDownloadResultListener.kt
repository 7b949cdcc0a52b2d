/*
 * Reacts to an auto-download result by showing a file-permission alert when the error response
 * carries errors. If the user grants the permission from that alert, the auto-download for the
 * same grid and ensemble flag starts again with the view model's current data. The success and
 * status callbacks do nothing.
 */
package com.dalvaza.installer.view.home

import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.listeners.OnResultListener
import timber.log.Timber

class AutoDownloadResultListener(
    private val activity: MainActivity,
    private val selectedGrid: GridProfilesResponse.ZalleRio,
    private val isEnsembleProfile: Boolean,
) : OnResultListener {

    override fun onSuccess() {}

    override fun onStatus(status: Int) {}

    override fun onError(response: ErrorResponse?) {
        Timber.i("onError : %s", response?.errors?.size)
        Timber.i("Current thread: ${Thread.currentThread().name}")
        // A null response, null error list or empty error list shows nothing.
        if (response?.errors?.isNotEmpty() == true) {
            // The alert is posted with runOnUiThread, so it is shown on the main thread whatever
            // thread calls onError.
            activity.runOnUiThread { activity.showFilePermissionAlert(selectedGrid, isEnsembleProfile) }
        }
    }
}

private fun MainActivity.showFilePermissionAlert(selectedGrid: GridProfilesResponse.ZalleRio, isEnsembleProfile: Boolean) {
    DialogUtils.showFilePermissionRequiredAlert(this, this, object : PermissionUtility.PermissionStatusListener {
        override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
            Timber.i("onPermissionStatusUpdated - isPermissionGranted : %s", isPermissionGranted)
            if (isPermissionGranted) {
                // A denied or skipped permission leaves the download unstarted.
                startAutoDownloadZalleRio(selectedGrid, isEnsembleProfile, gridProfilesViewModel.zalleRioData.value)
            }
        }
    })
}
