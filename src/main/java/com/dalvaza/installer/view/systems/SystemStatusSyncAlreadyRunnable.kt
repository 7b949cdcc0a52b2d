/*
 * Runs on the UI thread when a sync finishes with nothing to push: closes the shared progress
 * dialog and tells the user the system was already synchronized.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

/**
 * Dismisses the progress dialog and tells the user the system was already synchronized.
 */
internal class SystemStatusSyncAlreadyRunnable(
    private val listener: SystemStatusSyncListener,
) : Runnable {
    override fun run() {
        val syncCoroutine = listener.coroutine
        val fragment = syncCoroutine.fragment
        val activity = fragment.activity
        // The progress dialog is global state in Utility; a failing dismiss is ignored and the
        // reference is cleared in finally either way.
        try {
            val r = Utility.progresDialog
            if (r?.isShowing == true) {
                r.dismiss()
            }
        } catch (e: IllegalArgumentException) {
        } finally {
            Utility.progresDialog = null
        }
        Utility.toastSnack(fragment.context, fragment.getString(R.string.system_already_synchronized))
    }
}
