/*
 * Looks up a system record in the local database and passes it to the repo's updater, switching to
 * the main dispatcher only for that callback, so the lookup itself is called on the caller's
 * context.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun fetchSystemFromDatabaseTask(
    systemId: Long?,
    context: Context,
    callCompleteListener: CallCompleteListener<EnSystem>?,
    repo: SiteDataRepo
) {
    val mSystem = SiteDataManager.getInstance().site
    // Logs both candidate IDs so it can be traced which source supplied the ID when they differ.
    Timber.i("systemId: %s, SiteDataManager site ID: %s", systemId, mSystem?.systemId)

    // Fall back to the current site's ID; without either, report back on the main thread and stop
    val finalSystemId = systemId ?: mSystem?.systemId ?: run {
        withContext(Dispatchers.Main) {
            repo.systemIdNullHandler(callCompleteListener)
        }
        return
    }

    val utils = DatabaseUtil()
    val responsePair = utils.fetchSystemByIdAsync(context, finalSystemId)
    withContext(Dispatchers.Main) {
        // Only the first element of the returned pair reaches the updater; the second is not used
        // here.
        repo.systemFetchedUpdater(responsePair.first, callCompleteListener, context)
    }
}
