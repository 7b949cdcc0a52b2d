/*
 * Asks the user to confirm logout and shows a different prompt when synchronization is still
 * pending. Confirming logs the user out with the given bundle, and cancelling logs a
 * "logout_cancelled" analytics event.
 */
package com.dalvaza.installer.view.settings

import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

internal suspend fun SettingsFragment.confirmLogout(bundle: Bundle) {
    val isPendingSynchronization = Utility.checkPendingSynchronization(context)
    DialogUtils.displayConfirmation(
        activity,
        getString(
            if (isPendingSynchronization) R.string.sync_pending_logout else R.string.are_you_sure_want_to_logout
        ),
        { _, _ -> Utility.logoutUser(activity, bundle) },
        { _, _ ->
        AnalyticsUtil.instance.logEvent(
            context, "logout_cancelled", null
        )
    })
}
