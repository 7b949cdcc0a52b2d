package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ConfigStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.state.isEnchargeOverSubscriptionMandatory
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import java.util.Locale
import timber.log.Timber

class SystemStatusRepo(private val context: Context): SiteDataRepo() {
    // Works out the site configuration status (step "b") and writes it to the given SystemStatus.
    private fun updateSiteConfiguration(
        systemStatus: SystemStatus,
        system: EnSystem?,
        placeCounter: Int
    ) {
        // With no envoys the state is left untouched and only the placeholder sub-status is
        // written; the step is still labelled "b".
        val installedDevCount = system?.envoys?.size ?: 0
        if (installedDevCount > 0) {
            // Start as complete; the checks below may mark it as pending
            systemStatus.state = SystemState.COMPLETE

            val numberOfExpToExistingSite = system?.expQuaviLioCount ?: 0

            val systemDryContacts = system?.getSystemDryContacts(context)
            // A contact counts as configured only when its lowercased type differs from
            // SheddingType.NONE.text. A null type also counts, because null.equals(...) is false
            // and is then negated.
            val hasObteRenConfigured =
                !systemDryContacts?.contacts.isNullOrEmpty() &&
                        systemDryContacts?.contacts?.any {
                            it.type?.lowercase(Locale.ROOT)
                                .equals(other = SheddingType.NONE.text)
                                .not()
                        } ?: false
            // Same filter as above but counted. For example, three contacts typed "none", "x" and
            // null give 2.
            val numberOfObteRenSConfigured =
                systemDryContacts?.contacts?.filter {
                    it.type?.lowercase(Locale.ROOT)
                        .equals(other = SheddingType.NONE.text)
                        .not()
                }?.size ?: 0

            var auxContactConfigStatus: ConfigStatus
            var briveLinStatus: ConfigStatus
            val statusList: MutableList<SystemSubStatus> = mutableListOf()

            val isShowMPUConfigurations =
                SystemUtils.shouldShowMPUAvoidance(
                    context,
                    system
                )


            val hasGatewayType = SystemUtils.aggregatePelEnabled(context, system)
            val isMaximumImportLimitingEligible =
                SystemUtils.isMaximumImportLimitingAllowed(
                    context,
                    system
                )
            val checkEnchargeOversubscription =
                SystemUtils.isEnchargeOverSubscriptionRequired(
                    context,
                    system
                )
            Timber.i("\n                der3 info: ${system?.der.toJson()}\n                hasQuaviLio: ${numberOfExpToExistingSite > 0}\n                hasObteRenConfigured: $hasObteRenConfigured\n            ")
            // DER is only assessed when it can be shown and system.der is present; otherwise it is
            // NOT_APPLICABLE and cannot make the step pending.
            if (SystemUtils.canShowDerConfiguration(
                    context,
                    system
                ) && system?.der != null
            ) {
                if (DerUtils.isDerConfigured(context, system)) {
                    statusList += SystemSubStatus(
                        State.COMPLETE,
                        context.getString(R.string.der_complete)
                    )
                    briveLinStatus = ConfigStatus.CONFIGURED
                } else {
                    statusList += SystemSubStatus(
                        State.INCOMPLETE,
                        context.getString(R.string.der_incomplete)
                    )
                    briveLinStatus = ConfigStatus.NOT_CONFIGURED
                }
            } else {
                briveLinStatus = ConfigStatus.NOT_APPLICABLE
            }

            Timber.i("Battery Mode: Battery Mode Data System status screen : ${system?.batteryMode}")
            val batteryModeConfigStatus = if (SystemUtils.isBatteryModeSupported(context, system)) {
                val batMode = Utility.getBatteryModeStatus(system?.batteryMode)
                // Only EXPORT_ONLY and IMPORT_ONLY count as configured; any other mode, including
                // null, adds the "not selected" row.
                when {
                    batMode == Constants.BatteryModeStatus.EXPORT_ONLY -> {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            "${context.getString(R.string.battery_mode)}: ${context.getString(R.string.export_only)}"
                        )
                        ConfigStatus.CONFIGURED
                    }

                    batMode == Constants.BatteryModeStatus.IMPORT_ONLY -> {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            "${context.getString(R.string.battery_mode)}: ${context.getString(R.string.import_only)}"
                        )
                        ConfigStatus.CONFIGURED
                    }

                    else -> {
                        statusList += SystemSubStatus(
                            State.INCOMPLETE,
                            context.getString(R.string.battery_mode_not_selected)
                        )
                        ConfigStatus.NOT_CONFIGURED
                    }
                }
            } else {
                ConfigStatus.NOT_APPLICABLE
            }

            // 2b- Maximum Import Limiting
            // Configured when a main fuse rating is set or the battery PCS settings were sent to the envoy.

            val mainFuseRating = system?.batteryPcsSettings?.mainFuseRating ?: 0.0
            val isBatPcsSettingSent =
                PreferencesManager.getInstance(context)
                    ?.getBooleanFromSite(
                        system?.systemId,
                        "BATTERY_PCS_SETTINGS_SENT_TO_ENVOY"
                    )
                    ?: false
            val maximumImportLimitingStatus =
                if (isMaximumImportLimitingEligible) {
                    // GB sites use the import-limiting label with its abbreviation; all other
                    // countries use the grid interconnection capacity label.
                    val importLiming =
                        if (system?.country == "GB") {
                            "${context.getString(R.string.maximum_import_limiting)} (${context.getString(R.string.mil)})"
                        } else {
                            context.getString(R.string.grid_interconnection_capacity)
                        }
                    // Either a positive fuse rating or the site flag for PCS settings sent to the
                    // envoy is enough. A missing rating defaults to 0.0 and a missing flag to
                    // false.
                    if (mainFuseRating > 0 || isBatPcsSettingSent) {
                        statusList += SystemSubStatus(State.COMPLETE, importLiming)
                        ConfigStatus.CONFIGURED
                    } else {
                        statusList += SystemSubStatus(State.INCOMPLETE, importLiming)
                        ConfigStatus.NOT_CONFIGURED
                    }
                } else {
                    ConfigStatus.NOT_APPLICABLE
                }

            /*
            *  2c- PCS Improvements / Oversubscription
            */

            val systemId = SiteDataManager.getInstance().site?.let { SystemHelpers.getSystemIdString(it) }
            // The PCS and aggregate PEL rows are looked up by the id of the site held in
            // SiteDataManager, not by the system passed in; with no current site both stay null.
            val pcsSettingData =
                systemId?.let {
                    DatabaseHelper.getInstance(context).pcsSettingDao()
                        .getPcsDetail(it)
                }

            val aggregatePelSettingsId = SiteDataManager.getInstance().site?.let { SystemHelpers.getSystemIdString(it) }
            val aggregatePelSettingsData =
                aggregatePelSettingsId?.let {
                    DatabaseHelper.getInstance(context).aggregatePelSettingDao()
                        .getAggregatePelDetail(aggregatePelSettingsId)
                }

            Timber.i(
                "PCS Improvements: pcsData: " + pcsSettingData + " aggregatePel: " +
                        aggregatePelSettingsData
            )

            Timber.i("PCS Improvements: checking isEnchargeOverSubscriptionMandatory")
            val isEnchargeOverSubscriptionMandatory = system?.isEnchargeOverSubscriptionMandatory(context)
            var enchargeOverSubscriptionStatus: ConfigStatus
            if (isEnchargeOverSubscriptionMandatory == true) {
                Timber.i("PCS Improvements: isEnchargeOverSubscriptionMandatory mandatory")
                val enchargeOverSubStatus =
                    Utility.getEnchargeOversubscriptionStatus(
                        context,
                        system,
                        pcsSettingData
                    )
                // Both ENABLED and COMPATIBLE_NO_UPGRADE_NEEDED count as satisfied; any other
                // status, including a null pcsSettingData result, leaves the step pending.
                if (enchargeOverSubStatus == Constants.EnchargeOverSubscriptionStatus.ENABLED ||
                    enchargeOverSubStatus == Constants.EnchargeOverSubscriptionStatus.COMPATIBLE_NO_UPGRADE_NEEDED
                ) {
                    Timber.i("PCS Improvements: isEnchargeOverSubscriptionEnabled true")
                    enchargeOverSubscriptionStatus = ConfigStatus.CONFIGURED
                    statusList += SystemSubStatus(
                        State.COMPLETE,
                        context.getString(R.string.iq_battery_oversubscription_complete)
                    )
                } else {
                    Timber.i("PCS Improvements: isEnchargeOverSubscriptionEnabled false")
                    enchargeOverSubscriptionStatus = ConfigStatus.NOT_CONFIGURED
                    statusList += SystemSubStatus(
                        State.INCOMPLETE,
                        context.getString(R.string.iq_battery_oversubscription_incomplete)
                    )
                }
            } else {
                Timber.i("PCS Improvements: isEnchargeOverSubscriptionMandatory Not Mandatory")
                // Not mandatory: enabled oversubscription adds a complete row, and disabled is
                // NOT_APPLICABLE rather than NOT_CONFIGURED, so it never makes the step pending.
                if (checkEnchargeOversubscription) {
                    val isEnchargeOversubscription = pcsSettingData?.enchargeOversubscription?.enabled == true
                    enchargeOverSubscriptionStatus = if (isEnchargeOversubscription) {
                        ConfigStatus.CONFIGURED
                    } else {
                        ConfigStatus.NOT_APPLICABLE
                    }
                    if (isEnchargeOversubscription) {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            context.getString(R.string.encharge_oversubscription_enabled)
                        )
                    }
                } else {
                    // Oversubscription is not required
                    enchargeOverSubscriptionStatus = ConfigStatus.NOT_APPLICABLE
                }
            }

            // Enable Main Panel Compatible
            val mpuAvoidanceStatus =
                if (isShowMPUConfigurations &&
                    Utility.getMainPanelCompatibleStatus(
                        context,
                        system,
                        pcsSettingData
                    ) == context.getString(R.string.enabled)
                ) {
                    statusList += SystemSubStatus(
                        State.COMPLETE,
                        context.getString(R.string.mpu_avoidance_enabled)
                    )
                    ConfigStatus.CONFIGURED
                } else {
                    ConfigStatus.NOT_APPLICABLE
                }

            // 2d- P.E.L.
            val aggregatePelStatus =
                if (hasGatewayType) {
                    // PEL only adds a row when enabled; disabled or missing settings are
                    // NOT_APPLICABLE, never incomplete.
                    if (aggregatePelSettingsData?.pelSettings?.pEL == true) {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            context.getString(R.string.aggregate_pel_enabled)
                        )
                        ConfigStatus.CONFIGURED
                    } else {
                        ConfigStatus.NOT_APPLICABLE
                    }
                } else {
                    ConfigStatus.NOT_APPLICABLE
                }

            // Check if Aux relay is not required
            val isAuxReq = ObteRenUtils.shouldShowObteRenOption(context)
            auxContactConfigStatus =
                if (!isAuxReq) {
                    ConfigStatus.NOT_APPLICABLE
                } else {
                    // With a load control kit on the site, aux contacts are expected: zero
                    // configured contacts gives an incomplete row and NOT_CONFIGURED.
                    if (numberOfExpToExistingSite > 0) {
                        if (numberOfObteRenSConfigured > 0) {
                            // The plural count comes from
                            // ObteRenUtils.numberOfObteRenSConfigured, not from the local
                            // count checked above, so the text may show a different number than
                            // the one that allowed this branch.
                            val statusText =
                                context.resources.getQuantityString(
                                    R.plurals.number_of_aux_contact_configured,
                                    ObteRenUtils.numberOfObteRenSConfigured,
                                    ObteRenUtils.numberOfObteRenSConfigured
                                )
                            statusList += SystemSubStatus(State.COMPLETE, statusText)
                            ConfigStatus.CONFIGURED
                        } else {
                            statusList += SystemSubStatus(
                                State.INCOMPLETE,
                                context.getString(R.string.aux_contacts_configured)
                            )
                            ConfigStatus.NOT_CONFIGURED
                        }
                    } else {
                        if (numberOfObteRenSConfigured > 0) {
                            // Same text as the load-control-kit branch; without a kit, zero
                            // contacts counts as not applicable rather than incomplete.
                            val statusText =
                                context.resources.getQuantityString(
                                    R.plurals.number_of_aux_contact_configured,
                                    ObteRenUtils.numberOfObteRenSConfigured,
                                    ObteRenUtils.numberOfObteRenSConfigured
                                )
                            statusList += SystemSubStatus(State.COMPLETE, statusText)
                            ConfigStatus.CONFIGURED
                        } else {
                            ConfigStatus.NOT_APPLICABLE
                        }
                    }
                }
            // The aux/DER table: either one NOT_CONFIGURED gives PENDING, otherwise COMPLETE.
            // Comparing by name is equivalent to comparing the enum values. The combination where
            // both are NOT_CONFIGURED matches no branch and keeps the earlier COMPLETE.
            if (auxContactConfigStatus.name == ConfigStatus.CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.CONFIGURED.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.CONFIGURED.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            }

            // Oversubscription, import limiting or battery mode not configured marks the step as pending
            if (enchargeOverSubscriptionStatus.name == ConfigStatus.NOT_CONFIGURED.name ||
                maximumImportLimitingStatus.name == ConfigStatus.NOT_CONFIGURED.name ||
                batteryModeConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                Timber.i("enchargeOverSubscriptionStatus is NOT_CONFIGURED so marking step 2b as incomplete")
                systemStatus.state = SystemState.PENDING
            }

            // When nothing applies, the list is replaced by a single neutral entry. Any COMPLETE
            // rows were already ruled out, since every CONFIGURED result adds a row and would fail
            // this check.
            if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                maximumImportLimitingStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                enchargeOverSubscriptionStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                mpuAvoidanceStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                aggregatePelStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                batteryModeConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                statusList.clear()
                statusList += SystemSubStatus(
                    State.NONE,
                    context.getString(R.string.site_configuration_status)
                )
            }
            Timber.i("Site configuration status:-- auxContactConfigStatus:--${auxContactConfigStatus.name} briveLinStatus:--${briveLinStatus.name}")

            systemStatus.subStatus = statusList
            Timber.i(
                "Site configuration status:- ${systemStatus.state}" +
                        "Site configuration Sub status:- ${systemStatus.subStatus}"
            )
            // Step and sub-step are written on both branches so the caller always gets position
            // "b" at placeCounter.
            systemStatus.step = placeCounter
            systemStatus.subStep = "b"
        } else {
            systemStatus.subStatus = listOf(
                SystemSubStatus(
                    State.NONE,
                    context.getString(R.string.site_configuration_status)
                )
            )
            systemStatus.step = placeCounter
            systemStatus.subStep = "b"
        }
    }
}
