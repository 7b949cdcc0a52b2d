package com.dalvaza.installer.view.systems.provision

import java.util.TimerTask

/**
 * A [TimerTask] that triggers the fragment's back-button listener when scheduled.
 *
 * @param fragment The host [EnvoyProvisionFragment] whose back-button listener will be invoked.
 * @param rerouteToSettings Whether the back navigation should redirect to settings.
 */
class EnvoyProvisionQuitTask(
    private val fragment: EnvoyProvisionFragment,
    private val rerouteToSettings: Boolean
) : TimerTask() {

    /**
     * Invokes the fragment back-button listener on the timer's thread.
     */
    override fun run() {
        // This runs on the Timer's background thread, so the listener must be safe to call off the
        // main thread.
        fragment.fragmentNavigationListener?.fragmentBackbuttonClicked(
            fragment, fragment.enableGuidedWorkFlow, rerouteToSettings
        )
    }
}
