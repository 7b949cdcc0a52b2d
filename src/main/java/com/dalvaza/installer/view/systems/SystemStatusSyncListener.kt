/*
 * Receives sync callbacks from ITKSyncPush and hands each one to the fragment's activity as a
 * runnable on the UI thread, since callers may report from a background thread. It keeps the
 * launching coroutine so the runnables can reach its fragment, context and system. When the
 * fragment has no activity, the callback is silently dropped.
 */
package com.dalvaza.installer.view.systems

import androidx.collection.LongSparseArray
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.synchronization.ITKSyncPush
import kotlin.jvm.internal.Ref

/**
 * Listener called when Site has been sync locally and on Remote server.
 */
internal class SystemStatusSyncListener(
    val coroutine: SystemStatusLaunchSyncCoroutine
) : ITKSyncPush.OnSyncListener {
    override fun onFinish(newIds: LongSparseArray<Long>, response: ErrorResponse?, syncedSystem: EnSystem?) {
        // The system goes into a Ref holder shared with the runnable; a null synced system falls
        // back to the one the sync started with.
        var system: Ref.ObjectRef<EnSystem> = Ref.ObjectRef()
        system.element = syncedSystem
        if (syncedSystem == null) {
            system.element = coroutine.mSystem
        }

        val activity = coroutine.fragment.activity
        activity?.runOnUiThread(
            SystemStatusSyncSuccessRunnable(
                this,
                system,
                response,
                newIds
            )
        )
    }

    override fun onFinishWithouActions(response: ErrorResponse?) {
        val activity = coroutine.fragment.activity
        activity?.runOnUiThread(SystemStatusSyncAlreadyRunnable(this))
    }

    /**
     * Reports which kind of sync is under way, again deferred to the UI thread.
     */
    override fun syncType(type: ITKSyncPush.SyncType) {
        val activity = coroutine.fragment.activity

        activity?.runOnUiThread(
            SystemStatusSyncTypeRunnable(
                this,
                type
            )
        )
    }
}
