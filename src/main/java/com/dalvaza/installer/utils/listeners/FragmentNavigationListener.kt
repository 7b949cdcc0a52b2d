/*
 * Callback run when a fragment's back button is pressed. It passes the previous fragment, which
 * may be null, and two routing flags.
 */
package com.dalvaza.installer.utils.listeners

import androidx.fragment.app.Fragment

interface FragmentNavigationListener {
    fun fragmentBackbuttonClicked(
        previousFragment: Fragment?, enableGuidedWorkFlow: Boolean,
        rerouteToSettings: Boolean
    )
}
