/*
 * Switches the hosting MainActivity to its settings tab; the cast throws unless the fragment is
 * attached to a MainActivity.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity

internal class GotoSettingsTabAction( private val fragment: BaseFragment) : () -> Unit {
    override fun invoke() {
        (fragment.activity as MainActivity).gotoSettingsTab()
    }

}
