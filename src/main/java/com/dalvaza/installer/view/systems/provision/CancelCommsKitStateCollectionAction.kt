/*
 * Invoking this cancels the helper's comms kit state collection job, if one is set.
 */
package com.dalvaza.installer.view.systems.provision

class CancelCommsKitStateCollectionAction(
    helper: PreProvisionValidationFlowHelper
) : () -> Unit {

    val helper = helper

    override fun invoke() {
        helper.commsKitStateCollectionJob?.cancel()
    }
}
