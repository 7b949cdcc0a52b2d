/*
 * Forwards a locally refreshed system to the repo on the main thread; each callback launches its
 * own coroutine and returns at once, without waiting for the refresh.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.RefreshSystemLocalListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemTypeRefreshListener(
    private val repo: SystemStatusRepo
) : RefreshSystemLocalListener {
    override fun onRefreshSystemLocally(system: EnSystem) {
        CoroutineScope(Dispatchers.Main).launch {
            repo.refreshSystemLocally(system)
        }
    }
}
