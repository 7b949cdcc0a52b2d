/*
 * Asks the fragment's view model to verify communications info, and does nothing when viewModel is
 * null.
 */
package com.dalvaza.installer.view.systems.provision

internal class VerifyCommunicationsAction(private val fragment: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel?.verifyCommunicationsInfo()
    }
}
