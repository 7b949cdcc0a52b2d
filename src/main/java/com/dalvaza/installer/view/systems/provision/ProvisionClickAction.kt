/*
 * Forwards each invocation to the owner's provision click handler as a callback.
 */
package com.dalvaza.installer.view.systems.provision

internal class ProvisionClickAction(private val owner: EnvoyProvisionFragment) : () -> Unit {
    override fun invoke() {
        owner.onProvisionClick()
    }
}
