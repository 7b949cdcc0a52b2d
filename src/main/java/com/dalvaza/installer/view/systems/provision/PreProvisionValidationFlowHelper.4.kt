package com.dalvaza.installer.view.systems.provision

import android.app.AlertDialog
import android.content.Context
import android.text.SpannedString
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.shouldShowSectionsForSystemControllerWithoutBattery
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class PreProvisionValidationFlowHelper(
    fragment: EnvoyBaseFragment?,
    val applicationContext: Context,
    private var connectedEnvoySerialNumber: String?,
    private var isConnectedToIG: Boolean
) {

    private var alertDialog: AlertDialog? = null
    /**
     * Held weakly so this helper does not keep a destroyed fragment alive. Every UI action first
     * checks that the fragment and its activity still exist.
     */
    val fragmentReference: WeakReference<EnvoyBaseFragment> = WeakReference(fragment)
    var system: EnSystem? = null

    enum class PreProvisioningStep {
        NONE,
        ENSEMBLE_COUNT_VALIDATION,
        POWER_REPOWER_VALIDATION,
        ENSEMBLE_LEVEL_VALIDATION,
        STORAGE_INVERTER_VALIDATION,
        CHECK_GRID_DETAILS,
        CHECK_STORAGE_DETAILS,
        CHECK_IG_LINKED_ENVOYS,
        GRID_PROFILE_VALIDATION,
        CONNECTIVITY_CHECK,
        PROVISION_CHECK_IQ8D,
    }

    /**
     * Decides whether to warn about sunlight backup prerequisites before provisioning or to move
     * on to the IQ8D provision check.
     */
    private fun checkForSunlightBackupCheck(context: Context) {
        val siteDataManager = SiteDataManager.getInstance()
        // The database copy for this system replaces the site's dry contacts whenever a system is
        // set, even when the lookup returns null.
        var obteRenList = siteDataManager.site?.obteRen
        system?.let {
            obteRenList = DatabaseHelper.getInstance(applicationContext).dryContactdao()
                .fetchObteRenDetails(it.systemId.toString())
                ?.contacts
        }
        val allowProvisionSunlightBackup = AbGatingManager.isAbGatedFor(
            applicationContext,
            "ITK_Allow_Provision_Sunlight_Backup"
        )

        val allowITKUseOneLC = AbGatingManager.isAbGatedFor(
            applicationContext,
            "ITK_use_one_LC"
        )

        val countOfObteRenEnabledAsLoadShedding =
            ObteRenUtils.countOfObteRenEnabledAsLoadShedding(obteRenList)

        val loadControlScanned = LoadControlUtils.filterDeletedLoadControlKits(SiteDataManager.getInstance().site)
        val loadControllerCount = if (loadControlScanned?.size != null) loadControlScanned.size else 0
        Timber.i("[Sunlight Backup] Load Control kit size : $loadControllerCount")

        // Counts zero when the site or its kit list is null. With the one-controller gate on, a
        // single kit is enough.
        var isLoadControlScanned = loadControllerCount > 0
        // Without the one-load-controller gate, two load control kits are required
        if (!allowITKUseOneLC) {
            // Exactly two is required here, so three or more kits also count as not scanned.
            isLoadControlScanned = loadControllerCount == 2
        }

        val hasIQ8PV =
            (system != null && system!!.hasIQ8Pvs(
                applicationContext,
                connectedEnvoySerialNumber
            ))
        val isConnectedEnvoyHasSolrovoR2 = system?.getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)
            ?.isNotEmpty() == true &&
                (SystemUtils.getSolrovoTypeFromSystem(
                    context,
                    system
                ) == SolrovoType.SOLROVO_R2 || system?.hasAnySolrovoR3(context) == true)
        val isConnectedEnvoyHasEncharge =
            system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)?.isNotEmpty() == true

        Timber.i("[Sunlight Backup] hasIQ8PV : $hasIQ8PV, isConnectedEnvoyHasSolrovoR2 : $isConnectedEnvoyHasSolrovoR2, isConnectedEnvoyHasEncharge : $isConnectedEnvoyHasEncharge, countOfObteRenEnabledAsLoadShredding : $countOfObteRenEnabledAsLoadShedding, isLoadControlScanned : $isLoadControlScanned, allowProvisionSunlightBackup : ${allowProvisionSunlightBackup}")
        var positiveButtonActionFragment: Fragment? = null
        var positiveButtonText = "NA"
        var negativeButtonText: String

        // A missing load controller takes priority over dry contact setup. When both are already
        // satisfied, no positive action is set, but the dialog is then never shown by the
        // condition below.
        if (!isLoadControlScanned) {
            positiveButtonActionFragment =
                DeviceAndArrayFragment.newInstance(system)
            positiveButtonText = applicationContext.getString(R.string.add_iq_load_controller)
        } else if (countOfObteRenEnabledAsLoadShedding < 1) {
            positiveButtonActionFragment = ObteRenConfigurationFragment.newInstance(system)
            positiveButtonText = applicationContext.getString(R.string.configure_auxiliary_contact)
        }
        var positiveClick: (() -> Unit)? = null
        if (positiveButtonActionFragment != null) {
            positiveClick = {
                fragmentReference.get()?.activity?.let { ac ->
                    (ac as MainActivity).addFragment(
                        positiveButtonActionFragment,
                        addToBackStack = true,
                        isAnimatedTransition = true
                    )
                }
            }
        }

        var negativeClick: (() -> Unit)? = null
        // With the gate off, no continue action is attached and the button label is "NA", so the
        // installer cannot skip this step from the dialog.
        if (allowProvisionSunlightBackup) {
            negativeClick = {
                performValidation(PreProvisioningStep.PROVISION_CHECK_IQ8D)
            }
            negativeButtonText = applicationContext.getString(R.string.continue_with_provisioning)
        } else {
            negativeButtonText = "NA"
        }

        // The gate picks the description, which matches the one- or two-controller rule above.
        val provisionDialogText =
            if (!allowITKUseOneLC) applicationContext.getString(R.string.sunlight_backup_popup_desc_new) else applicationContext.getString(
                R.string.sunlight_backup_popup_desc
            )
        val iq8DeviceControlText: String =
            applicationContext.getString(R.string.refer_here_for_other_iq8_configurations)
        val sunlightBackupClickableMessage = SpannedString.valueOf(
            getSpannableString(provisionDialogText, iq8DeviceControlText)
        )

        // The dialog is shown only when all of these hold: IQ8 PV is present, the connected Envoy
        // has an R2 or R3 Solrovo, it has no Encharge, a load controller or a load-shedding dry
        // contact is still missing, and the system controller without battery sections apply.
        // Otherwise the flow goes straight to the IQ8D provision check.
        if (!(hasIQ8PV && isConnectedEnvoyHasSolrovoR2 && !isConnectedEnvoyHasEncharge && (!isLoadControlScanned || countOfObteRenEnabledAsLoadShedding < 1))
            || system?.shouldShowSectionsForSystemControllerWithoutBattery(context) != true
        ) {
            performValidation(PreProvisioningStep.PROVISION_CHECK_IQ8D)
        } else {
            // The dialog's button labels and listeners are crossed on purpose: the "negative" slot
            // carries the add-controller or configure-contact action, the "positive" slot carries
            // continue-with-provisioning, and cancel is the neutral button.
            fragmentReference.get()?.activity?.let { ac ->
                alertDialog = DialogUtils.showBasicYesNoDialog(
                    activity = ac,
                    negativeButtonText = positiveButtonText,
                    positiveButtonText = negativeButtonText,
                    neutralButtonText = applicationContext.getString(R.string.cancel),
                    desc = sunlightBackupClickableMessage,
                    positiveButtonClickListener = positiveClick,
                    negativeButtonClickListener = negativeClick
                )
            }
        }
    }

    /**
     * Looks up third-party storage options for the installer's country off the main thread, then
     * continues the flow on the main thread. A missing profile or country skips straight to the
     * connectivity check.
     */
    private fun checkGridAndStorageDetails() {

        val installerProfile = Profile.createInstance(applicationContext)
        if (installerProfile != null) {
            val countryCode = installerProfile.profileCountry ?: run {
                performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
                return
            }
            // This scope is not tied to the fragment, so the continuation can still run after the
            // screen has gone.
            CoroutineScope(Dispatchers.IO).launch {
                // Get the list of third party storage devices
                val thirdPartyStorageDeviceList = getSystemsRepo().getThirdPartyStorageDeviceList(
                    applicationContext,
                    countryCode
                )
                // Check if the site details for third party storage are unfilled; true if the user needs to fill them
                val isThirdPartyStorageDetailsUnFilled = SiteDataManager.getInstance().site?.areThirdPartyStorageDetailsUnfilled(
                    applicationContext,
                    thirdPartyStorageDeviceList) == true

                val isGridConnectionDetailsUnFilled = SiteDataManager.getInstance().site?.areGridConnectionDetailsUnfilled() == true

                Timber.i("Grid And Storage details check -> isThirdPartyStorageDetailsUnFilled $isThirdPartyStorageDetailsUnFilled isGridConnectionDetailsUnFilled $isGridConnectionDetailsUnFilled ")

                withContext(Dispatchers.Main) {
                    // Filled grid details lead to the storage details step. Every other outcome
                    // goes to the connectivity check, whatever the storage result.
                    if (!isGridConnectionDetailsUnFilled) {
                        performValidation(PreProvisioningStep.CHECK_STORAGE_DETAILS)
                    } else if (!isThirdPartyStorageDetailsUnFilled) {
                        performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
                    } else {
                        performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
                    }
                }
            }
        } else {
            performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
        }
    }

    /**
     * Nothing happens when the fragment or its activity is gone, so the flow stops silently in
     * that case.
     */
    private fun checkIGLinkedEnvoys() {
        fragmentReference.get()?.activity?.let { activity ->
            val envoys = system?.envoys
            // A null system or envoy list counts as zero envoys.
            val hasMinEnvoys = (envoys?.size ?: 0) >= 2
            Timber.i(
                """
                    checkIGLinkedEnvoys:
                    isConnectedToIG: $isConnectedToIG
                    hasMinEnvoys: $hasMinEnvoys
                """.trimIndent()
            )
            // An IG connection needs at least two Envoys. With fewer, an error is shown and the
            // flow stops here. Without IG, the connectivity check is skipped and the flow moves on
            // to grid profile validation.
            if (isConnectedToIG) {
                if (!hasMinEnvoys) {
                    DialogUtils.showErrorDialog(
                        desc = activity.getString(R.string.system_requires_two_envoys_to_provision_ig),
                        positiveButtonText = activity.getString(R.string.ok),
                        positiveButtonColor = R.color.dusty_orange,
                        icon = R.drawable.ic_warning,
                        textAlignment = 1,
                        fragmentManager = activity.supportFragmentManager
                    )
                } else {
                    performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
                }
            } else {
                performValidation(PreProvisioningStep.GRID_PROFILE_VALIDATION)
            }
        }
    }
}
