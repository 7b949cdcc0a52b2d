package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.data.devices.EnchargeType
import com.dalvaza.installer.model.data.state.getCurrentEnchargesSize
import com.dalvaza.installer.model.data.state.getMaximumEnchargesSize
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.shouldShowSystemSizeError
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.ConfigUtil
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.parseToFloatOrNull
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Drives a chain of pre-provisioning checks where each check calls performValidation with the next
 * step or stops at a dialog. The fragment is held weakly, so any step may end quietly once it is
 * released.
 */
class PreProvisionValidationFlowHelper(
    val fragmentReference: WeakReference<EnvoyBaseFragment>,
    private val applicationContext: Context,
    val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
    val isStep5: Boolean,
    val currentEnvoyFirmwareVersion: Version?,
    private val isFirmwareUpgradeForIQ7GPLCScan: Boolean,
    private val provisionType: ProvisionType,
    private val isIQ8ModelMForPLCScan: Boolean,
    private val isIQ8PForPLCScan: Boolean
) {
	companion object {
        /**
         * Minimum available storage, in the same units as ConfigUtil.getAvailableStorage(),
         * required before an envoy upgrade is suggested.
         */
        private const val GG_MIN_FREE_SPACE = 0.2f
    }
    var system: EnSystem? = null
    internal var isConnectedToIG = false
    private var connectedEnvoySerialNumber: String? = null
    private var connectedEnvoyPartNumber: String? = null
    /**
     * Set only on the IQ8 PV path without storage devices; nothing here ever clears it.
     */
    private var isIQ8WarningPopupNecessary: Boolean = false

    private fun checkEnsemble3SystemSizeCheck() {
        // When the fragment or activity is gone, neither the error nor the next step runs.
        fragmentReference.get()?.activity?.let { activity ->

            val hasAnySolrovoR3 = system?.hasAnySolrovoR3(activity)
            Timber.i("hasAnySolrovoR3: $hasAnySolrovoR3")
            val shouldShowSystemSizeError = system?.shouldShowSystemSizeError(activity, connectedEnvoySerialNumber)
            val currentEnchargesSize = system?.getCurrentEnchargesSize(activity, connectedEnvoySerialNumber) ?: 0.0
            val maximumEnchargesSize = system?.getMaximumEnchargesSize(activity, connectedEnvoySerialNumber) ?: 0.0

            // Each flag must be exactly true; a null system gives null flags and sizes of 0.0, so
            // the flow moves on to the cell modem check.
            if (hasAnySolrovoR3 == true && shouldShowSystemSizeError == true && currentEnchargesSize > maximumEnchargesSize) {
                val message = activity.getString(
                    R.string.system_encharge_size_error,
                    currentEnchargesSize.toString(),
                    maximumEnchargesSize.toString()
                )
                DialogUtils.showErrorDialog(
                    activity.getString(R.string.error),
                    message,
                    null,
                    activity.getString(R.string.ok),
                    btnColor = R.color.dusty_orange,
                    fragmentManager = activity.supportFragmentManager
                )
            } else {
                // The size error dialog has no continuation, so the cell modem check is reached
                // only when the size is within limits.
                performValidation(PreProvisioningStep.DALVAZA_CELL_MODEM_UPDATE_CHECK)
            }
        }
    }

    private fun checkEnsembleCertification() {
        fragmentReference.get()?.let { fragment ->

            val isConnectedEnvoyHasExtenderOnly = system?.isConnectedEnvoyHasExtenderOnly(connectedEnvoySerialNumber) ?: false
            val encharges = system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)
            // True when every encharge of the connected envoy is an R1 or R2 (also for an empty list)
            val encharge1OrEncharge2SystemExists = encharges?.all {
                val type = SystemUtils.getEnchargeType(applicationContext, it.partNumber)
                type == EnchargeType.ENCHARGE_R1 || type == EnchargeType.ENCHARGE_R2
            }
            // A null list (no system) gives null here, which skips verification and goes straight
            // to the next step.
            if (encharge1OrEncharge2SystemExists == true) {
                EnsembleCertificateVerification.verifyTrainingCertificate(
                    connectedEnvoySerialNumber ?: applicationContext.getString(R.string.na),
                    fragment,
                    system
                ) {
                    // Runs only after the training certificate verification calls back; whether it
                    // runs on failure depends on that helper.
                    goToNextStep(isConnectedEnvoyHasExtenderOnly)
                }
            } else {
                goToNextStep(isConnectedEnvoyHasExtenderOnly)
            }
        }
    }

    /**
     * An envoy with only an extender skips the IQ8 certification and goes to the skip-warning step
     * instead.
     */
    private fun goToNextStep(isConnectedEnvoyHasExtenderOnly: Boolean) {
        if (isConnectedEnvoyHasExtenderOnly) {
            performValidation(PreProvisioningStep.SKIP_IQ8_TRAINING_WARNING_CHECK)
        } else {
            performValidation(PreProvisioningStep.IQ8_CERTIFICATION_CHECK)
        }
    }

    /**
     * Checks if there is an envoy upgrade and then offers options to upgrade the envoy before proceeding.
     */
    private fun checkEnvoyUpgrade() {
        val result = EnvoyUpgradeHelper(
            applicationContext,
            system,
            connectedEnvoySerialNumber,
            isFirmwareUpgradeForIQ7GPLCScan,
            isIQ8ModelMForPLCScan,
            isIQ8PForPLCScan,
            null,
            MeterUtils.isVoltage208(viewModel.prodMeterReading.value)
        ).getEnvoyUpgradeVersionNameToRecommend(currentEnvoyFirmwareVersion, connectedEnvoyPartNumber, false)

        val envoyUpgradeVersion = result.first
        val envoyMinimumVersionForMeters = result.second
        Timber.i("Envoy upgrade Version: $envoyUpgradeVersion Envoy current Version: $currentEnvoyFirmwareVersion Minimum Version: $envoyMinimumVersionForMeters")
        // The upgrade prompt appears only when a meter-driven minimum version exists and the
        // current firmware is below it; otherwise validation continues without any prompt.
        if (envoyMinimumVersionForMeters != null && !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                currentEnvoyFirmwareVersion, envoyMinimumVersionForMeters
            )
        ) {
            // An unreadable or absent storage value becomes 0, which is below GG_MIN_FREE_SPACE,
            // so the upgrade is refused rather than attempted.
            val availableStorage = ConfigUtil.getAvailableStorage()?.parseToFloatOrNull() ?: 0F
            if (availableStorage < GG_MIN_FREE_SPACE) {
                DialogUtils.showBasicYesNoDialog(fragmentReference.get()?.activity,
                    false,
                    titleText = applicationContext.getString(R.string.envoy_firmware_upgrade),
                    descriptionText = applicationContext.getString(R.string.insufficient_space),
                    positiveBtnText = applicationContext.getString(R.string.ok))
                // The flow stops here; no later step runs after the insufficient space dialog.
                return
            }

            // If the fragment or its activity is gone, neither the dialog nor the
            // upgrade-suggested event happens, and validation does not continue.
            fragmentReference.get()?.activity?.let { context ->

                val title = applicationContext.getString(R.string.envoy_firmware_upgrade)
                val message = applicationContext.getString(R.string.ensemble_upgrade_required, envoyUpgradeVersion)
                val yesString = applicationContext.getString(R.string.yes_update)
                val noString = applicationContext.getString(R.string.cancel)
                DialogUtils.showBasicYesNoDialog(
                    context,
                    false,
                    titleText = title,
                    descriptionText = message,
                    positiveBtnText = yesString,
                    negativeBtnText = noString,
                    onYesClickListener = {
                        // on Yes click
                        if(isStep5){
                            (context as MainActivity).addFragment(
                                SelroBexFragment.newInstance(
                                    systemData = viewModel.systemData.value,
                                    singleCall = false,
                                    wifiCallback = fragmentNavigationListener,
                                    shouldShowFirmwareUpdateDialog = true
                                ),
                                true,
                                true
                            )
                        } else {
                            // Without a known current version no update dialog is shown, so the
                            // Yes click then does nothing.
                            if (currentEnvoyFirmwareVersion != null) {
                                (fragmentReference.get() as? SelroBexFragment)?.showFirmwareUpdateDialog()
                            }
                        }
                    },
                    onNoClickListener = { },
                )

                ActivationLogUtils.logEnvoyUpgradeSuggestedEvent(applicationContext,
                    connectedEnvoySerialNumber,
                    currentEnvoyFirmwareVersion.toString(),
                    envoyUpgradeVersion.toString())
            }
        } else {
            // An IG connection skips the sunlight backup check and goes straight to grid profile
            // validation.
            performValidation(if (isConnectedToIG) PreProvisioningStep.GRID_PROFILE_VALIDATION else PreProvisioningStep.SUNLIGHT_BACKUP_CHECK)
        }
    }

    /**
     * Checks whether the IQ8 training of the user is needed before provisioning.
     */
    private fun checkForIQ8Certification() {
        fragmentReference.get()?.let { fragment ->

            //fetching other user's certified IQ8 details
            val otherUserCertifiedIq8User =
                Profile.createInstance(
                    fragment.context
                )?.otherUsersCertifiedList?.iq8CertifiedUsers?.isNotEmpty() == true

            //checking if IQ8 exists in pvs part
            val hasIQ8Pvs =
                system?.hasIQ8Pvs(applicationContext, connectedEnvoySerialNumber, false) == true

            // Comparing with true turns a null system or a null result into false.
            val hasR3Devices = system?.hasAnyR3Device(fragment.context, connectedEnvoySerialNumber) == true

            val hasSolrovo = system?.getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)?.isNotEmpty() ?: false
            val hasEncharge = system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)?.isNotEmpty() ?: false

            val isCurrentUserSelfInstaller = Profile.createInstance(
                fragment.context
            )?.userDetails?.selfInstaller == true

            val isCertifiedUser = Profile.createInstance(
                fragment.context
            )?.userDetails?.isIQ8CertifiedInstaller == true

            // The same gate is checked again inside the IQ8 PV branch below; both results come
            // from the same flag name.
            val isIQ8Certified = AbGatingManager.isAbGatedFor(fragment.context, "ITK_IQ8_training")
            val provisionTypeString = provisionType.toJson()
            Timber.i("""
                Is IQ8 AB flag true: $isIQ8Certified
                Is IQ8 Certified user: $isCertifiedUser
                Is Self Installer: $isCurrentUserSelfInstaller
                Has Certified IQ8 Users: $otherUserCertifiedIq8User
                Has IQ8 PVs: $hasIQ8Pvs
                Has Solrovo: $hasSolrovo
                Has Encharge: $hasEncharge
                Has 3dot0: $hasR3Devices
                Provision Type: $provisionTypeString
            """.trimIndent())

            // Branch order matters: a Replace provision always skips IQ8 training checks, even
            // when IQ8 PVs and an Solrovo are present.
            when {
                provisionType is ProvisionType.Replace -> {
                    performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
                }

                // For IQ8 PVs with no Solrovo or Encharge, nothing blocks here; the warning flag
                // is only recorded and validation continues.
                hasIQ8Pvs && !hasSolrovo && !hasEncharge -> {

                    if (!isCertifiedUser &&
                        !otherUserCertifiedIq8User &&
                        AbGatingManager.isAbGatedFor(fragment.context, "ITK_IQ8_training")
                    ) {
                        isIQ8WarningPopupNecessary = true
                    }

                    performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
                }

                // IQ8 PVs with an Solrovo but no R3 device need training handling; an R3 device
                // sends the flow to the else branch.
                hasIQ8Pvs && hasSolrovo && hasR3Devices.not() -> {

                    // Only a gated, uncertified self installer is blocked; everyone else gets the
                    // training popup, which may continue the flow.
                    if (isIQ8Certified && isCertifiedUser.not() && isCurrentUserSelfInstaller) {
                        // The blocking popup has no continuation, so validation does not proceed
                        // past this point.
                        showBlockingPopup(fragment)
                    } else {
                        showTrainingPopup(fragment)
                    }
                }
                else -> {
                    performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
                }
            }
        }
    }

    private fun showBlockingPopup(fragment: EnvoyBaseFragment) {
        val deviceType = fragment.context?.getString(R.string.iq8_pv) ?: ""

        val type = EnsembleCertificateVerification.getEnsembleCertificateType(fragment.context, deviceType)
        val certificateUrl = EnsembleCertificateVerification.getCertificateUrl(type)

        EnsembleCertificateVerification.showTrainingCertificateAlert(
            context = fragment,
            certificationType = type,
            dialogueUrl = certificateUrl,
            newSiteMode = null
        )
    }

    private fun showTrainingPopup(fragment: EnvoyBaseFragment) {
        val siteId = viewModel.systemData.value?.let { SystemHelpers.getSystemIdString(it) }
        val deviceType = fragment.context?.getString(R.string.iq8_pv) ?: ""
        EnsembleCertificateVerification.checkAndHandleDeviceCertification(
            fragment,
            siteId,
            deviceType
        ) {
            // Continues only once certification handling invokes its callback.
            performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
        }
    }

}
