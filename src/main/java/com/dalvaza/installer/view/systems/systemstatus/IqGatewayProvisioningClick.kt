/*
 * Adapts the fragment's provisioning click handler into a no-argument function type.
 */
package com.dalvaza.installer.view.systems.systemstatus

internal class IqGatewayProvisioningClick(
    private val fragment: SystemStatusFragment
) : () -> Unit {
    override fun invoke() = fragment.onClickIqGatewayProvisioning()
}
