/*
 * Clears the owner's provisioning helper dialog flag when invoked, as a dismiss callback.
 */
package com.dalvaza.installer.view.systems.provision

internal class HelperDialogDismissAction(private val owner: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        owner.setProvisioningHelperDialogShown(false)
    }
}
