/*
 * Listens for the outcome of the Ensemble certificate confirmation and moves the pre-provision
 * flow to its next step only when the user confirmed.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.EnsembleCertificateVerification

class EnsembleCertificationConfirmation(
    private val isConnectedEnvoyHasExtendersOnly: Boolean,
    private val helper: PreProvisionValidationFlowHelper
) : EnsembleCertificateVerification.CertificationConfirmationListener {

    override fun onConfirmed(isConfirmed: Boolean) {
        if (!isConfirmed) return

        helper.goToNextStep(isConnectedEnvoyHasExtendersOnly)
    }

}
