package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.view.View

/**
 * Handles the click event for the safe exit action in the navigation bar.
 * This class is responsible for checking the safe exit conditions for the system status fragment.
 *
 * @property fragment The SystemStatusFragment instance that handles the safe exit logic.
 * @property arg0 An unused string argument.
 * @property arg1 An unused string argument.
 */
class NavigationBarSafeExitListener(private val fragment: SystemStatusFragment,arg0: String,arg1: String) : View.OnClickListener
{
    // The clicked view is ignored; the fragment decides whether leaving is allowed, so this
    // listener carries no exit logic of its own.
    override fun onClick(view: View?) {
        fragment.checkSafeExit()
    }
}
