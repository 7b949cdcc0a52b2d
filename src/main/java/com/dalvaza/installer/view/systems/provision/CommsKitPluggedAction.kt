package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.logging.ActivationLogUtils

/*
 * Logs the plugged event, cancels the job collecting the comms kit states and
 * then runs the next validation step of navigating to the provision screen
 */
class CommsKitPluggedAction(
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {

    override fun invoke() {
        ActivationLogUtils.logSimpleStatusEvent(
            helper.applicationContext,
            "ck2_header_plugged"
        )
        // Collection is cancelled before moving on so later state emissions cannot trigger another
        // step.
        helper.commsKitStateCollectionJob?.cancel()
        // This runs after logging, so the plugged event is recorded even if navigation fails.
        helper.performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN)
    }
}
