/*
 * On the error dialog's negative button, this only cancels the helper's comms kit state collection
 * job, with no retry.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class DismissCommsKitUpdateListener(
    private val helper: PreProvisionValidationFlowHelper
) : ErrorDialogFragment.NegativeClickListener {

    override fun onNegativeButtonClicked() {
        helper.commsKitStateCollectionJob?.cancel()
    }
}
