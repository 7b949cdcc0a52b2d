/*
 * Refetches system status through the fragment, passing false, only when the observed value is
 * true. False values do nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import androidx.lifecycle.Observer

class SystemStatusRefreshObserver(private val fragment: SystemStatusFragment): Observer<Boolean> {
    override fun onChanged(firstTime: Boolean) {
        if (firstTime){
            fragment.fetchSystemStatus(false)
        }
    }
}
