/*
 * A completion listener for a background database task whose body takes no action.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.DatabaseUtil

class SystemLocalUpdateListener : DatabaseUtil.OnBackgroundTaskComplete {

    override fun onTaskComplete(taskId: Int, result: Any?, success: Boolean) {

    }
}
