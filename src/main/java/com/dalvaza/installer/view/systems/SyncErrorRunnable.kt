package com.dalvaza.installer.view.systems

import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar

/**
 * Runs on the UI thread when a sync finishes: shows the sync error dialog or the
 * success message, notifies the listener and reloads the list.
 *
 * @param[owner]        The sync listener that posted this runnable
 * @param[errorResponse]         Response object that holds the sync error data
 */
class SyncErrorRunnable(val owner: SyncListener, private val errorResponse: ErrorResponse?) : Runnable {

    override fun run() {
        // The system is marked as stored locally whether the sync succeeded or failed.
        owner.owner.system.locallyStored = true
        // A response without errors counts as success, the same as a null response.
        if (errorResponse != null && errorResponse.errors.size > 0) {

            Utility.displayConfirmation(
                owner.owner.fragment.activity,
                errorResponse.getMessage(owner.owner.fragment.context!!, R.string.error_retry),
                SyncErrorRetryListener(this),
                null,
                owner.owner.fragment.getString(R.string.sync_error),
                owner.owner.fragment.getString(R.string.retry),
                owner.owner.fragment.getString(R.string.cancel)
            )

            // Listeners are told of the failure at once, without waiting for the user to choose
            // retry or cancel.
            owner.owner.listener?.onSyncComplete(owner.owner.system, false)
        } else {
            owner.owner.listener?.onSyncComplete(owner.owner.system, true)

            val context = owner.owner.fragment.context
            val message = owner.owner.fragment.getString(R.string.system_synchronized)
            // A failure in showing the toast is only printed, so the reload and loader reset below
            // still run.
            try {
                if (context != null && !TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        // Both steps run on success and on failure.
        owner.owner.fragment.reloadWithOfflineStatus()
        // This hides the loader shown by syncType.
        owner.owner.fragment.view?.findViewById<EnToolbar>(R.id.tbHome)?.showSecondaryLoader(false)
    }
}
