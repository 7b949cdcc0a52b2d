package com.dalvaza.installer.view.systems

import androidx.collection.LongSparseArray
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.view.custom.EnToolbar

/**
 * Listener for the sync push of a system. Updates the UI on the UI thread when the sync
 * finishes and shows the secondary loader for the matching sync type.
 *
 * @param[id]            Id passed by the caller; not used here
 * @param[owner]         The sync job that created the listener
 */
class SyncListener(id: Long, val owner: SyncJob) : ITKSyncPush.OnSyncListener {

    /**
     * Nothing to do here.
     */
    override fun onFinish(newIds: LongSparseArray<Long>, error: ErrorResponse?, system: EnSystem?) {}

    /**
     * Runs the completion handling on the UI thread.
     * @param[errorResponse]        Error response object
     */
    override fun onFinishWithouActions(errorResponse: ErrorResponse?) {
        // A null activity means the fragment is detached; the runnable is then dropped and the UI
        // is never updated.
        val activity = owner.fragment.activity
        // The callback can arrive off the main thread, while the views may be touched only on the
        // UI thread.
        activity?.runOnUiThread(SyncErrorRunnable(this, errorResponse))
    }

    /**
     * Shows the secondary loader on the UI thread for the sync type with ordinal 1.
     * @param[type]         Type of current sync process
     */
    override fun syncType(type: ITKSyncPush.SyncType) {

        val activity = owner.fragment.activity
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                // Matching on the ordinal ties this to the order of the SyncType constants;
                // reordering them changes which type shows the loader.
                when (type.ordinal) {
                    1 -> {
                        owner.fragment.requireView().findViewById<EnToolbar>(R.id.tbHome).showSecondaryLoader(true)
                    }
                }
            }
        })
    }

}
