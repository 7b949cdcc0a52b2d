/*
 * Callback that asks the helper's view model to verify communications info.
 */
package com.dalvaza.installer.view.systems.provision

internal class VerifyCommunicationsInfoAction(
    private val helper: PreProvisionValidationFlowHelper
) : () -> Unit {

    override fun invoke() {
        helper.viewModel.verifyCommunicationsInfo()
    }
}
