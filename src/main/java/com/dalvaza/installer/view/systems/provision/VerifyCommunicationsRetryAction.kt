/*
 * Asks the owner's view model, if present, to re-run communications verification.
 */
package com.dalvaza.installer.view.systems.provision

internal class VerifyCommunicationsRetryAction(private val owner: EnvoyProvisionFragment) :
    () -> Unit {
    override fun invoke() {
        owner.viewModel?.verifyCommunicationsInfo()
    }
}
