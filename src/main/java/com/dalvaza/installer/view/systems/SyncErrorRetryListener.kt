package com.dalvaza.installer.view.systems

import android.content.DialogInterface

/**
 * Retries the sync of the system from the sync error dialog.
 * @param[owner]        The runnable that showed the sync error dialog.
 */
class SyncErrorRetryListener(private val owner: SyncErrorRunnable) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The same system is synced again through the fragment; owner goes runnable, sync
        // listener, sync job.
        owner.owner.owner.fragment.performSync(owner.owner.owner.system, null)
    }
}
