/*
 * On the positive button, clears the dialog-shown flag and then asks the view model again for the
 * envoy connection info, passing true.
 */
package com.dalvaza.installer.view.systems.selrobex

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class EnvoyInfoErrorPositiveClickListener(private val fragment: SelroBexFragment) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        fragment.isEnvoyInfoErrorDialogShown = false

        // No request is made when system or systemId is null.
        fragment.system?.systemId?.let { systemId ->
            fragment.selroBexViewModel.getEnvoyConnectionInfoFromEnlighten(systemId, true)
        }
    }
}
