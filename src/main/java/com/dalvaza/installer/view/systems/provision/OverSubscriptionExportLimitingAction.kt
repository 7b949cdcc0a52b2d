/*
 * Opens the PCS export limiting screen for the helper's system on the home tab, replacing the
 * current fragment without animation.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PCSExportLimitingFragment

internal class OverSubscriptionExportLimitingAction(
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {
    override fun invoke() {
        // Does nothing if the fragment is gone, has no activity, or is hosted by another activity
        // type.
        helper.fragmentReference.get()?.let { it.activity?.let { activity -> (activity as? MainActivity)?.addFragment(
            PCSExportLimitingFragment.newInstance(helper.system),
            isReplace = true,
            animate = false,
            tab = MainActivity.Tab.HOME
        ) } }
    }
}
