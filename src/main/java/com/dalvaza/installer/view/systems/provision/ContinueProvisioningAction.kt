/*
 * Wraps the fragment's continueWithProvisioning as a no-argument callback.
 */
package com.dalvaza.installer.view.systems.provision

internal class ContinueProvisioningAction(private val fragment: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        fragment.continueWithProvisioning()
    }
}
