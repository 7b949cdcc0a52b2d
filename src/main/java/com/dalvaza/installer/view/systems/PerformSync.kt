/*
 * Starts a push sync for one system from SystemsListFragment and forwards its completion to a
 * MarkerInformationDialog listener, running the sync call on the Default dispatcher.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.view.custom.MarkerInformationDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pushes a sync for the given system in the background
 */
suspend fun SystemsListFragment.performSync(system: EnSystem?,
                                            listener: MarkerInformationDialog.OnSyncCompleteListener) {
    // A null system, or a null fragment context below, skips the sync, and the listener is never
    // called.
    if (system != null) {
        val nextUrl = system.systemId
        val applicationContext: Context? = context
        applicationContext?.let {
            val callback = object : ITKSyncPush.OnSyncListener {
                override fun onSyncComplete() {
                    listener.onSyncComplete()
                }
            }

            // Suspends the caller until sync() returns.
            withContext(Dispatchers.Default) {
                ITKSyncPush(it).sync(nextUrl, callback, true)
            }
        }
    }
}
