/*
 * Starts a sync of one system through the fragment, passing a SystemStatusSyncListener that holds
 * this object so its callbacks can reach the context, fragment and original system.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem

/**
 * Coroutine to synchronize associated with a callback.
 */
internal class SystemStatusLaunchSyncCoroutine(
    val mContext: Context,
    val fragment: SystemStatusFragment,
    val mSystem: EnSystem,
    val synchronised : Boolean,
) {
    suspend operator fun invoke() {
        val config = mContext
        val site = mSystem
        val listener = SystemStatusSyncListener(this)
        fragment.sync(config, site, listener)
    }
}
