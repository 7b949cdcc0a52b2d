/*
 * Starts a push sync for one system from the fragment, first building the sync listener through
 * the fragment.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.custom.MarkerInformationDialog

internal suspend fun performSync(
    system: EnSystem?,
    fragment: SystemsListFragment,
    listener: MarkerInformationDialog.OnSyncCompleteListener?
) {
    // Does nothing when the system is null or when the fragment is detached and has no context.
    system?.let {
        val systemId = it.systemId
        fragment.context?.let { context ->
            val itkSyncPushListener = fragment.getITKSyncPushListener(system, listener)
            fragment.syncNow(context, systemId, itkSyncPushListener)
        }
    }
}
