/*
 * The sync alert's cancel handler, which only logs the click.
 */
package com.dalvaza.installer.view.systems.ixrolia

import timber.log.Timber

val SyncAlertCancelAction: () -> Unit = {
    Timber.i("displaySyncAlertAndTakeAction: Cancel clicked")
}
