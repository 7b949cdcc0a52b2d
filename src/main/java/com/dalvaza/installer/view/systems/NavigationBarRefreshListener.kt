package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.view.View

/**
 * Listener for handling the click event on the navigation bar refresh menu item.
 * This class implements the [View.OnClickListener] interface and triggers a refresh of the system status fragment.
 *
 * @property fragment The [SystemStatusFragment] instance that will be refreshed.
 * @property arg The first unused argument.
 * @property arg1 The second unused argument.
 */
class NavigationBarRefreshListener(private val fragment: SystemStatusFragment,arg: String,arg1: String) : View.OnClickListener
{
    // Every click starts a new fetch; nothing here debounces repeated taps.
    override fun onClick(view: View?)
    {
        // Passing true marks this as a user-requested refresh rather than the fragment's own
        // initial load.
        fragment.fetchSystemStatus(true)
    }
}
