/*
 * Triggers the log upload check, then pushes one system's data through a new ITKSyncPush instance,
 * reporting to the optional listener.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.utils.logging.LogUploadCheckWorker

internal suspend fun syncNowInBackground(
    context: Context,
    systemId: Long,
    listener: ITKSyncPush.OnSyncListener?
) {
    LogUploadCheckWorker.trigger(context, false)
    ITKSyncPush(context).sync(systemId, listener)
}
