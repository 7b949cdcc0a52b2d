/*
 * Quits the owner fragment when invoked and always returns false to its caller.
 */
package com.dalvaza.installer.view.systems.provision

internal class QuitFragmentAction(private val owner: EnvoyProvisionFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        owner.quitFragment()
        return false
    }
}
