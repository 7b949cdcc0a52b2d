/*
 * Proceed callback for the mandatory details dialog. It logs the choice and replaces the current
 * screen with the system details editor for the helper's system.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import timber.log.Timber

internal class MandatoryDetailsProceedAction(
    private val fragment: EnvoyBaseFragment,
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {
    /**
     * If the fragment is detached or its activity is not a MainActivity, only the log line runs.
     */
    override fun invoke() {
        Timber.i("Grid And Storage details mandatory pop-up -> proceed")
        (fragment.activity as? MainActivity)?.addFragment(
            EditSystemDetailsFragment.newInstance(helper.system),
            isReplace = true
        )
    }
}
