package com.dalvaza.installer.view.systems.selrobex

/**
 * Stands in where a BLE dialog callback is required.
 */
internal object NoOpBleDialogAction : () -> Unit {
    override fun invoke() {
        // No operation for BLE dialog action
    }
}
