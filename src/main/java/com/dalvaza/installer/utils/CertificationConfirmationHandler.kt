/*
 * Turns a yes/no certification answer into a result for the caller. A yes first marks the training
 * certificate complete for this site and type, then reports true through onCertified; a no records
 * nothing and reports false.
 */
package com.dalvaza.installer.utils

import android.content.Context
import timber.log.Timber

class CertificationConfirmationHandler(
    private val certificationType: EnsembleCertificateType,
    private val context: Context,
    private val siteId: String,
    private val onCertified: (Boolean) -> Unit
): EnsembleCertificateVerification.CertificationConfirmationListener {
    override fun onConfirmed(isConfirmed: Boolean) {
        Timber.i("confirmed certification ($isConfirmed) for $certificationType")
        if (isConfirmed) {
            EnsembleCertificateVerification.setUserTrainingCertificateComplete(
                context,
                siteId,
                certificationType
            )
            // The record is written before onCertified(true) runs, so the callback already sees it
            // set.
            onCertified(true)
        } else
            onCertified(false)
    }
}
