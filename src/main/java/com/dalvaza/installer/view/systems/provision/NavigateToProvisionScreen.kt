/*
 * Runs the helper's validation at the step that navigates to the provision screen.
 */
package com.dalvaza.installer.view.systems.provision

internal suspend fun PreProvisionValidationFlowHelper.navigateToProvisionScreen() {
    performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN)
}
