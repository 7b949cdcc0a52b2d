/*
 * Invoking this cancels the current state collection job first, then runs the helper's comms kit
 * update check again.
 */
package com.dalvaza.installer.view.systems.provision

class RetryCommsKitUpdateAction(
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {

    override fun invoke() {
        helper.commsKitStateCollectionJob?.cancel()
        helper.commsKitUpdateCheck()
    }
}
