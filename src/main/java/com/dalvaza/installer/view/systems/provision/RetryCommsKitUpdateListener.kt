/*
 * On the error dialog's positive button, this cancels the state collection job and then reruns the
 * helper's comms kit update check, as RetryCommsKitUpdateAction does.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class RetryCommsKitUpdateListener(
    private val helper: PreProvisionValidationFlowHelper
) : ErrorDialogFragment.PositiveClickListener {

    override fun onPositiveButtonClicked() {
        helper.commsKitStateCollectionJob?.cancel()
        helper.commsKitUpdateCheck()
    }
}
