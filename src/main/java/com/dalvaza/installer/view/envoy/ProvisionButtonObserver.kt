/*
 * Shows the provision_envoy button only when there is no provisioning detail and the phone is
 * connected to the Envoy, and hides it in every other case.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.viewmodel.SelroBexViewModel

class ProvisionButtonObserver<T>(
    private val viewModel: SelroBexViewModel,
    private val fragment: SelroBexFragment,
) : Observer<EnvoyProvisionDetail?> {

    override fun onChanged(envoyProvisionDetail: EnvoyProvisionDetail?) {
        // A null or false isPhoneEnvoyConnected counts as not connected, and the button then gets
        // GONE, which also frees its layout space.
        if (envoyProvisionDetail == null && viewModel.isPhoneEnvoyConnected.value == true) {
            fragment.requireView().findViewById<AppCompatButton>(R.id.provision_envoy).visibility =
                View.VISIBLE
        } else {
            fragment.requireView().findViewById<AppCompatButton>(R.id.provision_envoy).visibility =
                View.GONE
        }

    }
}
