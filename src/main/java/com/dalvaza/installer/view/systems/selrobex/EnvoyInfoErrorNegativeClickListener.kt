/*
 * Clears the fragment's isEnvoyInfoErrorDialogShown flag when the envoy info error dialog's
 * negative button is pressed, with no retry.
 */
package com.dalvaza.installer.view.systems.selrobex

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class EnvoyInfoErrorNegativeClickListener(private val fragment: SelroBexFragment) : ErrorDialogFragment.NegativeClickListener {
    override fun onNegativeButtonClicked() {
        fragment.isEnvoyInfoErrorDialogShown = false
    }
}
