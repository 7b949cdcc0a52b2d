package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAddedInEmeaRegion
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.data.state.shouldAllowEnchargeDer3
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceIncompatible
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import java.lang.ref.WeakReference

class PreProvisionValidationFlowHelper {
    var system: EnSystem? = null
    var isConnectedToIG = false
    private var connectedEnvoySerialNumber: String? = null
    private lateinit var applicationContext: Context
    private lateinit var fragmentReference: WeakReference<EnvoyBaseFragment>


    private fun checkConnectivity() {
        // The last lambda runs once connectivity passes; IG connections go to the Envoy upgrade
        // suggestion, others to Ensemble certification.
        Utility().checkConnectivity(fragmentReference.get()?.activity, system, connectedEnvoySerialNumber,{viewModel.verifyCommunicationsInfo()})
        {
            performValidation(
                if (isConnectedToIG) PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION
                else PreProvisioningStep.ENSEMBLE_CERTIFICATION_CHECK
            )
        }
    }

    /**
     * Stops silently when the fragment or its activity is gone, since a dialog needs the
     * activity's fragment manager.
     */
    private fun checkEnsemble3EncEnpCompatibility() {
        val activity = fragmentReference.get()?.activity ?: return
        // A set keeps one entry per device type, so many units of the same part number are checked
        // once.
        val deviceTypeSet = HashSet<EnsembleDeviceIncompatible?>()
        val solroVoDeviceTypeSet= system?.solroVo?.map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(activity, it.partNumber, DeviceType.SOLROVO) }?.toHashSet()
        val enChargeDeviceTypeSet= system?.encharges?.map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(activity, it.partNumber, DeviceType.ENCHARGE) }?.toHashSet()
        solroVoDeviceTypeSet?.let { deviceTypeSet.addAll(it) }
        enChargeDeviceTypeSet?.let { deviceTypeSet.addAll(it) }
        Timber.i("checkEnsemble3EncEnpCompatibility: deviceTypeSet: $deviceTypeSet")
        val enChargeDeviceType = DeviceUtils.isEnsembleDeviceMismatchPresent(ArrayList(deviceTypeSet), DeviceType.ENCHARGE)
        val solroVoDeviceType = DeviceUtils.isEnsembleDeviceMismatchPresent(ArrayList(deviceTypeSet), DeviceType.SOLROVO)
        // Encharge mismatches take priority; only one error is shown even if both device kinds
        // mismatch.
        val error = when {
            enChargeDeviceType != EnsembleDeviceIncompatible.Compatible -> {
                enChargeDeviceType.uiText
            }
            solroVoDeviceType != EnsembleDeviceIncompatible.Compatible -> {
                solroVoDeviceType.uiText
            }
            else -> null
        }
        // On an error the flow ends at the dialog; the size check runs only when both kinds are
        // compatible.
        if (error != null) {
            DialogUtils.showErrorDialog(
                title = activity.getString(R.string.error),
                message = error.string(activity),
                positiveButton = activity.getString(R.string.ok),
                colorId = R.color.dusty_orange,
                fragmentManager = activity.supportFragmentManager
            )
        } else {
            performValidation(PreProvisioningStep.ENSEMBLE_3_0_SYSTEM_SIZE_CHECK)
        }
    }


    private fun checkDERForIQBatteryFor3Dot0NA() {
        // ROW systems never need the 3.0 NA DER screen, so they move straight to the
        // over-subscription check.
        if (system?.getSystemCategory(applicationContext) == SystemCategory.ROW) {
            Timber.i("Moving to next step from checkDERForIQBatteryFor3Dot0NA")
            performValidation(PreProvisioningStep.IQ_BATTERY_OVER_SUBSCRIPTION_CHECK)
            return
        }

        // A missing system counts as not 3.0, which keeps the DER screen hidden.
        val is3Dot0System =
            system?.hasAnyR3Device(applicationContext, SiteDataManager.getInstance().apModeEnvoySN) ?: false

        val isSolrovoR3Present = system?.hasSolrovoR3(
            applicationContext,
            SiteDataManager.getInstance().apModeEnvoySN
        ) ?: false

        val is3Dot0NaFlagEnabled = AbGatingManager.isAbGatedFor(applicationContext, "ITK_Ensemble_3_0")

        val isCountryNAorCA = system?.isEnsemble3NaByCountry() ?: false

        val shouldAllow3Dot0DER = system?.shouldAllowEnchargeDer3(applicationContext) ?: false

        val der3 = system?.der?.der3 ?: Constants.derMapping["None"]
        // Counts Encharges not in the DER3 list; used only for logging here.
        val der3AlreadySet = (system?.encharges?.size ?: 0) - (system?.getDer3EnchargeList()?.size ?: 0)

        val isDER3NotSet = !DerUtils.isDerConfigured(applicationContext, system)
        val expectedDer3Count = DerUtils.expectedDer3Count(system?.encharges?.size ?: 0)

        Timber.i(
            """
            is3Dot0System: $is3Dot0System
            is3Dot0NaFlagEnabled: $is3Dot0NaFlagEnabled
            isCountryNAorCA: $isCountryNAorCA
            shouldAllow3Dot0DER: $shouldAllow3Dot0DER
            der3: $der3
            der3AlreadySet: $der3AlreadySet
            isDER3NotSet: $isDER3NotSet
        """
        )

        // The NA path needs every condition, including an R3 Solrovo and DER3 not yet configured;
        // failing any one falls through to the grid-tied rule below.
        var showBriveLinScreen =
            (is3Dot0System && is3Dot0NaFlagEnabled && isCountryNAorCA && shouldAllow3Dot0DER && isSolrovoR3Present && isDER3NotSet)

        // The grid-tied rule is evaluated only when the NA rule did not already require the DER
        // screen, and still demands that 3.0 DER be allowed and not yet set.
        if (!showBriveLinScreen) {
            showBriveLinScreen =
                DerUtils.showDerForGridTied(applicationContext, system) && shouldAllow3Dot0DER && isDER3NotSet
        }
        val eventListener = DalvazaEventManager.getInstance(fragmentReference.get()?.activity)
        // The event logs "Failure" when the DER screen is still required, i.e. configuration is
        // incomplete, and "Success" when validation can move on.
        eventListener?.logEvent(
            "der_configuration_completed", DalvazaEventParam(
                eventResultStatus = if (showBriveLinScreen) "Failure" else "Success"
            )
        )

        // With the DER dialog shown, the flow pauses; progression is left to
        // DerIQBatteryDialogListener. If the activity is gone nothing is shown and the flow stops.
        if (showBriveLinScreen) {
            fragmentReference.get()?.activity?.let {
                DialogUtils.showErrorDialog(
                    message = applicationContext.getString(R.string.der_message_for_3_dot_zero_iq_batteries),
                    title = null,
                    positiveButton = applicationContext.getString(R.string.der_configuration),
                    imageRes = R.drawable.ic_warning,
                    buttonCount = 1,
                    showIcon = true,
                    dialogClickListener = DerIQBatteryDialogListener(it, this),
                    fragmentManager = it.supportFragmentManager

                )
            }
        } else {
            performValidation(PreProvisioningStep.IQ_BATTERY_OVER_SUBSCRIPTION_CHECK)
        }
    }

    private fun checkEnchargePVRatio(context: Context) {
        // An Envoy that isn't found yields ref id 0 rather than failing.
        val envoyRefId = system?.envoys?.find { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId ?: 0
        // Systems with non-Dalvaza PV in EMEA skip the storage ratio check entirely and go
        // straight to the firmware step.
        if (system?.isSystemHasNonDalvazaPvAddedInEmeaRegion(
                fragmentReference.get()?.context,
                PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber,
                envoyRefId
            ) == true) {
            //pass NonDalvaza PV
            performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
            return
        }

        // A null system skips every step, so validation does not continue from here.
        system?.let { es ->
            val isPMPresentInConnectedEnvoy = es.isConnectedEnvoyHasEnchargeAndSolrovo(connectedEnvoySerialNumber)
            val inverters =
                connectedEnvoySerialNumber?.let { SystemUtils.getInvertersOnSite(es, it) }

            // true when every inverter on the connected Envoy is an IQ8 micro-inverter
            val allInvertersCompatible = inverters?.all {
                Constants.IQ8Inverters.getIq8MicroInverters(context)
                    .contains(it.partNumber?.let { partNumber -> DeviceUtils.getShortPartNumber(partNumber) })
            }

            // allInvertersCompatible is null when there is no connected Envoy serial, and == false
            // treats that case like all-compatible, so the power-meter ratio check only runs when
            // some inverter is known not to be IQ8.
            val shouldRunValidationForPM =
                isPMPresentInConnectedEnvoy && allInvertersCompatible == false
            if (!shouldRunValidationForPM) {
                performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
                // Leaves the let block; the remaining ratio logic applies only when a power meter
                // is present with non-IQ8 inverters.
                return@let
            }

            val availableEncharges = es.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber).size
            val expectedEnchargeCount = SystemUtils.getExpectedEnchargeCountForPowerRatio(applicationContext,
                es, connectedEnvoySerialNumber)
            val currentPowerRatio = SystemUtils.getPowerRatioOfConnectedEnvoyMiOrPv(applicationContext,
                es,
                connectedEnvoySerialNumber)
            Timber.i("Available Encharges : $availableEncharges  Expected Encharges : $expectedEnchargeCount Power Ratio : $currentPowerRatio")


            var encPowerNotSatisfied = false
            // Only a partial shortfall triggers the ratio alert: zero available Encharges or a
            // count at or above the expected one skips it. Example: expected 3, available 1 or 2
            // alerts; available 0 or 3 does not.
            if (availableEncharges in 1..<expectedEnchargeCount) {
                val isSolroVoPresentInConnectedEnvoy =
                    es.checkIfSolrovoIsPresentInConnectedEnvoy(connectedEnvoySerialNumber)
                if (isSolroVoPresentInConnectedEnvoy) {
                    Timber.i("System Status PV to Storage Ration alert -> %s -> %s -> %s -> %s", true, (es.solroVo?.size ?: 0), es.solroVo, connectedEnvoySerialNumber)
                    DalvazaEventManager.getInstance(applicationContext)?.logEvent(
                        "pv_ess_ratio", DalvazaEventParam(
                            eventResultStatus = "failed",
                            currentPowerRatio = currentPowerRatio,
                            expectedEnchargeCount = expectedEnchargeCount,
                            availableEnchargeCount = availableEncharges,
                        )
                    )
                    Timber.i("Display Encharge power ratio alert..")
                    fragmentReference.get()?.also {
                        DialogUtils.showNoExpectedEnchargeRatioAlert(it.activity,
                            it,
                            connectedEnvoySerialNumber,
                            es,
                            currentPowerRatio,
                            availableEncharges,
                            false,
                            { _, _ ->
                                performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
                            },
                            { _, _ -> })
                    }
                    // Set after the dialog call regardless of whether the fragment was still
                    // alive, so a released fragment leaves the flow stopped with no dialog.
                    encPowerNotSatisfied=true

                } else {
                    DalvazaEventManager.getInstance(applicationContext)?.logEvent(
                        "pv_ess_ratio", DalvazaEventParam(
                            eventResultStatus = "success",
                            currentPowerRatio = currentPowerRatio,
                            expectedEnchargeCount = expectedEnchargeCount,
                            availableEnchargeCount = availableEncharges,
                        )
                    )
                }
            } else {
                DalvazaEventManager.getInstance(applicationContext)?.logEvent(
                    "pv_ess_ratio", DalvazaEventParam(
                        eventResultStatus = "success",
                        currentPowerRatio = currentPowerRatio,
                        expectedEnchargeCount = expectedEnchargeCount,
                        availableEnchargeCount = availableEncharges,
                    )
                )
            }

            // When the alert was shown, the next step is left to its positive-button callback;
            // advancing here as well would run the firmware step twice or skip the user's choice.
            if(!encPowerNotSatisfied) performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
            return
        }
    }
}
