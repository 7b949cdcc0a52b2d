/*
 * Handles a dialog button press by telling the provisioning repository to skip provisioning, and
 * does nothing while the fragment has no view model.
 */
package com.dalvaza.installer.view.envoy

import android.content.DialogInterface

class APModeDisconnectClickListener (private val fragment: EnvoyProvisionFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val viewModel = fragment.viewModel ?: return;
        viewModel.envoyProvisionRepository.skipProvision();
    }
}
