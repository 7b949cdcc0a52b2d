/*
 * Decides which commissioning sections of a site's installer workflow are shown, whether each is
 * complete, and which screen the guided flow opens next. Completion is read from per-site
 * preference keys (stored times and update statuses), from the shared SiteDataManager (site,
 * connected envoy serial, meter list, firmware info) and from fields of the EnSystem passed in.
 * shouldShowSection is the visibility rule for each screen type. getNextAvailableScreen walks a
 * fixed order of screens for the current screen and pairs each shouldShowSection call with a
 * completion check such as meterStatus, isFunctionalTestingComplete or
 * isObteRenValidationStatusComplete. Some checks write back: isFunctionalValidationComplete and
 * saveSystemStatusDetailsInPreferences store times that isFunctionalTestingComplete later reads,
 * and meterStatus may fill system.meters from the shared meter list.
 */
package com.dalvaza.installer.utils.system

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.shouldShowSectionsForSystemControllerWithoutBattery
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.data.state.isIQBatteryPhaseValidationAllowed
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import timber.log.Timber
import java.util.Calendar

/**
 * Every function sits in the companion object, so callers reach them through the class name
 * without an instance; the class holds no state of its own, and shared data comes from the
 * PreferencesManager and SiteDataManager singletons.
 */
@StabilityInferred(parameters = 0)
class SystemStatusUtils {
    companion object {
        /**
         * Complete means a positive value is stored for this system id under
         * INTEGRATOR_GATEWAY_VALIDATION. A missing value, or no preferences instance, falls back
         * to 0 and reads as not complete.
         */
        fun isIntegratorGatewayValidationComplete(context: Context?, systemId: Long): Boolean {
            val pref = PreferencesManager.getInstance(context)
            val integratorGatewayValidationStartTime = pref?.getSiteDetailsFromPreferencesInteger(
                systemId.toString(), "INTEGRATOR_GATEWAY_VALIDATION"
            ) ?: 0L
            return integratorGatewayValidationStartTime > 0
        }

        /**
         * Reads the last solrovo update status stored for the site as a number and maps it through
         * EnsembleStatus.fromValue. A missing value is passed on as null.
         * isSolrovoSoftwareUpdateComplete compares the result with FINISHED_OK.
         */
        fun getSolrovoUpdateStatus(context: Context?, siteId: String): EnsembleUpdateStateData.EnsembleStatus? {
            val pref = PreferencesManager.getInstance(context)
            val solrovoLastStatus = pref?.getSiteDetailsFromPreferencesInteger(
                siteId,
                "SOLROVO_UPDATE_STATUS"
            )
            return EnsembleUpdateStateData.EnsembleStatus.fromValue(solrovoLastStatus?.toInt())
        }

        /**
         * Method to check whether the given solrovo software version is greater than or equals to the
         * minimum solrovo software version. If version is non null and matches with min solrovo version then
         * isSolrovoManagerEnabled should be yes otherwise no
         */
        fun checkWhetherSolrovoHasMinimumVersion(context: Context?): Boolean {
            // The result is true whenever the connected envoy has no solrovo devices on record,
            // that is, when there is no site or getEnpowersOfConnectedEnvoy returns a null or
            // empty list for the connected serial. Only for a site with such devices do the three
            // version conditions below decide.
            val existingSystem = SiteDataManager.getInstance().site
            val pref = PreferencesManager.getInstance(context)
            val essSolrovoVersionFromInventoryApi = pref?.essSolrovoVersionFromInventoryApi
            val connectedEnvoySerial = SiteDataManager.getInstance().connectedEnvoySerial
            // Without a context no helper is built, so the minimum version below stays null,
            // hasMinimumConfiguredSolrovoVersion is false, and a site with solrovo devices gets
            // false.
            var envoyUpgradeHelper : EnvoyUpgradeHelper? = null
            if (context != null) {
                envoyUpgradeHelper= EnvoyUpgradeHelper(context,
                    existingSystem, connectedEnvoySerial, false)
            }
            // The inventory version string is normalised through getFormattedEnsembleVersion with
            // "/" before any test. When isNullOrBlankOrNaOrNullString holds for the result, the
            // site counts as having no solrovo firmware version.
            val formattedSolrovoVersion = SystemUtils.getFormattedEnsembleVersion(essSolrovoVersionFromInventoryApi,"/")
            val ensembles = existingSystem?.getEnpowersOfConnectedEnvoy(connectedEnvoySerial)
            val hasSolrovoFirmwareVersion = !formattedSolrovoVersion.isNullOrBlankOrNaOrNullString()

            val hasPreviousSolrovo = existingSystem!=null && !ensembles.isNullOrEmpty()


            // The minimum is looked up for the type returned by getEnsembleVersionForEssUpgrade on
            // the same helper. A null helper short-circuits the whole expression to null.
            val minimumSolrovoVersionConfiguredFromFirebase = envoyUpgradeHelper?.getMinSolrovoVersion(envoyUpgradeHelper.getEnsembleVersionForEssUpgrade().type)

            val hasMinimumConfiguredSolrovoVersion = !minimumSolrovoVersionConfiguredFromFirebase.isNullOrBlankOrNaOrNullString()

            // The comparison runs even when either version is absent. Its value only matters when
            // both presence flags are true. A formatted version below the configured minimum makes
            // the result false although both versions are present.
            val existingSolrovoVersionGreaterThanEqualToMinimumConfiguredSolrovoVersion = EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                Version(formattedSolrovoVersion),
                Version(minimumSolrovoVersionConfiguredFromFirebase)
            )

            // The inner else cannot be reached, because the outer test already settles
            // hasPreviousSolrovo. In effect, the branch reduces to the three-way AND.
            val isSolrovoManagerEnabled = if (!hasPreviousSolrovo){
                true
            }else{
                if (hasPreviousSolrovo){
                    if (hasSolrovoFirmwareVersion && hasMinimumConfiguredSolrovoVersion && existingSolrovoVersionGreaterThanEqualToMinimumConfiguredSolrovoVersion) true else false
                }else{
                    false
                }
            }

            // Logs every input of the decision in one info block; the last line holds the returned
            // value.
            Timber.i("""
                Current Envoy Sn: $connectedEnvoySerial
                Has Solrovo: $hasPreviousSolrovo
                Ess Solrovo Version from Inventory: $essSolrovoVersionFromInventoryApi
                Ess Solrovo version: $formattedSolrovoVersion
                Min Solrovo Version: $minimumSolrovoVersionConfiguredFromFirebase
                Is Inventory Solrovo Version >= Min Solrovo Version: $existingSolrovoVersionGreaterThanEqualToMinimumConfiguredSolrovoVersion
                Minimum Solrovo version required [firebase]: $isSolrovoManagerEnabled
            """)
            return isSolrovoManagerEnabled
        }

        /**
         * True only when the stored ESS status string equals the ready_for_functional_testing
         * label. not_started, in_progress, any other stored text and a null context all give
         * false. The status comes from preferences through getEssUpdateStatus, not from the live
         * firmware info that getEssStatus reads.
         */
        fun isEssUpdateComplete(context: Context?, siteId: String?): Boolean {
            var isEssUpdateComplete = false
            context?.let {
                val essStatus = getEssUpdateStatus(it, siteId)
                isEssUpdateComplete = essStatus != context.getString(R.string.not_started) &&
                        essStatus != context.getString(R.string.in_progress) &&
                        essStatus == context.getString(R.string.ready_for_functional_testing)
            }
            return isEssUpdateComplete
        }

        /**
         * Derives a status label from the live ensemble firmware info in SiteDataManager, not from
         * preferences. The tests run in order: an overall ESS update in progress gives
         * in_progress; otherwise a siteSync currentStatus of 8 gives not_started; anything else
         * gives ready_for_functional_testing. Absent firmware info fails both tests, so it also
         * gives ready_for_functional_testing.
         */
        fun getEssStatus(context: Context): String {
            val ensembleUpdateStateData = SiteDataManager.getInstance().ensembleFirmwareInfo
            val connectedEnvoySerial = SiteDataManager.getInstance().connectedEnvoySerial
            // hasSolrovo is false when there is no site or when isConnectedEnvoyHasSolrovo does
            // not return true for the connected serial.
            val hasSolrovo =  SiteDataManager.getInstance().site?.let {
                it.isConnectedEnvoyHasSolrovo(connectedEnvoySerial)
            } == true
            // Each call here builds an EnvoyUpgradeHelper and writes the version log block from
            // checkWhetherSolrovoHasMinimumVersion.
            val isEnsembleMinimumVersionRequired = checkWhetherSolrovoHasMinimumVersion(context)
            // A null update list gives false. A null entry in the list does not count as out of
            // date, because only an explicit isUptoDate of false matches. This flag feeds only the
            // debug log below.
            val isAllDevicesUpToDate = ensembleUpdateStateData?.updates?.none { it?.isUptoDate == false } ?: false
            Timber.d("Firmware Info : ${ensembleUpdateStateData.toJson()}" )
            Timber.d("AllDevicesUpToDate : $isAllDevicesUpToDate " + "hasSolrovo : $hasSolrovo")

            val continueLabel = when {
                ensembleUpdateStateData?.siteSync?.isOverallEssUpdateInProgress() == true -> {
                    context.getString(R.string.in_progress)
                }
                ensembleUpdateStateData?.siteSync?.currentStatus == 8 -> {
                    context.getString(R.string.not_started)
                }
                else -> {
                    // Both branches currently yield the same label
                    if (hasSolrovo && isEnsembleMinimumVersionRequired) {
                        context.getString(R.string.ready_for_functional_testing)
                    } else {
                        context.getString(R.string.ready_for_functional_testing)
                    }
                }
            }
            Timber.d("Ess Status : $continueLabel")
            return continueLabel
        }

        /**
         * @Description: Method to check whether solrovo is updated and ready for FT
         */
        fun isSolrovoSoftwareUpdateComplete(context: Context?, system: EnSystem?): Boolean {
            // For a null system, systemId.toString() yields the text "null", so the lookup uses
            // that key. Only a stored FINISHED_OK gives true.
            val status = getSolrovoUpdateStatus(context, system?.systemId.toString())
            return status == EnsembleUpdateStateData.EnsembleStatus.FINISHED_OK
        }

        /**
         * @Description: Method to get the ESS update status from preferences
         */
        fun getEssUpdateStatus(context: Context, siteId: String?): String {
            // A null siteId and a missing stored value both fall back to the not_started label, so
            // the result is never null.
            return if (siteId != null) {
                val pref = PreferencesManager.getInstance(context)
                pref?.getESSUpdateStatusForSite(siteId) ?: context.getString(R.string.not_started)
            } else context.getString(R.string.not_started)
        }


        /**
         * Saves the functional validation and functional testing completion times of the system
         * in preferences when they are set
         */
        fun saveSystemStatusDetailsInPreferences(context: Context, enSystem: EnSystem, systemId: Long) {
            // A zero time means the step has not finished. It is skipped rather than stored, which
            // leaves any earlier stored time in place. Both times are keyed by the system id:
            // validation under LIVE_STATUS_FT and testing under LIVE_STATUS_FT_COMPLETE, the two
            // keys isFunctionalTestingComplete reads.
            if (enSystem.functionalValidationCompletedTime != 0L) {
                val pref = PreferencesManager.getInstance(context)
                pref?.setSiteDetailsInPreferences(
                    systemId.toString(),
                    "LIVE_STATUS_FT",
                    enSystem.functionalValidationCompletedTime
                )
            }
            if (enSystem.functionalTestingCompletedTime != 0L) {
                val pref = PreferencesManager.getInstance(context)
                pref?.setSiteDetailsInPreferences(
                    systemId.toString(),
                    "LIVE_STATUS_FT_COMPLETE",
                    enSystem.functionalTestingCompletedTime
                )
            }
        }

        /**
         * Visibility rule for each screen type. isApModeConnected and physicalEnvoy only matter in
         * branches that read them. With AP mode on, those branches judge the envoy the phone is
         * connected to, found by physicalEnvoy.device.serialNumber; otherwise they judge the whole
         * system inventory. Callers that omit both arguments get the inventory view. Screen types
         * without a branch, such as SUMMARY_REPORT, HOME_OWNER_WALK_THROUGH and HOME_OWNER_ACCESS,
         * fall to else and are always shown.
         */
        fun shouldShowSection(
            context: Context,
            system: EnSystem,
            screenType: ScreenTypes,
            isApModeConnected: Boolean = false,
            physicalEnvoy: PhysicalEnvoy? = null
        ): Boolean {
            Timber.i("shouldShowSection: ScreenType : $screenType")
            return when (screenType) {
                ScreenTypes.METER_CONFIGURATION -> {
                    var envoys: List<Envoy>? = null
                    // In AP mode the check runs on a single Envoy built from the connected
                    // device's serial and part number. The device!! access throws if the physical
                    // envoy has no device. If physicalEnvoy itself is null, envoys stays null and
                    // the fallback below shows the section.
                    if (isApModeConnected) {
                        physicalEnvoy?.let {
                            envoys = listOf(
                                Envoy(
                                    serialNumber = it.device!!.serialNumber,
                                    partNumber = it.device!!.partNumber
                                )
                            )
                        }
                    } else {
                        envoys = system.envoys
                    }
                    // A null envoy list, in either mode, shows the section. Otherwise
                    // DeviceUtils.shouldShowMeterConfig decides over all envoys, which are passed
                    // as varargs.
                    envoys?.let {
                        DeviceUtils.shouldShowMeterConfig(
                            context, *it.toTypedArray()
                        )
                    } ?: true
                }

                ScreenTypes.SOLROVO_SOFTWARE_UPDATE -> {
                    // Shown for an ensemble system or for any system with a solrovo. This branch
                    // makes no AP-mode distinction.
                    system.isEnsembleSystem(context) || system.isSystemHasSolrovo()
                }

                ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE -> {
                    // In AP mode the connected envoy must carry ensemble devices and must not be
                    // attached to an integrator gateway. Off AP mode, any solrovo or encharge in
                    // the system is enough.
                    val isSystemHasEssDevices = if (isApModeConnected) {
                        system.isConnectedEnvoyHasEnsembleDevices(physicalEnvoy?.device?.serialNumber)
                                && !IntegratorGatewayUtils.isConnectedToIG(
                            context, system, physicalEnvoy?.device?.serialNumber
                        )
                    } else {
                        system.isSystemHasSolrovo() || system.isSystemHasEncharge()
                    }
                    // All three must hold: a system category other than NONE, the device test
                    // above, and shouldShowSectionsForSystemControllerWithoutBattery.
                    system.getSystemCategory(context) != SystemCategory.NONE
                            && isSystemHasEssDevices
                            && system.shouldShowSectionsForSystemControllerWithoutBattery(context)
                }

                ScreenTypes.ENCHARGE_SOFTWARE_UPDATE -> {
                    system.isEnsembleSystem(context)
                            || system.isSystemHasEncharge()
                }

                ScreenTypes.STORAGE_CONFIGURATION -> {
                    // In AP mode only the connected envoy's encharges count. Otherwise any
                    // encharge in the system shows storage configuration.
                    if (isApModeConnected)
                        system.isConnectedEnvoyHasEncharge(physicalEnvoy?.device?.serialNumber)
                    else system.isSystemHasEncharge()
                }

                ScreenTypes.IQ_BATTERY_PHASE_VALIDATION -> {
                    system.isIQBatteryPhaseValidationAllowed(context)
                }

                ScreenTypes.FUNCTIONAL_VALIDATION -> {
                    // The integrator gateway test only runs in AP mode. When the connected envoy
                    // is on a gateway, functional validation is hidden before any other rule is
                    // checked.
                    val isIQS = (if (isApModeConnected) {
                        IntegratorGatewayUtils.isConnectedToIG(context,system,physicalEnvoy?.device?.serialNumber)
                    } else false)

                    if(isIQS){
                        false
                    }else {
                        // Order matters here. A site treated as a 3.0 site in an ensemble region
                        // is decided only by solrovo presence, before the storage CT R2 rule can
                        // hide the section.
                        if (system.shouldConsiderAs30Site(context) && system.isEnsembleRegion(
                                context
                            )
                        ) {
                            if (isApModeConnected) {
                                system.isConnectedEnvoyHasSolrovo(physicalEnvoy?.device?.serialNumber)
                            } else system.isSystemHasSolrovo()

                        } else if (SystemUtils.shouldShowStorageCTForR2(
                                context, system, physicalEnvoy?.device?.serialNumber
                            )
                        ) {
                            // Outside the 3.0 ensemble-region case, a system for which
                            // shouldShowStorageCTForR2 holds never shows functional validation.
                            false
                        } else {
                            (system.isEnsembleSystem(context) || system.isEmeaSystem(
                                context
                            ) || system.isRoWSystem(context)) && if (isApModeConnected) {
                                // The region test (ensemble, EMEA or RoW) must pass first. Then AP
                                // mode uses the connected envoy's ensemble devices and gateway
                                // state, while the other mode uses solrovo or encharge anywhere in
                                // the system. Both modes also need the controller-without-battery
                                // rule.
                                system.isConnectedEnvoyHasEnsembleDevices(physicalEnvoy?.device?.serialNumber) && !IntegratorGatewayUtils.isConnectedToIG(
                                    context, system, physicalEnvoy?.device?.serialNumber
                                ) &&
                                        system.shouldShowSectionsForSystemControllerWithoutBattery(context)
                            } else {
                                (system.isSystemHasSolrovo() || system.isSystemHasEncharge()) &&
                                        system.shouldShowSectionsForSystemControllerWithoutBattery(context)
                            }
                        }
                    }
                }

                ScreenTypes.IQ_GATEWAY_WIRING_CHECK -> {
                    // This branch ignores isApModeConnected and physicalEnvoy. The serial comes
                    // from SiteDataManager.apModeEnvoySN, and the "NA" value is turned into null
                    // before hasIQSCR3AndIq8Micros is asked.
                    val sN = if (SiteDataManager.getInstance().apModeEnvoySN != "NA")  SiteDataManager.getInstance().apModeEnvoySN else null
                    val canEnvoyWiringCheckDone =  system.hasIQSCR3AndIq8Micros(context,sN)
                    Timber.i("#envWiringTest: canEnvoyWiringCheckDone: $canEnvoyWiringCheckDone")
                    canEnvoyWiringCheckDone
                }

                ScreenTypes.AUXILIARY_CONTACT_VALIDATION -> {
                    // Three gates apply in order: the system must have a solrovo, in AP mode the
                    // connected envoy must have one too, and only then are the dry contacts read.
                    if (!system.isSystemHasSolrovo()) {
                        false
                    } else if (isApModeConnected &&
                        !system.isConnectedEnvoyHasSolrovo(physicalEnvoy?.device?.serialNumber)
                    ) {
                        false
                    } else {
                        val systemDryContacts = system.getSystemDryContacts(context)
                        val isConnectedToIG = if (isApModeConnected)
                            IntegratorGatewayUtils.isConnectedToIG(
                                context, system, physicalEnvoy?.device?.serialNumber
                            )
                        else
                            false
                        // Shown only when ObteRenUtils.isObteRenEnabled holds for the system's dry
                        // contacts, the connected envoy is not on an integrator gateway, and the
                        // controller-without-battery rule holds. Missing dry-contact data passes
                        // null contacts to isObteRenEnabled.
                        ObteRenUtils.isObteRenEnabled(
                            systemDryContacts?.contacts
                        ) && !isConnectedToIG && system.shouldShowSectionsForSystemControllerWithoutBattery(context)
                    }
                }


                ScreenTypes.TORRILIA_VALIDATION -> {
                    if (isApModeConnected)
                        system.isConnectedEnvoyHasQRelays(physicalEnvoy?.device?.serialNumber)
                    else {
                        // Off AP mode the section shows when nsrs has at least one entry. A null
                        // list counts as zero, because the elvis operator binds before the
                        // comparison: (size ?: 0) > 0.
                        val nsrs = system.nsrs
                        nsrs?.size ?: 0 > 0
                    }
                }

                ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION -> {
                    // AP mode asks whether the connected envoy is on an integrator gateway.
                    // Otherwise it asks whether a gateway has been scanned for the system.
                    if (isApModeConnected)
                        IntegratorGatewayUtils.isConnectedToIG(
                            context, system, physicalEnvoy?.device?.serialNumber
                        )
                    else
                        IntegratorGatewayUtils.isIntegratorGatewayScanned(system, context)
                }

                ScreenTypes.MICROINVERTER_VALIDATION -> {
                    if (isApModeConnected)
                        system.isConnectedEnvoyHasMIs(physicalEnvoy?.device?.serialNumber)
                    else {
                        // Off AP mode at least one inverter in the system shows the section. A
                        // null list counts as zero, as for nsrs above.
                        val inverters = system.getInverters()
                        inverters?.size ?: 0 > 0
                    }
                }

                ScreenTypes.HEMS_GATEWAY_CONFIGURATION -> {
                    // Shown when HemsUtils.isHemsValidated holds. getNextAvailableScreen
                    // separately checks isHemsActivated to decide whether the screen still needs a
                    // visit.
                    HemsUtils.isHemsValidated(system)
                }

                else -> true
            }
        }

        /**
         * Checks LIVE_STATUS_FT_COMPLETE first and falls back to LIVE_STATUS_FT only when that
         * value is not positive. A positive time in either means complete unless
         * system.newIqscAdded is set, so adding a new IQSC reopens the step without clearing
         * stored times. Example: FT_COMPLETE 0 and FT 1700000 gives true for a system without a
         * new IQSC, and both 0 gives false. A null system always gives false.
         */
        fun isFunctionalTestingComplete(context: Context?, system: EnSystem?): Boolean {
            val pref = PreferencesManager.getInstance(context)
            val functionalTestingStartTime = pref?.getSiteDetailsFromPreferencesInteger(
                system?.systemId.toString(),
                "LIVE_STATUS_FT_COMPLETE"
            ) ?: 0L
            return if (functionalTestingStartTime > 0) {
                system != null && !system.newIqscAdded
            } else {
                val pref = PreferencesManager.getInstance(context)
                val functionalValidationStartTime = pref?.getSiteDetailsFromPreferencesInteger(
                    system?.systemId.toString(), "LIVE_STATUS_FT"
                ) ?: 0L
                if(functionalValidationStartTime > 0) system != null && !system.newIqscAdded else false
            }
        }

        /**
         * Checks whether the dry contact step and functional testing are both complete; when they are,
         * the current time is stored as the functional validation time
         */
        fun isFunctionalValidationComplete(system: EnSystem?, context: Context): Boolean {
            // Both conditions read data only for a non-null system. A null system fails both, and
            // the method returns false without writing anything.
            val areObteRenValidated = if (system != null) {
                ObteRenUtils().isObteRenStepCompleteInFunctionalValidation(context, system)
            } else false
            // Only LIVE_STATUS_FT_COMPLETE counts here, not the LIVE_STATUS_FT fallback used by
            // isFunctionalTestingComplete. Because of that, the write below never feeds this
            // method's own condition.
            val isFunctionalTestingComplete = if (system != null) {
                val pref = PreferencesManager.getInstance(context)
                (pref?.getSiteDetailsFromPreferencesInteger(
                    system.systemId.toString(), "LIVE_STATUS_FT_COMPLETE"
                ) ?: 0L) > 0
            } else false
            Timber.i("areObteRenValidated $areObteRenValidated, isFunctionalTestingComplete $isFunctionalTestingComplete")
            if (areObteRenValidated && isFunctionalTestingComplete) {
                Timber.i("Functional Validation Completed")
                // The time is stored in whole seconds since the epoch, by dividing the millisecond
                // clock by 1000. Each call that reaches here overwrites the previous
                // LIVE_STATUS_FT value with the current time.
                val functionalValidationTime = Calendar.getInstance().timeInMillis / 1000
                val pref = PreferencesManager.getInstance(context)
                pref?.setSiteDetailsInPreferences(
                    system?.systemId.toString(), "LIVE_STATUS_FT", functionalValidationTime
                )
                return true
            }
            return false
        }

        fun isObteRenValidationStatusComplete(context: Context?, system: EnSystem?): Boolean {
            if (context == null) return false
            // A null context, a null system or no dry-contact data gives false. With no ObteRen
            // contact configured the step also reads as not complete, so a caller that shows the
            // auxiliary section still routes there.
            val systemDryContacts = system?.getSystemDryContacts(context) ?: return false
            if (!systemDryContacts.isAnyObteRenConfigured()) {
                return false
            }
            return systemDryContacts.areAllConfiguredContactsValidated()
        }

        /**
         * @Description: Method to check whether the system has envoys and its stage is at least 3
         */
        fun shouldShowLiveStatus(system: EnSystem?): Boolean {
            // Needs a non-empty envoy list and a stage of at least 3, with a null stage counting
            // as 0. Example: stage 3 with one envoy gives true, and stage 2 gives false.
            if (system == null) return false
            return !system.envoys.isNullOrEmpty() && (system.stage ?: 0) >= 3
        }

        /**
         * @Description: Method to check if site stage is greater than 2.
         */
        fun shouldShowEnlightenManager(system: EnSystem?): Boolean {
            // A null system gives false. A null stage counts as 0, so it also gives false; a stage
            // of 3 gives true.
            system ?: return false
            return (system.stage ?: 0) > 2
        }

        /**
         * @Description: Method to check if the production or consumption meter is enabled and configured
         */
        fun isAnyMeterEnabled(): Boolean {
            // Reads the shared meter list in SiteDataManager, not a system's meters. True when the
            // meter returned by MeterUtils.getDorveRa or the consumption meter is both enabled and
            // configured. A meter that is not found counts as not enabled.
            val dorveRa = MeterUtils.getDorveRa(SiteDataManager.getInstance().meter)
            val isDorveRaEnabled = dorveRa?.isEnabledAndConfigured == true
            val isAnyMeterEnabled =
                (isDorveRaEnabled ||
                        MeterUtils.getConsumptionMeter(SiteDataManager.getInstance().meter)?.isEnabledAndConfigured == true)
            return isAnyMeterEnabled

        }

        /**
         * @Description: Method to check if the provision device step is complete
         */
        fun isSystemProvisioningComplete(context: Context?, systemStatusList: List<SystemStatus>?): Boolean {
            var isProvisioningComplete = false
            // Only the first PROVISION_DEVICE entry counts. A null list, or a list with no such
            // entry, gives false.
            systemStatusList?.firstOrNull { it.screen == Screen.PROVISION_DEVICE }?.let {
                isProvisioningComplete = it.state == SystemState.COMPLETE
            }
            return isProvisioningComplete
        }

        /**
         * @Description: Method to check whether any of the validation sections should be shown
         */
        fun shouldShowValidation(
            context: Context, system: EnSystem?, isApModeConnected: Boolean, physicalEnvoy: PhysicalEnvoy?
        ): Boolean {
            // A null system gives false. Otherwise the method returns true at the first of eight
            // section checks that passes, in the order listed, and later checks are not evaluated.
            // The AP-mode arguments are passed through to each check.
            if (system == null) return false
            return shouldShowSection(
                context, system, ScreenTypes.METER_CONFIGURATION, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.SOLROVO_SOFTWARE_UPDATE, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.AUXILIARY_CONTACT_VALIDATION, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.FUNCTIONAL_VALIDATION, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.MICROINVERTER_VALIDATION, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.IQ_GATEWAY_WIRING_CHECK, isApModeConnected, physicalEnvoy
            ) || shouldShowSection(
                context, system, ScreenTypes.TORRILIA_VALIDATION, isApModeConnected, physicalEnvoy
            )
        }

        /**
         * Live vitals are hidden when the system has neither an solrovo nor an encharge
         */
        fun shouldHideLiveVitals(system: EnSystem?): Boolean {
            // For a null system both safe calls give null, which is not true, so the result is
            // true and the vitals stay hidden.
            return system?.isSystemHasSolrovo() != true && system?.isSystemHasEncharge() != true
        }

        /**
         * Builds system.meters from the shared SiteDataManager meter list. Each entry keeps its
         * state as status, and its type is labelled from measurementType: production and storage
         * by their MeterMeasurementType values, every other value as consumption. A null or empty
         * shared list leaves system.meters as it was.
         */
        fun mapEnvoyDetails(context: Context, system: EnSystem?) {
            val onBoardingViewModel = SiteDataManager.getInstance().meter
            val updateEnvoyList = onBoardingViewModel?.map {
                val type = when {
                    it.measurementType == MeterMeasurementType.PRODUCTION.value -> "production"
                    it.measurementType == MeterMeasurementType.STORAGE.value -> "storage"
                    else -> "consumption"
                }
                Meter(
                    status = it.state, type = type
                )
            }
            if (!updateEnvoyList.isNullOrEmpty()) {
                system?.meters = updateEnvoyList
            }
        }

        /**
         * Returns whether every countable meter is provisioned and configured. When context or
         * system is null, or nothing is countable, the result is ignoreGeneratorInSolrovo.
         */
        fun meterStatus(context: Context?, system: EnSystem?, ignoreGeneratorInSolrovo: Boolean): Boolean  {
            if (context == null) return ignoreGeneratorInSolrovo
            if (system == null) return ignoreGeneratorInSolrovo
            // Computed before counting. It is used at the end to drop a configured storage CT that
            // this system is not meant to have.
            val isZalriZoShouldBeEnabledForSystem = SystemUtils.shouldShowStorageCT(context, system)
            Timber.d("SiteDataManager Meter details ------${SiteDataManager.getInstance().meter.toJson()}")
            // Meters are filled only when the system has none, so meter data already on the system
            // is never replaced here.
            if (system.meters.isNullOrEmpty()) {
                //Now update all meter details which are there in response
                mapEnvoyDetails(context, system)
            }
            Timber.d("Meter config details ------${system.meters}")

            // Available counts every non-generator meter; configured counts meters whose status
            // shows them set up. The result compares the two counts, so every meter counted as
            // available must also be counted as configured for the check to pass.
            var countOfAllMeterStatusProvisionedAndConfigured = 0
            var countOfAllConsMeterAvailable = 0
            var isStorageCtEnabled = false
            var isConsMeterPresent = false
            system.meters?.let { metersResponseList ->
                for (meter in metersResponseList) {
                    // Generator meters are kept out of the available count here. One is added back
                    // further down, and only when the configuration allows a generator meter.
                    if (meter.type != MeterUtils.GENERATOR) {
                        countOfAllConsMeterAvailable++
                    }
                    // A meter with a null status still counts as available but never as
                    // configured, so it pushes the result towards false.
                    if (meter.status != null) {
                        val enumValue =
                            try {
                                // The status text is upper-cased before it is matched against
                                // EnStatus names, so "normal" and "NORMAL" match alike. An unknown
                                // name throws; the catch only logs and leaves a value that matches
                                // no case, so the meter goes to the else branch and stays
                                // unconfigured.
                                enumValueOf<EnStatus>(meter.status?.uppercase().orEmpty())
                            } catch (e: Exception) {
                                Timber.i("Meter status error: ${meter.status}")
                            }
                        when (enumValue) {
                            EnStatus.NORMAL, EnStatus.C_CT_MEASURE, EnStatus.P_CT_MEASURE,
                            EnStatus.C_STORAGE_MEASURE, EnStatus.P_STORAGE_MEASURE -> {
                                // Any of these five statuses counts as configured. A generator is
                                // then taken back out, because generators are not in the available
                                // count at this point. Consumption and storage CT meters set the
                                // flags used by the generator and storage CT rules below.
                                countOfAllMeterStatusProvisionedAndConfigured++
                                if (meter.type == MeterUtils.CONSUMPTION) isConsMeterPresent =
                                    true
                                if (meter.type == MeterUtils.STORAGE_CT) isStorageCtEnabled =
                                    true
                                if (meter.type == MeterUtils.GENERATOR) {
                                    countOfAllMeterStatusProvisionedAndConfigured--
                                }
                            }

                            // An ENABLED consumption or production meter counts only when its
                            // disable flag in SiteDataManager is off. With the flag on, the meter
                            // stays in available without being configured. An ENABLED storage CT
                            // always counts.
                            EnStatus.ENABLED -> {
                                if (meter.type == MeterUtils.CONSUMPTION) {
                                    if (!SiteDataManager.getInstance().consumptionMeterDisable) {
                                        countOfAllMeterStatusProvisionedAndConfigured++
                                        isConsMeterPresent = true
                                    }
                                } else if (meter.type == MeterUtils.PRODUCTION) {
                                    if (!SiteDataManager.getInstance().dorveRaDisable) {
                                        countOfAllMeterStatusProvisionedAndConfigured++
                                    }
                                } else if (meter.type == MeterUtils.STORAGE_CT) {
                                    countOfAllMeterStatusProvisionedAndConfigured++
                                    isStorageCtEnabled = true
                                }
                            }

                            else -> {

                            }
                        }
                    }
                }
            }
            // When the solrovo configuration allows a generator meter and the site has a
            // generators value, one more meter is expected. It counts as configured only if the
            // site marks the generator meter enabled and a consumption meter was found configured.
            // Example: production NORMAL and consumption NORMAL give 2 of 2; the generator rule
            // then gives 3 of 3, or 2 of 3 (false) when no consumption meter was configured.
            if (system.doesSolrovoConfigurationAllowGeneratorMeter(context)) {
                if (SiteDataManager.getInstance().site != null && SiteDataManager.getInstance().site!!.generators != null) {
                    countOfAllConsMeterAvailable++
                    if (SiteDataManager.getInstance().site != null && SiteDataManager.getInstance().site!!.isGeneratorMeterEnabled && isConsMeterPresent) {
                        countOfAllMeterStatusProvisionedAndConfigured++
                    }
                }
            }
            // For a no-PV system both counts drop by one together, so the comparison between them
            // keeps its outcome. When available was 1, it becomes 0, and the result falls back to
            // ignoreGeneratorInSolrovo.
            if (system.isNoPVSystem()){
                Timber.d("Meter config details for Non Pv system decreasing count")
                countOfAllMeterStatusProvisionedAndConfigured--
                countOfAllConsMeterAvailable--
            }
            // A storage CT that was counted as configured, but that shouldShowStorageCT says this
            // system should not have, is removed from both counts. It then neither helps nor
            // blocks the result.
            if (isStorageCtEnabled && !isZalriZoShouldBeEnabledForSystem) {
                countOfAllConsMeterAvailable--
                countOfAllMeterStatusProvisionedAndConfigured--
            }
            // When no meters are available, the result is ignoreGeneratorInSolrovo instead of a
            // comparison of the two counts.
            val isMeterComplete = if (countOfAllConsMeterAvailable != 0) {
                countOfAllConsMeterAvailable == countOfAllMeterStatusProvisionedAndConfigured
            } else {
                ignoreGeneratorInSolrovo
            }
            return isMeterComplete
        }

        /**
         * Given the screen the user is on, returns the first later screen in a fixed order that
         * shouldShowSection shows and that is not yet complete. It returns null when no screen
         * qualifies or when context or system is null. Each case has its own order. Many calls
         * here omit isApModeConnected and physicalEnvoy, so those sections are judged on the whole
         * system even when the current call is in AP mode. Screens with no shouldShowSection
         * branch, such as SUMMARY_REPORT and the home owner screens, depend only on their
         * completion flags.
         */
        fun getNextAvailableScreen(
            context: Context?, system: EnSystem?, forScreen: ScreenTypes,
            isApModeConnected: Boolean = false, physicalEnvoy: PhysicalEnvoy? = null
        ): ScreenTypes? {
            if(context == null) return null
            if(system == null) return null

            when (forScreen) {
                ScreenTypes.SOLROVO_SOFTWARE_UPDATE -> {
                    var nextScreenToNavigateTo: ScreenTypes? = null
                    val ensembleUpdateScreen = ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE
                    // getEssStatus reads the live firmware info, not the stored ESS status. The
                    // ensemble update screen is picked only while that label is not_started or
                    // in_progress.
                    val essStatus = getEssStatus(context)
                    if (shouldShowSection(context, system, ensembleUpdateScreen)
                        && (essStatus == context.getString(R.string.not_started) ||
                                essStatus == context.getString(R.string.in_progress))
                    ) {
                        Timber.i("ENSEMBLE_SOFTWARE_UPDATE")
                        nextScreenToNavigateTo = ensembleUpdateScreen
                    }

                    // Each later check runs only while no screen has been picked, which keeps
                    // earlier entries ahead of later ones in priority.
                    if (nextScreenToNavigateTo == null) {
                        val auxiliaryContactScreen = ScreenTypes.AUXILIARY_CONTACT_VALIDATION
                        if (shouldShowSection(context, system, auxiliaryContactScreen) &&
                            !isObteRenValidationStatusComplete(
                                context,
                                system
                            )
                        ) {
                            Timber.i("AUXILIARY_CONTACT_VALIDATION")
                            nextScreenToNavigateTo = auxiliaryContactScreen
                        }
                    }
                    if (nextScreenToNavigateTo == null) {
                        val functionalValidationScreen = ScreenTypes.FUNCTIONAL_VALIDATION
                        // Only this functional validation check in the case passes the AP-mode
                        // arguments through; the other checks here use the whole-system view.
                        if (shouldShowSection(
                                context,
                                system,
                                functionalValidationScreen,
                                isApModeConnected,
                                physicalEnvoy
                            ) && !isFunctionalTestingComplete(
                                context,
                                system
                            )
                        ) {
                            Timber.i("FUNCTIONAL_VALIDATION")
                            nextScreenToNavigateTo = functionalValidationScreen
                        }
                    }
                    if (nextScreenToNavigateTo == null) {
                        val integratorGatewaySection = ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION
                        // Integrator gateway validation counts as done once any positive value is
                        // stored for the system id.
                        if (shouldShowSection(context, system, integratorGatewaySection) && !isIntegratorGatewayValidationComplete(
                                context,
                                system.systemId
                            )
                        ) {
                            Timber.i("INTEGRATOR GATEWAY VALIDATION")
                            nextScreenToNavigateTo = integratorGatewaySection
                        }
                    }
                    if (nextScreenToNavigateTo == null) {
                        val summaryReportScreen = ScreenTypes.SUMMARY_REPORT
                        if (shouldShowSection(context, system, summaryReportScreen)
                            && !system.isSummaryReportComplete()
                        ) {
                            Timber.i("SUMMARY_REPORT")
                            nextScreenToNavigateTo = summaryReportScreen
                        }
                    }
                    Timber.i("#enableGuidedWorkFlow nextScreenToNavigateTo from current screen: $forScreen is $nextScreenToNavigateTo ")
                    return nextScreenToNavigateTo
                }

                ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION ->{
                    // Order from here: functional validation, summary report, home owner
                    // walkthrough, then home owner access.
                    var nextScreenToNavigateTo: ScreenTypes? = null
                    val functionalValidationScreen = ScreenTypes.FUNCTIONAL_VALIDATION
                    if (shouldShowSection(
                            context,
                            system,
                            functionalValidationScreen
                        ) && !isFunctionalTestingComplete(
                            context,
                            system
                        )) {
                        Timber.i("AUXILIARY_CONTACT_VALIDATION")
                        nextScreenToNavigateTo = functionalValidationScreen
                    }


                    if (nextScreenToNavigateTo == null) {
                        val summaryReportScreen = ScreenTypes.SUMMARY_REPORT
                        if (shouldShowSection(context, system, summaryReportScreen)
                            && !system.isSummaryReportComplete()
                        ) {
                            nextScreenToNavigateTo = summaryReportScreen
                        }
                    }

                    if (nextScreenToNavigateTo == null) {
                        val homeOwnerWalkthrough = ScreenTypes.HOME_OWNER_WALK_THROUGH
                        if (shouldShowSection(context, system, homeOwnerWalkthrough)
                            && !system.homeWalkthroughComplete) {
                            nextScreenToNavigateTo = homeOwnerWalkthrough
                        }
                    }

                    if (nextScreenToNavigateTo == null) {
                        val homeOwnerAccess = ScreenTypes.HOME_OWNER_ACCESS
                        if (shouldShowSection(context, system, homeOwnerAccess) && !system.isHomeOwnerAccessComplete()) {
                            nextScreenToNavigateTo = homeOwnerAccess
                        }
                    }
                    Timber.i("#enableGuidedWorkFlow nextScreenToNavigateTo from current screen: $forScreen is $nextScreenToNavigateTo ")
                    return nextScreenToNavigateTo
                }

                // meterStatus is called with ignoreGeneratorInSolrovo = true. A system with
                // nothing to count therefore reads as configured, and the flow skips the meter
                // screen.
                ScreenTypes.METER_CONFIGURATION -> {
                    var nextScreenToNavigateTo: ScreenTypes? = null
                    val meterConfigurationScreen = ScreenTypes.METER_CONFIGURATION
                    if (shouldShowSection(context, system, meterConfigurationScreen, isApModeConnected, physicalEnvoy)) {
                        if (!meterStatus(context, system, true)) {
                            Timber.i("METER_CONFIGURATION")
                            nextScreenToNavigateTo = meterConfigurationScreen
                        } else {
                            Timber.i("Provisioning guided flow returning null not " + meterConfigurationScreen)
                        }
                    }

                    // Battery phase validation, auxiliary contacts and functional validation
                    // follow the meter step in that order, each tried only if nothing earlier was
                    // picked.
                    if (nextScreenToNavigateTo == null) {
                        val iqBatteryPhaseValidationScreen = ScreenTypes.IQ_BATTERY_PHASE_VALIDATION
                        if (shouldShowSection(context, system, iqBatteryPhaseValidationScreen)) {
                            if (isObteRenValidationStatusComplete(context, system)) {
                                Timber.i("#enableGuidedWorkFlow IQ BATTERY PHASE VALIDATION is already complete")
                            } else {
                                nextScreenToNavigateTo = iqBatteryPhaseValidationScreen
                            }
                        }
                    }

                    if (nextScreenToNavigateTo == null) {
                        val auxiliaryContactScreen = ScreenTypes.AUXILIARY_CONTACT_VALIDATION
                        if (shouldShowSection(context, system, auxiliaryContactScreen)) {
                            if (isObteRenValidationStatusComplete(context, system)) {
                                Timber.i("#enableGuidedWorkFlow AUXILIARY_CONTACT_VALIDATION is already complete")
                            } else {
                                nextScreenToNavigateTo = auxiliaryContactScreen
                            }
                        }
                    }

                    if (nextScreenToNavigateTo == null) {
                        val functionalValidationScreen = ScreenTypes.FUNCTIONAL_VALIDATION
                        if (shouldShowSection(context, system, functionalValidationScreen)) {
                            if (isFunctionalTestingComplete(context, system)) {
                                Timber.i("#enableGuidedWorkFlow FUNCTIONAL_VALIDATION is already complete")
                            } else {
                                nextScreenToNavigateTo = functionalValidationScreen
                            }
                        }
                    }
                    Timber.i("#enableGuidedWorkFlow nextScreenToNavigateTo from current screen: $forScreen is $nextScreenToNavigateTo ")
                    return nextScreenToNavigateTo
                }

                // Summary report, then home owner walkthrough, then home owner access. If all are
                // done, the case falls out of the when and the method returns null at the end.
                ScreenTypes.SUMMARY_REPORT -> {
                    if (shouldShowSection(context, system, ScreenTypes.SUMMARY_REPORT)
                        && !system.isSummaryReportComplete()
                    ) {
                        Timber.i("SUMMARY_REPORT")
                        return ScreenTypes.SUMMARY_REPORT
                    }

                    if (shouldShowSection(context, system, ScreenTypes.HOME_OWNER_WALK_THROUGH)
                        && !system.homeWalkthroughComplete
                    ) {
                        Timber.i("HOME_OWNER_WALK_THROUGH")
                        return ScreenTypes.HOME_OWNER_WALK_THROUGH
                    }

                    if (shouldShowSection(context, system, ScreenTypes.HOME_OWNER_ACCESS)
                        && !system.isHomeOwnerAccessComplete()
                    ) {
                        Timber.i("HOME_OWNER_ACCESS")
                        return ScreenTypes.HOME_OWNER_ACCESS
                    }
                }

                ScreenTypes.HOME_OWNER_WALK_THROUGH -> {
                    // From the walkthrough, only home owner access can follow.
                    if (shouldShowSection(context, system, ScreenTypes.HOME_OWNER_ACCESS)
                        && !system.isHomeOwnerAccessComplete()
                    ) {
                        Timber.i("HOME_OWNER_WALK_THROUGH")
                        return ScreenTypes.HOME_OWNER_ACCESS
                    }
                }

                // The sequence from here is meter configuration, then ensemble update (judged by
                // the solrovo update status), then auxiliary contacts, then functional validation.
                // It repeats the IQ_GATEWAY_WIRING_CHECK path without the wiring step.
                ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE -> {
                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.METER_CONFIGURATION, isApModeConnected, physicalEnvoy)
                    ) {
                        if (!meterStatus(context, system, true)) {
                            Timber.i("METER_CONFIGURATION")
                            return ScreenTypes.METER_CONFIGURATION
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.METER_CONFIGURATION)
                    }

                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE, isApModeConnected, physicalEnvoy
                        )
                    ) {
                        // Completion here is a stored solrovo update status of FINISHED_OK, not
                        // the ESS status label used in the SOLROVO_SOFTWARE_UPDATE case.
                        if (!isSolrovoSoftwareUpdateComplete(context, system)) {
                            Timber.i("ENSEMBLE_SOFTWARE_UPDATE")
                            return ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE)
                    }

                    // Auxiliary contact visibility is judged here without the AP-mode arguments,
                    // so the connected envoy's own solrovo is not checked.
                    if (shouldShowSection(context, system, ScreenTypes.AUXILIARY_CONTACT_VALIDATION)) {
                        if (!isObteRenValidationStatusComplete(context, system)) {
                            Timber.i("AUXILIARY_CONTACT_VALIDATION")
                            return ScreenTypes.AUXILIARY_CONTACT_VALIDATION
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.AUXILIARY_CONTACT_VALIDATION)
                    }

                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.FUNCTIONAL_VALIDATION, isApModeConnected, physicalEnvoy
                        )
                    ) {
                        if (!isFunctionalTestingComplete(context, system)) {
                            Timber.i("FUNCTIONAL_VALIDATION")
                            return ScreenTypes.FUNCTIONAL_VALIDATION
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.FUNCTIONAL_VALIDATION)
                    }
                }

                ScreenTypes.IQ_BATTERY_PHASE_VALIDATION -> {
                    // Order: auxiliary contacts, functional validation, summary report, home owner
                    // walkthrough, then home owner access.
                    var nextScreenToNavigateTo: ScreenTypes? = null
                    val auxiliaryContactScreen = ScreenTypes.AUXILIARY_CONTACT_VALIDATION
                    if (shouldShowSection(context, system, auxiliaryContactScreen)) {
                        if (isObteRenValidationStatusComplete(context, system)) {
                            Timber.i("#enableGuidedWorkFlow AUXILIARY_CONTACT_VALIDATION is already complete")
                        } else {
                            nextScreenToNavigateTo = auxiliaryContactScreen
                        }
                    }
                    if (nextScreenToNavigateTo == null) {
                        val functionalValidationScreen = ScreenTypes.FUNCTIONAL_VALIDATION
                        if (shouldShowSection(
                                context,
                                system,
                                functionalValidationScreen
                            ) && !isFunctionalTestingComplete(
                                context,
                                system
                            )
                        ) {
                            Timber.i("AUXILIARY_CONTACT_VALIDATION")
                            nextScreenToNavigateTo = functionalValidationScreen
                        }
                    }


                    if (nextScreenToNavigateTo == null) {
                        val summaryReportScreen = ScreenTypes.SUMMARY_REPORT
                        if (shouldShowSection(
                                context,
                                system,
                                summaryReportScreen) && !system.isSummaryReportComplete()) {
                            nextScreenToNavigateTo = summaryReportScreen
                        }
                    }

                    if (nextScreenToNavigateTo == null) {
                        val homeOwnerWalkthrough = ScreenTypes.HOME_OWNER_WALK_THROUGH
                        if (shouldShowSection(
                                context,
                                system,
                                homeOwnerWalkthrough) && !system.homeWalkthroughComplete) {
                            nextScreenToNavigateTo = homeOwnerWalkthrough
                        }
                    }

                    if (nextScreenToNavigateTo == null) {
                        val homeOwnerAccess = ScreenTypes.HOME_OWNER_ACCESS
                        if (shouldShowSection(context, system, homeOwnerAccess)) {
                            if (!system.isHomeOwnerAccessComplete()) nextScreenToNavigateTo =
                                homeOwnerAccess
                        }
                    }
                    Timber.i("#enableGuidedWorkFlow nextScreenToNavigateTo from current screen: $forScreen is $nextScreenToNavigateTo ")
                    return nextScreenToNavigateTo
                }

                ScreenTypes.IQ_GATEWAY_WIRING_CHECK -> {
                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.IQ_GATEWAY_WIRING_CHECK,
                            isApModeConnected, physicalEnvoy
                        )
                    ) {
                        // A null result from isGatewayWiringCheckCompleted counts as not done,
                        // because only true passes.
                        if (system.isGatewayWiringCheckCompleted() != true) {
                            Timber.i("IQ_GATEWAY_WIRING_CHECK")
                            return ScreenTypes.IQ_GATEWAY_WIRING_CHECK
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.IQ_GATEWAY_WIRING_CHECK)
                    }
                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.METER_CONFIGURATION, isApModeConnected, physicalEnvoy)
                    ) {
                        if (!meterStatus(context, system, true)) {
                            Timber.i("METER_CONFIGURATION")
                            return ScreenTypes.METER_CONFIGURATION
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.METER_CONFIGURATION)
                    }
                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE, isApModeConnected, physicalEnvoy
                        )
                    ) {
                        if (!isSolrovoSoftwareUpdateComplete(context, system)) {
                            Timber.i("ENSEMBLE_SOFTWARE_UPDATE")
                            return ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE)
                    }

                    if (shouldShowSection(context, system, ScreenTypes.AUXILIARY_CONTACT_VALIDATION)) {
                        if (!isObteRenValidationStatusComplete(context, system)) {
                            Timber.i("AUXILIARY_CONTACT_VALIDATION")
                            return ScreenTypes.AUXILIARY_CONTACT_VALIDATION
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.AUXILIARY_CONTACT_VALIDATION)
                    }

                    if (shouldShowSection(
                            context,
                            system,
                            ScreenTypes.FUNCTIONAL_VALIDATION, isApModeConnected, physicalEnvoy
                        )
                    ) {
                        if (!isFunctionalTestingComplete(context, system)) {
                            Timber.i("FUNCTIONAL_VALIDATION")
                            return ScreenTypes.FUNCTIONAL_VALIDATION
                        }
                        Timber.i("Provisioning guided flow returning null not " + ScreenTypes.FUNCTIONAL_VALIDATION)
                    }
                    // No step is pending, so there is no next screen. The summary and home owner
                    // screens are not offered from this case.
                    return null
                }

                ScreenTypes.HEMS_GATEWAY_CONFIGURATION -> {
                    // HEMS configuration is offered while the section is shown and
                    // HemsUtils.isHemsActivated is false. After that come the walkthrough and then
                    // home owner access.
                    if (shouldShowSection(context, system, ScreenTypes.HEMS_GATEWAY_CONFIGURATION)
                        && !HemsUtils.isHemsActivated(system)
                    ) {
                        Timber.i("HEMS_GATEWAY_CONFIGURATION")
                        return ScreenTypes.HEMS_GATEWAY_CONFIGURATION
                    }
                    if (shouldShowSection(context, system, ScreenTypes.HOME_OWNER_WALK_THROUGH)
                        && !system.homeWalkthroughComplete
                    ) {
                        Timber.i("SUMMARY_REPORT")
                        return ScreenTypes.HOME_OWNER_WALK_THROUGH
                    }

                    if (shouldShowSection(context, system, ScreenTypes.HOME_OWNER_ACCESS)
                        && !system.isHomeOwnerAccessComplete()
                    ) {
                        Timber.i("HOME_OWNER_ACCESS")
                        return ScreenTypes.HOME_OWNER_ACCESS
                    }
                    return null
                }

                else -> return null
            }
            // Reached by the SUMMARY_REPORT, HOME_OWNER_WALK_THROUGH and ENSEMBLE_SOFTWARE_UPDATE
            // cases when none of their screens is pending.
            return null
        }
    }
}
