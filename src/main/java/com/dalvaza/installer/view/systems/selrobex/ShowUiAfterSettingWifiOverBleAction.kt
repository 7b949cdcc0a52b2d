/*
 * When invoked, calls the fragment's showUIAfterSettingWifiOverBle.
 */
package com.dalvaza.installer.view.systems.selrobex

internal class ShowUiAfterSettingWifiOverBleAction(private val fragment: SelroBexFragment) : () -> Unit {
    override fun invoke() {
        fragment.showUIAfterSettingWifiOverBle()
    }
}
