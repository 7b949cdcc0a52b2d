package com.dalvaza.installer.utils

import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceCount
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.AbGatingManager
import timber.log.Timber

/**
 * The training certificates an installer needs for storage, PCS, generator, load control, IQ8
 * and IQ Energy Router work. A user certified in the profile goes on at once; any other user
 * must confirm the training for the site, which is then kept for that site.
 */
object EnsembleCertificateVerification {

    interface CertificationConfirmationListener {
        fun onConfirmed(isConfirmed: Boolean)
    }

    interface CheckCertificationListener {
        fun checkCertification(deviceType: String): CheckCertificationResultType
        fun showNeedCertificationDialog(deviceCount: DeviceCount)
        fun showSelectOtherCertifiedUserDialog(
            deviceCount: DeviceCount,
            onConfirmationListener: CertificationConfirmationListener
        )
    }

    private const val TRAINING_URL = "https://university.solar-vendor.example/training/"

    /** The certificate the feature or device named needs. */
    @JvmStatic
    fun getEnsembleCertificateType(context: Context?, deviceType: String?): EnsembleCertificateType {
        context ?: return EnsembleCertificateType.NONE
        return when (deviceType) {
            context.getString(R.string.iq8_pv) -> EnsembleCertificateType.IQ8_PV
            context.getString(R.string.ens_3_training) -> EnsembleCertificateType.ENS_R3
            context.getString(R.string.dry_contact_configuration) -> EnsembleCertificateType.LOAD_CONTROL
            context.getString(R.string.pcs_export_limiting_optional) -> EnsembleCertificateType.PCS
            context.getString(R.string.generator) -> EnsembleCertificateType.GENERATOR
            context.getString(R.string.hems) -> EnsembleCertificateType.IQ_ER
            else -> EnsembleCertificateType.NONE
        }
    }

    /** The page of the training course of the certificate. */
    @JvmStatic
    fun getCertificateUrl(type: EnsembleCertificateType): String? =
        if (type == EnsembleCertificateType.NONE) null else TRAINING_URL + type.name.lowercase()

    /** Whether the signed-in user holds the certificate in the profile. */
    private fun isUserCertified(profile: Profile?, type: EnsembleCertificateType): Boolean {
        val user = profile?.userDetails ?: return false
        return when (type) {
            EnsembleCertificateType.NONE -> true
            EnsembleCertificateType.PCS -> user.pcsCertifiedInstaller == true
            EnsembleCertificateType.GENERATOR -> user.generatorCertifiedInstaller == true
            EnsembleCertificateType.LOAD_CONTROL -> user.loadControlCertifiedInstaller == true
            EnsembleCertificateType.IQ8_PV -> user.isIQ8CertifiedInstaller == true
            EnsembleCertificateType.IQ_ER -> user.iqErCertifiedInstaller == true
            EnsembleCertificateType.ENS_R3 ->
                user.isEnsemble3NaCertifiedInstaller == true || user.isEnsemble3RowCertifiedInstaller == true
            EnsembleCertificateType.PROVISION -> user.ensembleCertifiedInstaller == true
        }
    }

    private fun isCertifiedForSite(context: Context?, siteId: String?, type: EnsembleCertificateType): Boolean =
        isUserCertified(Profile.createInstance(context), type) ||
            PreferencesManager.getInstance(context)?.isTrainingCertificationCompleted(siteId, type) == true

    @JvmStatic
    fun setUserTrainingCertificateComplete(context: Context?, siteId: String?, certificationType: EnsembleCertificateType) {
        PreferencesManager.getInstance(context)?.setTrainingCertificateCompleted(siteId, certificationType, true)
    }

    /** Goes on (callback true) when the user may use the feature, else asks for the training. */
    @JvmStatic
    fun checkAndHandleDeviceCertification(
        host: Fragment,
        systemId: String?,
        feature: String,
        callback: (Boolean) -> Unit,
    ) {
        val context = host.context ?: return
        val type = getEnsembleCertificateType(context, feature)
        if (isCertifiedForSite(context, systemId, type)) {
            callback(true)
            return
        }
        showTrainingCertificateAlert(
            host, type, getCertificateUrl(type), null,
            CertificationConfirmationHandler(type, context, systemId.orEmpty(), callback)
        )
    }

    /**
     * Asks the user to confirm the training of the certificate; the listener gets whether it was
     * confirmed.
     */
    @JvmStatic
    fun showTrainingCertificateAlert(
        context: Fragment,
        certificationType: EnsembleCertificateType,
        dialogueUrl: String?,
        newSiteMode: Boolean?,
        listener: CertificationConfirmationListener? = null,
    ): AlertDialog? {
        val ctx = context.context ?: return null
        val cancelled = TrainingCertificateCancelledAction(certificationType, listener)
        val builder = AlertDialog.Builder(ctx)
            .setCancelable(false)
            .setMessage(ctx.getString(R.string.training_certificate_required, certificationType.name))
            .setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                listener?.onConfirmed(true)
            }
            .setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
                cancelled()
            }
        if (dialogueUrl != null) {
            builder.setNeutralButton(R.string.learn_more) { dialog, _ ->
                dialog.dismiss()
                Utility.loadUrl(context.activity, ctx.getString(R.string.learn_more), dialogueUrl)
                TrainingCertificateAcknowledgedAction(certificationType, listener).invoke()
            }
        }
        Timber.i("Training certificate needed for $certificationType")
        return builder.create().also { it.show() }
    }

    /** Storage provisioning needs the storage certificate of the site's generation. */
    @JvmStatic
    fun verifyTrainingCertificate(fragment: Fragment, system: EnSystem?, listener: CertificationConfirmationListener) {
        val context = fragment.context ?: return
        val siteId = system?.let { SystemHelpers.getSystemIdString(it) }
        val is3Dot0Site = AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0") && system?.isEnsemble3NaByCountry == true
        val type = if (is3Dot0Site) EnsembleCertificateType.ENS_R3 else EnsembleCertificateType.PROVISION
        if (isCertifiedForSite(context, siteId, type)) {
            listener.onConfirmed(true)
            return
        }
        showTrainingCertificateAlert(
            fragment, type, getCertificateUrl(type), null,
            CertificationConfirmationHandler(type, context, siteId.orEmpty()) { listener.onConfirmed(it) }
        )
    }

    @JvmStatic
    fun verifyTrainingCertificate(envoySerialNumber: String, fragment: Fragment, system: EnSystem?, onVerified: () -> Unit) {
        Timber.i("Verifying the training certificate for envoy $envoySerialNumber")
        verifyTrainingCertificate(fragment, system, object : CertificationConfirmationListener {
            override fun onConfirmed(isConfirmed: Boolean) {
                if (isConfirmed) onVerified()
            }
        })
    }

    /** Storage devices need the storage certificate; a certified user goes on at once. */
    @JvmStatic
    fun showCertificationAlert(fragment: Fragment, isEnsemble: Boolean, profile: Profile?, onCertified: () -> Unit) {
        val type = if (isEnsemble) EnsembleCertificateType.PROVISION else EnsembleCertificateType.NONE
        if (isUserCertified(profile, type)) {
            onCertified()
            return
        }
        showTrainingCertificateAlert(fragment, type, getCertificateUrl(type), null, object : CertificationConfirmationListener {
            override fun onConfirmed(isConfirmed: Boolean) {
                if (isConfirmed) onCertified()
            }
        })
    }
}
