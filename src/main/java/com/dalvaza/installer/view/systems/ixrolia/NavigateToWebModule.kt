/*
 * Before a web module opens, this checks for pending synchronization. It shows the sync alert if
 * any is pending, or loads the web view otherwise.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.content.Context
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun IxroLiaFragment.navigateToWebModule(context: Context, screenType: ScreenTypes) {
    // With no current site, 0L is still passed to the sync check.
    val systemId = SiteDataManager.getInstance().site?.systemId ?: 0L
    val shouldSync = Utility.checkPendingSynchronization(context, systemId)

    // Only the UI work switches to Main, so the check above runs on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        if (shouldSync) {
            displaySyncAlertAndTakeAction(screenType)
        } else {
            Timber.i("navigateToTariffAndStorage: no sync required")
            checkAndLoadWebView(screenType)
        }
    }
}
