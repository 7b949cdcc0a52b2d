/*
 * Reacts to the certificate verification result by opening the provisioning screen from the live
 * status fragment.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.view.envoy.EnvoyProvisionFragment
import com.dalvaza.installer.view.home.MainActivity

class NavigateToProvisionListener(private val fragment: LiveStatusFragment): EnsembleCertificateVerification.CertificationConfirmationListener {

    override fun onConfirmed(isCertificateDownloadSuccessful: Boolean) {
        // Nothing happens if the download failed or the host activity is not MainActivity; the
        // current system data, which may be null, is handed to the new fragment.
        if(isCertificateDownloadSuccessful && fragment.activity is MainActivity) {
            (fragment.activity as MainActivity).addFragment(EnvoyProvisionFragment.newInstance(fragment.viewModel?.systemData?.value, null, true), true, true)
        }
    }

}
