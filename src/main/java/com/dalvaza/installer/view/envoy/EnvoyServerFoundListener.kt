/*
 * Handles an IP address found by network service discovery. It logs the address, clears the
 * Entrez-supported preference and asks the repository to fetch the Envoy serial number at that
 * address.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.app.Application
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.NSDHelper
import timber.log.Timber

class EnvoyServerFoundListener(private val fragment: SelroBexFragment) :
    NSDHelper.ServerFoundListener {

    override fun onServerFound(ipAddress: String) {
        Timber.i("NSD result - IP address : $ipAddress")
        val viewModel = fragment.viewModel
        // getInstance may return null, and the safe call then skips the preference write.
        PreferencesManager.getInstance(viewModel.getApplication<Application>())?.setEntrezSupported(false)
        viewModel.selroBexRepository.getEnvoySerialNumber(viewModel.getApplication<Application>(), ipAddress)
    }

}
