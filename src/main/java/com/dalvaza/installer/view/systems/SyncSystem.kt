/*
 * Starts an ITKSyncPush sync of the given system's ID, built from the supplied context. The
 * listener and false are passed through.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.synchronization.ITKSyncPush

suspend fun syncSystem(
    callingClassName: Context,
    currentSystem: EnSystem,
    onSyncListener: ITKSyncPush.OnSyncListener
) {
    ITKSyncPush(callingClassName).sync(currentSystem.getSystemId(), onSyncListener, false)
}
