/*
 * Adapts the fragment's connectivity click handler into a no-argument function type.
 */
package com.dalvaza.installer.view.systems.systemstatus

internal class IqGatewayConnectivityClick(
    private val fragment: SystemStatusFragment
) : () -> Unit {
    override fun invoke() = fragment.onClickIqGatewayConnectivity()
}
