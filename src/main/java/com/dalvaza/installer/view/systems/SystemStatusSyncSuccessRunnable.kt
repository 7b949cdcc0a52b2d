/*
 * Applies a finished sync on the UI thread: refreshes the shared site and the view model, writes
 * remote changes into the local database, moves the fragment to any server-assigned system id,
 * then closes the progress UI and reports success or offers a retry. The system holder is filled
 * by SystemStatusSyncListener with either the synced system or the original one.
 */
package com.dalvaza.installer.view.systems

import android.os.AsyncTask
import androidx.collection.LongSparseArray
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.DatabaseUpdateLocalDatabase
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.EnToolbar
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * List of actions to run in the UI thread after site updated on remote server.
 */
internal class SystemStatusSyncSuccessRunnable(
    private val listener: SystemStatusSyncListener,
    private val system: Ref.ObjectRef<EnSystem>,
    private val response: ErrorResponse?,
    private val newIds: LongSparseArray<Long>,
) : Runnable {
    override fun run() {
        val syncCoroutine = listener.coroutine
        val fragment = syncCoroutine.fragment

        if (system.element != null) {
            // The singleton site is refreshed before it is read below for the database update.
            SiteDataManager.getInstance().refreshSite(system.element!!)
            fragment.viewModel.refreshSystemLocally(system.element!!)
            val site = SiteDataManager.getInstance().site
            if (site != null) {
                if (response != null && fragment.view != null) {
                    // Only an error-free response updates the local database, off the UI thread
                    // via AsyncTask.execute; a null response or detached view skips it.
                    if (response.errors.size == 0) {
                        // Trigger a DatabaseUpdate local from modification on remote server synchronized
                        val databaseHelper = DatabaseHelper.getInstance(syncCoroutine.mContext)
                        AsyncTask.execute(DatabaseUpdateLocalDatabase(databaseHelper, site, fragment.context))
                        Timber.i("Updated system ${site.systemId} to the database")
                    }
                }
            }

        }

        // If there are newly created Ids to redirect to
        if (system.element != null && newIds.containsKey(system.element!!.systemId)) {
            // newIds maps a local system id to the id the server assigned; for example, if local
            // id 5 maps to 120, the devices screen is refreshed and the fragment's systemId
            // becomes 120.
            fragment.refreshDevicesScreen(system.element!!)
            // Replace system and API Ressources by their assigned Ids.
            newIds[system.element!!.systemId].also {
                if (it != null) {
                    syncCoroutine.fragment.systemId = it
                    // The system is reloaded from the database under its new id; if no row is
                    // found, the view model keeps the version refreshed above.
                    val internalSite = syncCoroutine.fragment.viewModel.getSystemLocally(it, DatabaseHelper.getInstance(syncCoroutine.mContext))
                    if (internalSite != null) {
                        syncCoroutine.fragment.viewModel.refreshSystemLocally(internalSite)
                    }
                }
            }
        } else if (system.element != null) {
            // Only update local model
            fragment.viewModel.refreshSystemLocally(system.element!!)
        }

        val activity = fragment.activity
        // Same progress dialog teardown as the already-synchronized path: the exception is ignored
        // and the global reference is always cleared.
        try {
            val r = Utility.progresDialog
            if (r != null && r.isShowing()) {
                r.dismiss()
            }
        } catch (e: IllegalArgumentException) {

        } finally {
            Utility.progresDialog = null
        }
        val toolbar: EnToolbar? = fragment.view?.findViewById<EnToolbar>(R.id.tbSystemStatus)
        if (toolbar != null) {
            toolbar.showSecondaryLoader(false)
        }
        if (response != null && fragment.view != null) {
            // Errors lead to a retry confirmation only while this fragment is on top, otherwise
            // nothing is shown; a null response or missing view always gives the success toast.
            if (response.errors.size > 0) {
                if (fragment.isFragmentOnTop()) {
                    Utility.displayConfirmation(fragment.activity, response.getMessage(fragment.context!!, R.string.error_retry), SystemStatusSyncRetryListener(response, this), null, fragment.getString(R.string.sync_error), fragment.getString(R.string.retry), fragment.getString(R.string.cancel))
                }
            } else {
                Utility.toastSnack(fragment.context, fragment.getString(R.string.system_synchronized))
            }
        } else {
            Utility.toastSnack(fragment.context, fragment.getString(R.string.system_synchronized))
        }
    }
}
