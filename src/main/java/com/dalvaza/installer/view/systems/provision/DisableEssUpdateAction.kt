/*
 * Disables the ESS update through the helper's view model when invoked as a callback.
 */
package com.dalvaza.installer.view.systems.provision

internal class DisableEssUpdateAction(private val helper: PreProvisionValidationFlowHelper) : () -> Unit {
    override fun invoke() {
        helper.viewModel.disableEssUpdate()
    }
}
