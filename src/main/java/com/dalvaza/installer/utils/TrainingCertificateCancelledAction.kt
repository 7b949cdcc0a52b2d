/*
 * Cancelling the need-certification dialog logs the event and reports onConfirmed(false), the same
 * as acknowledging it. With no listener, only the log runs.
 */
package com.dalvaza.installer.utils

import timber.log.Timber

internal class TrainingCertificateCancelledAction(
    private val ensembleCertificateType: EnsembleCertificateType,
    private val certificationConfirmationListener: EnsembleCertificateVerification.CertificationConfirmationListener?
) : () -> Unit {
    override fun invoke() {
        Timber.i("need certification dialog cancelled for $ensembleCertificateType")
        certificationConfirmationListener?.onConfirmed(false)
    }
}
