package com.dalvaza.installer.view.systems.provision

/**
 * Resumes provisioning through the owning fragment.
 */
internal class ContinueProvisioningAction(private val owner: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        owner.continueWithProvisioning()
    }
}
