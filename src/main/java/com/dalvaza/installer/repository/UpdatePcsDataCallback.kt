package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.DatabaseUtil

import timber.log.Timber

/**
 * Runs once the PCS settings disabled for a non IQ gateway are stored; nothing waits for it.
 */
class UpdatePcsDataCallback : DatabaseUtil.OnBackgroundTaskComplete {
    override fun onTaskComplete(taskId: Int, result: Any?, success: Boolean) {
        Timber.i("PCS ENVOY - PCS data saved in database: $success")
    }
}
