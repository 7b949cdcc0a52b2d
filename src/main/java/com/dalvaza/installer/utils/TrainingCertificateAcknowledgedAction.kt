/*
 * Acknowledging the need-certification dialog logs the event and reports onConfirmed(false). This
 * is the same answer a decline gives, so the acknowledgement never counts as a certification; a
 * null listener is skipped.
 */
package com.dalvaza.installer.utils

import timber.log.Timber

internal class TrainingCertificateAcknowledgedAction(
    private val ensembleCertificateType: EnsembleCertificateType,
    private val certificationConfirmationListener: EnsembleCertificateVerification.CertificationConfirmationListener?
) : () -> Unit {
    override fun invoke() {
        Timber.i("need certification dialog acknowledged for $ensembleCertificateType")
        certificationConfirmationListener?.onConfirmed(false)
    }

}
