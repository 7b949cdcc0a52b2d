/*
 * A Wi-Fi status callback whose invoke does nothing.
 */
package com.dalvaza.installer.view.systems.selrobex

internal object NoOpWifiStatusAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
