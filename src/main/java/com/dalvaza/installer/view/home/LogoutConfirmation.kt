/*
 * Asks the user to confirm logout and warns in the message when synchronization is still pending.
 * The supplied click handler runs secondaryLogout, and the other handler is null.
 */
package com.dalvaza.installer.view.home

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility

private suspend fun MainActivity.showLogoutConfirmation() {
    val isSyncPending = Utility.checkPendingSynchronization(this)
    val message = if (isSyncPending) getString(R.string.sync_pending_logout) else getString(R.string.are_you_sure_want_to_logout)
    DialogUtils.displayConfirmation(this, message, { _, _ -> secondaryLogout() }, null)
}
