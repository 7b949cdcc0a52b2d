/*
 * Builds a LoadingDialogFragment labelled with the fragment's "verifying" string each time it is
 * called as a no-argument function.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.ui.dialog.LoadingDialogFragment

internal class CellModemCheckLoadingDialogFactory(private val fragment: EnvoyProvisionFragment) : () -> LoadingDialogFragment {
    override fun invoke(): LoadingDialogFragment {
        return LoadingDialogFragment.newInstance(fragment.getString(R.string.verifying))
    }
}
