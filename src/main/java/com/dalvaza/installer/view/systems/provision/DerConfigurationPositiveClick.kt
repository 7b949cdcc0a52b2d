/*
 * Handles the positive button of an error dialog by opening the DER configuration screen for the
 * helper's system in place of the current fragment.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.fragment.app.FragmentActivity
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment

internal class DerConfigurationPositiveClick(
    private val activity: FragmentActivity,
    private val helper: PreProvisionValidationFlowHelper,
) : ErrorDialogFragment.PositiveClickListener {
    /**
     * The activity must be a MainActivity, because the plain cast throws ClassCastException
     * otherwise.
     */
    override fun onPositiveButtonClicked() {
        (activity as MainActivity).addFragment(
            DerConfigurationFragment.newInstance(helper.system),
            isReplace = true
        )
    }
}
