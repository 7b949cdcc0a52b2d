/*
 * Starts a system sync. It first triggers the log upload check worker with false, then runs an
 * ITKSyncPush sync keyed by the system's id and hands it the given listener.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.utils.logging.LogUploadCheckWorker

internal fun SystemStatusFragment.syncSystem(
    context: Context,
    system: EnSystem,
    listener: ITKSyncPush.OnSyncListener
) {
    LogUploadCheckWorker.trigger(context, false)
    ITKSyncPush(context).sync(system.systemId, listener)
}
