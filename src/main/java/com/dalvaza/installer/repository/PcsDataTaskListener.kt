/*
 * Receives background database task completions and ignores the code, result and status.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.DatabaseUtil

class PcsDataTaskListener : DatabaseUtil.OnBackgroundTaskComplete {
    override fun onTaskComplete(taskCode: Int, `object`: Any?, isPassed: Boolean) {
    }
}
