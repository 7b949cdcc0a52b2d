package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.content.DialogInterface

/**
 * OnClickListener to call showUpdateEnvoyOption.
 */
internal class ShowUpdateEnvoyOptionListener(private val fragment: SelroBexFragment) :
    DialogInterface.OnClickListener {
    /**
     * Called when the dialog button is clicked.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Called as a dialog button handler, so the update option shows only after the user
        // accepts the dialog.
        fragment.showUpdateEnvoyOption()
    }
}
