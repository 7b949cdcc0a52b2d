/*
 * Closes the top screen of the active tab's child back stack, then resumes the pre-provision flow
 * at the DER configuration step.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

internal class ESubBreakerPopBackAction(
    private val fragment: EnvoyBaseFragment,
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {

    override fun invoke() {
        (fragment.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
        helper.performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
    }
}
