/*
 * Asks the view model to set the tunnel connection to the opposite of isConnectionOpen as it was
 * captured at construction, so repeated calls send the same value.
 */
package com.dalvaza.installer.view.systems.selrobex

internal class ToggleTunnelConnectionAction(private val fragment: SelroBexFragment, private val isConnectionOpen: Boolean) : () -> Unit {
    override fun invoke() {
        fragment.selroBexViewModel.updateTunnelConnection(!isConnectionOpen)
    }
}
