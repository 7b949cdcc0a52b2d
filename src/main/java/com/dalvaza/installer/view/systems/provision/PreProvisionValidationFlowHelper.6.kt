package com.dalvaza.installer.view.systems.provision

import android.app.AlertDialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ChangeZalleRioParams
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasAnySolrovoR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.collectFlow
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Handles the pre-provisioning validation flow for systems, ensuring that all necessary checks
 * (such as grid profile validation, ENS3 certification, R3 checks, and comms kit updates etc) are
 * performed in the correct sequence before proceeding
 */

class PreProvisionValidationFlowHelper(
    val fragmentReference: WeakReference<EnvoyBaseFragment>,
    val applicationContext: Context,
    private val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
    private val isStep5: Boolean,
    private val provisionType: ProvisionType
) {

    var system: EnSystem? = null
    private var connectedEnvoySerialNumber: String? = null
    var commsKitStateCollectionJob: Job? = null
    private var alertDialog: AlertDialog? = null
    private var receiveZalleRio: Boolean = false

    /**
     * Runs the comms kit update when the connected gateway supports it, otherwise stops any
     * running state collection and moves on from the main thread.
     */
    internal fun commsKitUpdateCheck() {

        // Both values must be set before the check can run; if either is null the flow stops here
        // and no later validation step is reached.
        val systemLocal = system ?: return
        val connectedEnvoySerialNumberLocal = connectedEnvoySerialNumber ?: return

        // The minimum-version lookup and the support check run on the IO dispatcher; only the
        // unsupported branch switches back to Main before moving on.
        CoroutineScope(Dispatchers.IO).launch {
            val pcsMinVersion = DeviceUtils.getPCSMinVersion(applicationContext, "ck2_version")
            Timber.i("#commsKitUpdate: firebaseCk2Version: $pcsMinVersion")
            val isEnsembleCommsKitSupported = SystemUtils.isEnsembleCommsKitSupported(
                systemLocal,
                applicationContext,
                connectedEnvoySerialNumberLocal
            )
            if (isEnsembleCommsKitSupported) {
                val commsKitUpdateUseCase = CommsKitUpdateUseCase(
                    applicationContext,
                    systemLocal,
                    connectedEnvoySerialNumberLocal,
                    pcsMinVersion,
                    { performValidation(PreProvisioningStep.ESUB_BREAKER_CHECK) }
                )
                // Cancelling the comms kit dialog stops the state collection, so later states from
                // the use case are no longer handled.
                commsKitUpdateDialog.setOnCancel { commsKitStateCollectionJob?.cancel() }
                // The job is stored before invoke() so that the first emitted state is already
                // being collected and the cancel handler above has a job to stop.
                commsKitStateCollectionJob = collectFlow(commsKitUpdateUseCase.currentState) { state ->
                    handleCommsKitUpdateState(state, commsKitUpdateUseCase, this@launch)
                }
                commsKitUpdateUseCase.invoke()
            } else {
                // Cancels any collection still running from an earlier supported run before moving
                // on to the breaker check.
                commsKitStateCollectionJob?.cancel()
                withContext(Dispatchers.Main) {
                    performValidation(PreProvisioningStep.ESUB_BREAKER_CHECK)
                }
            }
        }
    }

    /**
     * Checks if eSub breaker errors need to be checked based on system category, a/b gating flag,
     * Solrovo R2 presence, and device inventory. Proceeds to the next validation step or shows
     * a breaker location check fragment as needed.
     */
    private fun eSubBreakerCheck() {
        Timber.d("eSubBreakerCheck started")
        // ROW sites skip the breaker check entirely and go straight to the DER configuration step.
        if (system?.getSystemCategory(applicationContext) == SystemCategory.ROW) {
            Timber.i("Moving to next step from eSubBreakerCheck since site is ROW")
            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
            return
        }
        // When this gating flag is on, the breaker check is bypassed for every non-ROW site.
        val abGatingFlag = AbGatingManager.isAbGatedFor(applicationContext, "ITK_Disable_ESUB_ERROR_Check")
        Timber.d("AbGating flag for ITK_DISABLE_ESUB_ERROR_CHECK: $abGatingFlag")
        if (abGatingFlag) {
            Timber.d("ByPass error check since AbGating is enabled")
            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
            return
        }

        val hasAnySolrovoR2 = system?.hasAnySolrovoR2(applicationContext, connectedEnvoySerialNumber)
        val solrovoInInventory = SiteDataManager.instance.envoyInventory?.enpowers?.firstOrNull()
            ?.apModeData?.isPresentInInventory

        val hasIqsPvs = system?.hasIQ8Pvs(applicationContext, connectedEnvoySerialNumber)

        Timber.d("eSubBreakerCheck hasAnySolrovoR2: $hasAnySolrovoR2, hasIQ8Pvs: $hasIqsPvs, presentInInventory: $solrovoInInventory")

        // The breaker location screen is needed only when an Solrovo R2 and IQ8 PVs are both
        // present; a null from either check counts as absent.
        if (hasAnySolrovoR2 == true && hasIqsPvs == true) {
            // A missing first Solrovo, missing AP mode data or null flag is treated the same as
            // not present in inventory, so the screen is shown.
            if (solrovoInInventory == null || solrovoInInventory == false) {
                // If the fragment has been collected, nothing is shown and the flow does not
                // advance.
                fragmentReference.get()?.let { fragment ->
                    (fragment.activity as MainActivity).addFragment(
                        IqGatewayBreakerLocationCheckFragment.newInstance(system) {
                            // The breaker screen is popped before advancing so the next step
                            // starts from the screen that launched it.
                            fragment.activity?.supportFragmentManager?.popBackStack()
                            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
                        },
                        isRemovable = true,
                        shouldAddToBackstack = true
                    )
                }
            } else {
                performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
            }
        } else {
            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
        }

    }

    /**
     * Checks if the ENS3 certification training flow should be triggered based on system info,
     * and routes the user to the appropriate next validation step.
     */
    private fun ensembleR3CertificationCheck() {
        // The check needs a live fragment for its context; if it is gone, no next step runs.
        fragmentReference.get()?.let {
            val enS3TrainingABFlag = AbGatingManager.isAbGatedFor(applicationContext, "ITK_ENS3_Training")
            val isEmeaSystem = system?.isEmeaSystem(it.context) == true
            val isRowSystem = system?.isRoWSystem(it.context) == true
            val hasAnyR3Solrovo = system?.hasAnySolrovoR3(it.context, connectedEnvoySerialNumber) ?: false
            val hasAnyR3Encharge = system?.hasAnyEnChargeR3(it.context, connectedEnvoySerialNumber) ?: false
            // Kotlin binds && tighter than ||, so any R3 Solrovo triggers the check in every
            // region, while an R3 Encharge alone triggers it only for ROW or EMEA systems.
            val shouldCheckR3Cert =  (isRowSystem || isEmeaSystem) && (hasAnyR3Solrovo || hasAnyR3Encharge) || hasAnyR3Solrovo
            // Self-installer status is only logged and plays no part in the decision below.
            val isSelfInstaller = Profile.createInstance(it.context)?.userDetails?.selfInstaller == true
            val isR3CertifiedInstaller = Profile.createInstance(it.context)?.userDetails?.let { userDetails ->
                userDetails.isEnsemble3NaCertifiedInstaller == true || userDetails.isEnsemble3RowCertifiedInstaller == true
            } ?: false
            Timber.i(
                """
                Is ENS3 AB flag true: $enS3TrainingABFlag
                Is R3 Certified user: $isR3CertifiedInstaller
                Is Self Installer: $isSelfInstaller
                isEmeaSystem: $isEmeaSystem
                isRowSystem: $isRowSystem
                hasR3Solrovo: $hasAnyR3Solrovo
                hasR3Encharge: $hasAnyR3Encharge
                shouldCheckR3Cert: $shouldCheckR3Cert
                Provision Type: ${provisionType.toJson()}
            """.trimIndent()
            )
            // Training runs only when the gating flag is on, R3 hardware calls for it and the user
            // holds neither the NA nor the ROW certification; otherwise the flow moves to the
            // comms kit check.
            if (enS3TrainingABFlag && shouldCheckR3Cert && !isR3CertifiedInstaller) {
                startTrainingFlow(it, this)
            } else {
                performValidation(PreProvisioningStep.COMMS_KIT_UPDATE_CHECK)
            }
        }
    }

    private fun startTrainingFlow(
        fragment: EnvoyBaseFragment,
        helper: PreProvisionValidationFlowHelper
    ) {
        // The callback resumes the flow at the comms kit check once certification handling
        // finishes.
        EnsembleCertificateVerification.checkAndHandleDeviceCertification(
            fragment,
            helper.viewModel.systemData.value?.let { SystemHelpers.systemIdString(it) },
            fragment.context?.getString(R.string.ens_3_training) ?: "",
            { helper.performValidation(PreProvisioningStep.COMMS_KIT_UPDATE_CHECK) }
        )
    }

    /**
     * Creates a spannable string that combines initial text with a clickable span for
     * further action or information.
     *
     * @param initialText The text to display before the spanned text.
     * @param textToBeSpanned The text to be made clickable.
     * @return A [SpannableStringBuilder] with clickable text.
     */
    private fun getSpannableString(initialText: String, textToBeSpanned: String): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder(initialText)
        stringBuilder.append("\n\n")
        stringBuilder.append(textToBeSpanned)
        // The search runs over the full builder, so if initialText already contains
        // textToBeSpanned, the span starts at that earlier occurrence rather than at the appended
        // copy.
        val startIndex: Int = stringBuilder.indexOf(textToBeSpanned, 0, false)
        // endIndex is the last character's index, so the span end below adds one back to cover the
        // whole appended text up to the end of the builder.
        val endIndex = stringBuilder.length - 1

        val closeInfoString = object : ClickableSpan() {
            override fun onClick(widget: View) {
                fragmentReference.get()?.activity?.let {
                    // The open dialog is dismissed before the PDF viewer is pushed so it does not
                    // stay over the new screen.
                    alertDialog?.dismiss()
                    (it as MainActivity).addFragment(
                        PdfViewerProvisionFlow.newInstance(),
                        true,
                        true
                    ) }
            }
        }

        stringBuilder.setSpan(
            closeInfoString,
            startIndex,
            endIndex + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return stringBuilder
    }

    /**
     * Navigates the user to the Grid Profile selection screen and updates the relevant
     * grid profile parameters in the current system.
     *
     * If the Envoy reference ID is not found for the given envoy serial number, it falls
     * back to default.
     *
     **/
    private fun goToChangeZalleRioScreen () {
        Timber.i(
            """
            Select Grid Profile Triggered in ${fragmentReference.get()?.javaClass?.simpleName} with envoy Sn: $connectedEnvoySerialNumber
            connectedEnvoySerialNumber: $connectedEnvoySerialNumber
        """.trimIndent()
        )
        // Marks that a grid profile selection is in progress before the screen is opened.
        receiveZalleRio = true

        AnalyticsUtil.instance.logEvent(
            applicationContext,
            if (isStep5) "system_status_select_grid_tap"
            else "envoy_connectivity_select_grid_tap",
            null
        )
        fragmentReference.get()?.let {
            // The grid profile screen is told which route it came from and receives only the
            // connected gateway's serial number.
            system?.changeZalleRioParams = ChangeZalleRioParams(
                startingScreen = if (isStep5) ZalleRioRoute.SYSTEM_STATUS else ZalleRioRoute.ENVOY_CONNECTIVITY,
                serialNumbers = arrayListOf(connectedEnvoySerialNumber)
            )
            // The reference id comes from the envoy matching the connected serial number; with no
            // match or no serial it is null and 0 is passed instead.
            val refId = system?.envoys?.firstOrNull { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId
            // Fallback to default if envoyRefId not found
            val zalleRioFragment = ChangeZalleRioFragment(system, refId ?: 0)
            // Once the user finishes on the grid profile screen, the flow goes back to grid
            // profile validation rather than moving past it.
            zalleRioFragment.startProvisioning = {
                performValidation(PreProvisioningStep.GRID_PROFILE_VALIDATION)
            }
            (it.activity as? MainActivity)?.let { mainActivity ->
                mainActivity.addFragment(
                    zalleRioFragment,
                    isRemovable = true,
                    shouldAddToBackstack = true
                )
            }
        }
    }
}
