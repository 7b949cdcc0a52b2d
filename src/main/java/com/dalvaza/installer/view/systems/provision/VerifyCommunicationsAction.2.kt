package com.dalvaza.installer.view.systems.provision

/**
 * Does nothing when the view model is null.
 */
internal class VerifyCommunicationsAction(private val owner: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        owner.viewModel?.verifyCommunicationsInfo()
    }
}
