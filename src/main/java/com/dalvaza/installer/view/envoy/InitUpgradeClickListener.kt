/*
 * Dialog button listener that starts an upgrade to the given firmware version, passing true to
 * startUpgrade, whichever button it is attached to.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.content.DialogInterface
import com.dalvaza.installer.model.data.FirmwareVersion

class InitUpgradeClickListener(private val fragment: SelroBexFragment,private val firmwareVersion: FirmwareVersion) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.startUpgrade(true,firmwareVersion)
    }
}
