package com.dalvaza.installer.view.systems.provision

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.state.areAllEnchargesR3
import com.dalvaza.installer.model.data.state.enchargeR35PCount
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaErrorEvents.EventIdByMicrosType
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.preprovision.PreProvisionDevicesCountCheckDialogFragment
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.GRID_PROFILE_VALIDATION
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.IG_LINKED_GATEWAYS_CHECK
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.IQ8D_COMPATIBILITY
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.SKIP_IQ8_TRAINING_WARNING_CHECK
import timber.log.Timber
import java.lang.ref.WeakReference

@StabilityInferred(parameters = 0)
class PreProvisionValidationFlowHelper(
    private val fragmentReference: WeakReference<EnvoyBaseFragment>,
    private val applicationContext: Context,
    private val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
) {
    /**
     * These fields start null or false and are read by every step; until they are set, steps see
     * no system and use an empty serial or part number.
     */
    private var connectedEnvoyPartNumber: String? = null
    private var connectedEnvoySerialNumber: String? = null
    private var system: EnSystem? = null
    private var ensembleEnvoySerialNumber: String? = null
    private var isConnectedToIG: Boolean = false

    //device count check
    private fun checkIfDevicesAreUnScanned() {
        // If the fragment has been collected or detached, the whole step does nothing and the
        // validation chain stops here silently.
        fragmentReference.get()?.activity?.let { activity ->
            val devicesAssociated = system?.getDevicesAssociatedWithEnvoy(
                activity,
                connectedEnvoySerialNumber ?: ""
            )

            // A null result (no activity data or no system) is not treated as empty: it falls
            // through to the counting branch, where every count stays zero and no dialog is shown.
            if (devicesAssociated != null && devicesAssociated.isEmpty()) {
                performValidation(IQ8D_COMPATIBILITY)
            } else {
                // Each pair holds (it.second, it.third) for one device type, zero when the type is
                // absent; a later entry of the same type overwrites an earlier one.
                var microInvertersCount = Pair(0, 0)
                var encharges = Pair(0, 0)
                var iqbs = Pair(0, 0)
                var acBatteries = Pair(0, 0)
                var enPowers = Pair(0, 0)

                devicesAssociated?.forEach {
                    when (it.first) {
                        DeviceType.MICRO_INVERTERS -> {
                            microInvertersCount = Pair(it.second, it.third)
                        }
                        DeviceType.ENCHARGE -> {
                            encharges = Pair(it.second, it.third)
                        }
                        DeviceType.NON_DALVAZA_PV -> {
                            iqbs = Pair(it.second, it.third)
                        }
                        DeviceType.AC_BATTERIES -> {
                            acBatteries = Pair(it.second, it.third)
                        }
                        DeviceType.SOLROVO -> {
                            enPowers = Pair(it.second, it.third)
                        }
                        else -> {}
                    }
                }

                // Only Solrovo devices and nothing else to provision
                if (enPowers.first > 0 && microInvertersCount.first < 1 && iqbs.first < 1
                    && encharges.first < 1 && acBatteries.first < 1) {
                    // This is a dead end: the dialog has only an OK button and no step of the
                    // validation chain follows it.
                    DialogUtils.showErrorDialog(
                        positiveButtonText = activity.getString(R.string.ok),
                        message = activity.getString(R.string.pre_provision_no_mirco_battery_msg),
                        iconResId = R.drawable.ic_warning,
                        iconColor = R.color.dusty_orange,
                        messageGravity = 1,
                        supportFragmentManager = activity.supportFragmentManager
                    )
                } else {
                    val shouldShowContinueProvision = shouldShowContinueProvision(
                        enPowers, microInvertersCount, encharges, iqbs, acBatteries
                    )
                    // Only device types whose third value exceeds the second are listed in the
                    // dialog, e.g. (second=10, third=12) is listed, while (12, 12) and (12, 10)
                    // are not.
                    val connectedDevices =
                        devicesAssociated?.filter { it.third > it.second }
                            ?: emptyList()
                    // When no type has more on the third side, the dialog is skipped and
                    // validation moves straight to the IQ8D compatibility step.
                    if (connectedDevices.isNotEmpty()) {
                        Timber.i("showing PreProvisionDevicesCountCheckDialog")
                        // The dismiss listener sends the user back out of the flow; the trailing
                        // lambda continues to IQ8D_COMPATIBILITY, so continuing is the only path
                        // forward from this dialog.
                        PreProvisionDevicesCountCheckDialogFragment(
                            numberOfDevices = connectedDevices,
                            shouldShowContinueProvision = shouldShowContinueProvision,
                            listener = { activity.onBackPressed() }
                        ) {
                            performValidation(IQ8D_COMPATIBILITY)
                        }.show(activity.supportFragmentManager, "")
                    } else {
                        performValidation(IQ8D_COMPATIBILITY)
                    }
                }
            }
        }
    }

    /**
     * Decides whether the device count dialog offers a way to continue. The first matching branch
     * wins, so the IPAMA check overrides the Solrovo rule.
     */
    private fun shouldShowContinueProvision(
        enPowers: Pair<Int, Int>,
        microInvertersCount: Pair<Int, Int>,
        encharges: Pair<Int, Int>,
        iqbs: Pair<Int, Int>,
        acBatteries: Pair<Int, Int>
    ) =
        when {
            (DeviceUtils.doesSiteBelongToIpama(
                applicationContext,
                system?.country
            ) && (system?.enchargeR35PCount(applicationContext)?: 0) < 2 && system?.areAllEnchargesR3(
                applicationContext,
                connectedEnvoySerialNumber
            ) == true) -> false

            // With Enpowers counted on both sides, continuing depends on the other device counts;
            // in every other case it is allowed.
            enPowers.second > 0 && enPowers.first > 0 -> isIgnoreButtonAvailableForDialog(
                microInvertersCount, encharges, iqbs, acBatteries)
            else -> true
        }

    // Shows the M-Series firmware update alert when an update is required, otherwise moves on
    private fun checkMSeriesEnsembleFirmwareUpdateRequired() {
        // Both branches need the fragment, so a released fragment stops the chain at this step.
        fragmentReference.get()?.let { fragment ->
            if (SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(system, applicationContext)) {
                DialogUtils.showMSeriesFirmwareUpdateAlert(fragment.context) {
                    // The chain does not continue from here; the next step is left to the
                    // confirmation that follows the update request.
                    sendMSeriesUpdateAndShowConfirmation(it)
                }
            } else {
                performValidation(SKIP_IQ8_TRAINING_WARNING_CHECK)
            }
        }
    }

    // check if the mseries override params file is present for provisioning
    private fun checkMSeriesParameters(context: Context) {
        val mSeriesEnvoy = Constants.MSeriesEnvoy.getMSeriesEnvoy(context)
        // A null part number becomes an empty string before it is shortened, so a missing part
        // number is checked against the M-Series list like any other value.
        if (mSeriesEnvoy.contains(DeviceUtils.getShortPartNumber(connectedEnvoyPartNumber ?: ""))) {
            if (FileUtils.existsFile(
                    applicationContext,
                    "",
                    "Mseries_override_params.json"
                )
            ) {
                performValidation(GRID_AND_STORAGE_DETAILS_CHECK)
            } else {
                // A missing override file is logged before the prompt, so the event is recorded
                // even when no activity is available to show the dialog.
                ActivationLogUtils.logErrorEvent(
                    applicationContext,
                    "m_series_profile_parameters_missing"
                )

                fragmentReference.get()?.activity?.let {
                    DialogUtils.displayConfirmation(
                        it,
                        applicationContext.getString(R.string.m_series_grid_profile_missing),
                        { di, _ ->
                            di.dismiss()
                            // Download only starts the fetch; this helper does not resume at
                            // GRID_AND_STORAGE_DETAILS_CHECK, and Cancel ends the chain.
                            viewModel.getMSeriesOverrideParams(applicationContext)
                        },
                        { di, _ -> di.dismiss() },
                        null,
                        applicationContext.getString(R.string.download),
                        applicationContext.getString(R.string.cancel),
                        showButtonsOnly = false
                    )
                }
            }
        } else {
            performValidation(GRID_AND_STORAGE_DETAILS_CHECK)
        }
    }

    private fun checkMeterReadings() {
        if (viewModel.shouldFetchMetersForCombiner5(system)) {
            // The envoy upgrade check runs whether the meter fetch succeeds or fails; isSuccess is
            // ignored.
            viewModel.getMetersForCombiner5(object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    checkEnvoyUpgrade()
                }
            })
        } else checkEnvoyUpgrade()
    }

    private fun checkMicrosCompatibility(context: Context, type: String) {
        if (SystemUtils.isPvInCompatibleForProvision(
                system,
                type,
                connectedEnvoySerialNumber,
                fragmentReference.get()?.context
            )
        ) {
            fragmentReference.get()?.activity?.let { activity ->
                val message = IQ8DUtils.QDEnvoyProvisioningCompatibleCheck(
                    activity,
                    system,
                    connectedEnvoySerialNumber,
                    type
                )
                // The error event is logged once here, before any branch decides which dialog to
                // show.
                if (message != null) {
                    ActivationLogUtils.logErrorEvent(
                        activity,
                        EventIdByMicrosType.microInverterInCompatibleEventId(type),
                        message
                    )
                }
                when {
                    // In this branch, the single and multi envoy cases end on a dialog. Only a
                    // system that is neither moves on to the next step.
                    message != null -> {
                        // IQ8 system with unknown micro-inverters shows the unknown micros dialog unless the bypass is gated on
                        if (type == "IQ8" &&
                            SystemUtils.systemHasUnknownMicroInverters(
                                context,
                                system, connectedEnvoyPartNumber
                            )
                            && !AbGatingManager.isAbGatedFor(
                                applicationContext,
                                "ITK_IQ8_provisioning_bypass"
                            )
                        ) {
                            // If there is no parent fragment, no dialog is shown and the chain
                            // stops.
                            fragmentReference.get()?.parentFragment?.let {
                                DialogUtils.showUnknownMicrosDialog(it)
                            }
                        } else {
                            when {
                                SystemUtils.isSingleEnvoy(system) ->
                                    DialogUtils.showErrorDialog(
                                        title = activity.getString(R.string.error),
                                        message = message,
                                        positiveButtonText = activity.getString(R.string.ok),
                                        iconColor = R.color.dusty_orange,
                                        messageGravity = 1,
                                        showIcon = false,
                                        supportFragmentManager = activity.supportFragmentManager
                                    )
                                // Go to array opens the array screen for the matching envoy; OK
                                // only closes the dialog. Neither choice resumes validation.
                                SystemUtils.isMultiEnvoySystem(system) ->
                                    DialogUtils.showBasicYesNoDialog(
                                        context = activity,
                                        positiveButtonText = activity?.getString(R.string.go_array),
                                        negativeButtonText = activity?.getString(R.string.ok),
                                        message = message,
                                        onPositiveBtnClick = {
                                            val indexOfConnectedEnvoy =
                                                system?.envoys?.indexOfLast { it.serialNumber == connectedEnvoySerialNumber }
                                                    ?: -1
                                            if (indexOfConnectedEnvoy != -1) {
                                                (system?.run {
                                                    // The array screen opens only when the activity is a
                                                    // MainActivity and a matching envoy index was found;
                                                    // otherwise the tap does nothing.
                                                    activity as? MainActivity
                                                })?.addFragment(
                                                    MicroInverterAndArrayFragment
                                                        .newInstance(
                                                            system =
                                                            system!!,
                                                            shouldLoadLatestIncompleteArray =
                                                            true,
                                                            shouldFetchMicroInverters =
                                                            true,
                                                            selectedEnvoyIndex =
                                                            indexOfConnectedEnvoy
                                                        ),
                                                    addToBackStack = true,
                                                    shouldAnimate = true
                                                )
                                            }
                                        }
                                    )
                                else -> nextStepAfterMicrosCompatible(type)
                            }
                        }
                    }
                    else -> {
                        nextStepAfterMicrosCompatible(type)
                    }
                }
            }
        } else {
            // When PV is compatible, no message is built and nothing is logged.
            nextStepAfterMicrosCompatible(type)
        }
    }

    private fun checkNonEnsembleEnvoy() {
        fragmentReference.get()?.context?.let { context ->
            Timber.i(
                """
                Connected Envoy SN: $connectedEnvoySerialNumber
                Ensemble Envoy SN: $ensembleEnvoySerialNumber
            """.trimIndent()
            )
            // A system with more than one envoy counts as new.
            val isNewSystem = (system?.envoys?.size ?: 0) > 1
            // The envoy is treated as non-ensemble whenever the two serials differ, including when
            // only one of them is null.
            val isNonEnsembleEnvoy = ensembleEnvoySerialNumber != connectedEnvoySerialNumber
            val hasNewSolroVoDevice =
                (system?.getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)?.size ?: 0) > 0
            val hasNewChargeDevice =
                (system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)?.size ?: 0) > 0
            val hasNewExtenderDevice =
                (system?.getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber)?.size ?: 0) > 0
            DialogUtils.performNonEnsembleEnvoyCheckAndThenProvision(
                context,
                system,
                isNewSystem,
                isNonEnsembleEnvoy,
                hasNewSolroVoDevice,
                hasNewChargeDevice,
                hasNewExtenderDevice
            ) {
                // The next step depends on whether the gateway is linked to IG: linked gateways
                // are checked before grid profile validation.
                performValidation(
                    if (isConnectedToIG) IG_LINKED_GATEWAYS_CHECK else GRID_PROFILE_VALIDATION
                )
            }
        }
    }
}
