/*
 * Clears the cell modem type held by the shared site data manager.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.service.SiteDataManager

internal object ResetCellModemTypeAction : () -> Unit {
    override fun invoke() {
        SiteDataManager.getInstance().resetCellModemType()
    }
}
