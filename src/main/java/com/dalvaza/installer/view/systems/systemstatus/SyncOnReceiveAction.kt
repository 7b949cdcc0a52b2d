/*
 * Suspending action that decides whether the fragment's system needs a sync. It loads the system
 * locally, and if shouldBeSynchronized agrees, it clears the view model's sync value and launches
 * a sync. Otherwise it broadcasts SYSTEM_SYNC_COMPLETED locally right away, so listeners get the
 * completion signal even though no sync ran.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.model.local.database.DatabaseHelper
import timber.log.Timber

class SyncOnReceiveAction(
    private val fragment: SystemStatusFragment,
    private val context: Context
) : suspend () -> Unit {

    override suspend fun invoke() {

        val systemId = fragment.systemId

        if (systemId == null) {
            Timber.i("onReceive: Sync not required. System Id is null")
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("SYSTEM_SYNC_COMPLETED"))
        } else {
            val longSystemId = systemId.toLong()
            val system = fragment.getSystemLocally(longSystemId)
            // A system that cannot be found locally is treated the same as one that needs no sync.
            if (system != null && system.shouldBeSynchronized(DatabaseHelper.getInstance(context))) {
                Timber.i("onReceive: Sync triggered for $longSystemId")
                // The sync value is cleared before launchSync starts, so it does not still hold an
                // earlier value.
                fragment.viewModel.setSync(null)
                fragment.launchSync(system, true)
            } else {
                Timber.i("onReceive: Sync not required for $longSystemId")
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("SYSTEM_SYNC_COMPLETED"))
            }
        }
    }
}
