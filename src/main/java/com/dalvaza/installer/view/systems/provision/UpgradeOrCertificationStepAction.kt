/*
 * Chooses the next pre-provision step from the helper's IG connection flag: upgrade suggestion
 * when connected, certification check otherwise.
 */
package com.dalvaza.installer.view.systems.provision

internal class UpgradeOrCertificationStepAction(
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {

    override fun invoke() {
        // The flag is read at call time, not at construction.
        helper.performValidation(
            if (helper.isConnectedToIG)
                PreProvisionValidationFlowHelper.PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION
            else
                PreProvisionValidationFlowHelper.PreProvisioningStep.ENSEMBLE_CERTIFICATION_CHECK
        )
    }
}
