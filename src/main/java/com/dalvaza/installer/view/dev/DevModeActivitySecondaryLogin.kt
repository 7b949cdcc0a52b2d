/*
 * Asks for confirmation when synchronization is still pending and otherwise authenticates at once;
 * confirming also calls authenticate().
 */
package com.dalvaza.installer.view.dev

import android.content.DialogInterface
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility

internal fun DevModeActivity.showLogoutConfirmation() {
    val message = getString(R.string.sync_pending_logout)
    DialogUtils.displayConfirmation(
        this, message, DialogInterface.OnClickListener { _, _ -> authenticate() },
        null
    )
}

internal suspend fun DevModeActivity.checkSyncAndAuthenticate() {
    if (Utility.checkPendingSynchronization(this)) {
        // Posted with runOnUiThread because this suspend function may run off the main thread.
        runOnUiThread { showLogoutConfirmation() }
    } else { authenticate() }
}
