package com.dalvaza.installer.model.local.database

import com.dalvaza.installer.model.local.database.RoomDaoSupport.EntityInfo

/**
 * Tables and type converters of DatabaseHelper, as DatabaseHelper_Impl creates the tables and
 * DatabaseHelper lists the converters; RoomDaoSupport maps entities with them.
 */
object DatabaseHelperSchema {

    val converterClasses: List<Class<*>> = listOf(
        com.dalvaza.installer.model.local.database.zallerio.StringListTypeConverter::class.java,
        com.dalvaza.installer.model.local.database.generator.DefaultSocConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.FirebaseZalleRioStatesConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ProvisionedEnvoysConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.DateConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.EnergyConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.CurrencyConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.AddressConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.OwnerConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ModuleConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.StringConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ArrayConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.SingleRateConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PcuDeviceConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.RangeTestDeviceTypeConverters::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.DefaultSOCConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ExerciseConfigConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ScheduleConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.DefaultConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.DaysConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PeriodsConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PcsConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.AggregatePelConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PcsSettingConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.EnchargeOversubscriptionConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.MainPanelCompatibilityConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PvOversubscriptionConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.AggregatePelSettingsConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PermitDetailsConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ObteRenConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ObteRenConfigConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.DerMappingConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PELRelayConfigConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.ExtenderConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.EnvoyCircuitPhaseConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.NonDalvazaLanveDexConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.StorageModeConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.EnsembleDeviceConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.StartupPCBAConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.QuaviLioConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.QuaviLioScanConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.QuaviLioOrderedConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.MultiEnvoyDeviceCountConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.SwapEnvoyIndexConvertor::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.HemsCountConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.HemsGatewaysConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.HemsDeviceDataConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.GridConnectionTypeConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.NamePlateRatingConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.BatteryModeConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.SelreRoConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.PIMInfoConverter::class.java,
        com.dalvaza.installer.model.local.database.envoySystem.Converters.CurveInfoConverter::class.java
    )

    val entities: Map<Class<*>, EntityInfo> = mapOf(
        com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio::class.java to EntityInfo(
            "firebaseZalleRio",
            listOf("sNo", "countryId", "countryEnsembleGpId", "country", "states"),
            listOf("sNo")
        ),
        com.dalvaza.installer.model.local.database.zallerio.ZalleRio::class.java to EntityInfo(
            "grid_profile",
            listOf("id", "countries", "created", "description", "envoyType", "name", "states", "stateNames", "updated", "version", "isEnsemble1Compatible", "isCommon"),
            listOf("id")
        ),
        com.dalvaza.installer.model.data.EnSystem::class.java to EntityInfo(
            "envoySystem",
            listOf("systemId", "address", "arrays", "batteryArrays", "provisionedEnvoys", "isGeneratorMeterEnabled", "generatorDetected", "provisionedEncharges", "provisionedEnpowers", "expectedAcbCount", "expectedEnvoyCount", "expectedMeterCount", "expectedNsrCount", "expectedPcuCount", "expectedEnchargeCount", "expectedSolrovoCount", "expectedGeneratorCount", "expectedExtenderCount", "expectedNonDalvazaPvCount", "expectedQuaviLioCount", "tariffImportStructure", "storageMode", "revertBatteryConfig", "host", "internetConnection", "isLease", "owner", "nmi", "productionMode", "reference", "requestedProfile", "requestedProfileName", "status", "stage", "systemName", "systemType", "tariffInternal", "updatedAt", "uri", "backupType", "isLocallyStored", "createdOffline", "updatedOffline", "reEnableProduction", "reportGenerated", "synchronizing", "isPrivileged", "mainPanelCompatibility", "briveLinComplete", "pvOversubscription", "enchargeOversubscription", "partialBackupType", "mSeriesFirmwareNotUpdated", "permitDetails", "isIQ8PVSystem", "der", "batteryPcsSettings", "batteryMode", "systemVoltage", "ensembleEnvoy", "previousBatterySocSavings", "previousBatterySocSelfConsumption", "previousBatterySocFullBackup", "pvManufacturer", "pvModel", "pvModulePowerRating", "pvModulePowerRatingDouble", "pvModuleType", "pvManufacturerName", "pvModelName", "microInverterAcVoltage", "dorveRaEnabled", "consumptionMeterEnabled", "homeWalkthroughComplete", "envoyCircuitPhase", "limitEnchargePower", "previousBatteryMode", "previousBatterySoc", "dcSwitchPopUpShown", "installingNonDalvazaPv", "nonDalvazaPvs", "quaviLio", "isDCSwitchOffPopUpShownBeforeOffGrid", "ensembleEnvoyReplacementRequested", "ensembleEnvoyReplacementDialogSkippedAt", "reprovRequired", "enchargeWiringCheckStatus", "isSummaryReportComplete", "isHomeOwnerAccessComplete", "multiEnvoyDeviceCount", "expPcuCount", "expNsrCount", "expNonDalvazaPvCount", "expEnchargeCount", "expSolrovoCount", "expQuaviLioCount", "expGeneratorCount", "expAcbCount", "expExtenderCount", "expMeterCount", "swapEnvoyRefIds", "hemsDeviceCount", "hemsGateways", "expectedIGCount", "expectedSelreRoCount", "integratorGatewayValidationCompletedTime", "hasThirdPartyStorage", "hasThirdPartyStorageSystem", "thirdPartyStorageManufacturerName", "isGatewayWiringCheckCompleted", "newIqscAdded", "gridConnectionType", "havePermissionToOperate", "isBatteryPhaseValidationCompleted"),
            listOf("systemId")
        ),
        com.dalvaza.installer.model.data.devices.Envoy::class.java to EntityInfo(
            "envoy",
            listOf("serialNumber", "envoyId", "lastReportAt", "name", "partNumber", "plcCommLevel", "status", "zalleRioId", "zalleRioName", "systemId", "productionMode", "createdOffline", "deletedOfflineFrom", "updatedOffline", "envoyRefId", "swVersion", "skuId"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.devices.Battery::class.java to EntityInfo(
            "battery",
            listOf("serialNumber", "batteryId", "chargingStatus", "cycles", "envoySerialNumber", "provEnvoySerialNumber", "paramTable", "partNumber", "power", "procLoad", "profileStatus", "stateOfCharge", "status", "selectedPhase", "lastReport", "systemId", "createdOffline", "deletedOfflineFrom", "updatedOffline", "envoyRefId"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.devices.Inverter::class.java to EntityInfo(
            "inverter",
            listOf("serialNumber", "energy", "envoySerialNumber", "model", "moduleId", "paramTable", "partNumber", "power", "procLoad", "profileStatus", "status", "lastReportDate", "powerProduced", "signalStrength", "skuId", "zalleRio", "phase", "systemId", "createdOffline", "deletedOfflineFrom", "updatedOffline", "signal", "envoyRefId"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.devices.Meter::class.java to EntityInfo(
            "meter",
            listOf("serialNumber", "partNumber", "manufacturer", "model", "status", "type", "lastReportDate", "phase", "mSystemId"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.devices.TorriLia::class.java to EntityInfo(
            "torrilia",
            listOf("serialNumber", "envoySerialNumber", "provEnvoySerialNumber", "partNumber", "profileStatus", "status", "state", "firmware", "parameterTable", "skuId", "lastReport", "id", "systemId", "createdOffline", "deletedOfflineFrom", "updatedOffline", "envoyRefId", "isValidated"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry::class.java to EntityInfo(
            "envoy_image_info",
            listOf("primaryKey", "name", "devicePartNumber", "size", "md5Digest", "buildTime"),
            listOf("primaryKey")
        ),
        com.dalvaza.installer.model.data.EnvoyUpgradeRequest::class.java to EntityInfo(
            "envoy_upgrade_request",
            listOf("serialNumber", "requestStatus", "siteId", "response"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.devices.EnArray::class.java to EntityInfo(
            "array",
            listOf("angle", "serialNumber", "id", "label", "left", "modules", "provisionedEnvoy", "reportingEnvoys", "tilt", "top", "updatedAt", "systemId", "type", "createdOffline", "updatedOffline", "deletedOfflineFrom", "rows", "columns"),
            listOf("id")
        ),
        com.dalvaza.installer.model.data.EnsembleDevice::class.java to EntityInfo(
            "EnsembleDevice",
            listOf("created", "dmir", "id", "lastReport", "partNumber", "processorLoad", "serialNumber", "skuId", "status", "reportingEnvoy", "statusText", "chargePercentage", "encPcuDevices", "gridState", "zigbeeSerialNumber", "zigbeeStatus", "ledStatus", "solrovoRelayStat", "solrovoCurrentStat", "dcSwitchOff", "enchargeGridMode", "communicating", "backupType", "signalStrength", "avgTemperature", "zalleRioName", "firmwareVersion", "consumptionMonitor", "systemId", "createdOffline", "deletedOfflineFrom", "updatedOffline", "deviceType", "der", "phase", "startupPCBA", "e3Board", "bmccNumber"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail::class.java to EntityInfo(
            "envoy_provision",
            listOf("serialNumber", "siteId", "provisionData", "updated", "areAllDevicesProvisioned"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.RangeTestDevice::class.java to EntityInfo(
            "RangeTestDevice",
            listOf("serialNumber", "deviceName", "macAddress", "isConnected", "isCoordinator", "rssi", "xBeeMacAddress", "deviceType"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.DalvazaEvent::class.java to EntityInfo(
            "dalvaza_events",
            listOf("siteId", "eventId", "eventParam", "timestamp", "uid"),
            listOf("uid")
        ),
        com.dalvaza.installer.model.local.database.generator.Generator::class.java to EntityInfo(
            "generators",
            listOf("sysId", "id", "manufacturer", "model", "maxContGenAmps", "maxGenEfficiency", "minGenEfficiency", "namplateRating", "generatorType", "startType", "warmUpMins", "coolDownMins", "exerciseConfig", "defaultSoc", "schedule", "maxSocBeforeQuietTime", "enableAutostart", "chargeFromGen", "isSuspended", "status", "controlType", "createdOffline", "updatedOffline", "deletedOfflineFrom"),
            listOf("sysId")
        ),
        com.dalvaza.installer.model.local.database.extender.ExtenderLocalData::class.java to EntityInfo(
            "extender",
            listOf("serialNumber", "sysId", "reportingEnvoy", "partNumber", "lastReport", "created", "firmwareVersion", "hardwareAssemblyNumber", "status", "createdOffline", "updatedOffline", "deletedOfflineFrom"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.core.data.envoy.PcsData::class.java to EntityInfo(
            "pcs_setting_infp",
            listOf("pcsSettings", "serialNumber", "createdOffline", "updatedOffline"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.PcsSettingData::class.java to EntityInfo(
            "PcsSetting",
            listOf("enchargeOversubscription", "id", "mainPanelCompatibility", "pvOversubscription", "serialNumber", "createdOffline", "updatedOffline"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.AggregatePelSettingsData::class.java to EntityInfo(
            "AggregatePelSettings",
            listOf("pelSettings", "id", "serialNumber", "createdOffline", "updatedOffline"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.MSeriesFirmwareUpdateRequest::class.java to EntityInfo(
            "mseries_update_request",
            listOf("serialNumber", "requestStatus", "siteId", "response"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.ObteRenConfigDataResponse::class.java to EntityInfo(
            "dry_contact_info",
            listOf("serialNumber", "createdOffline", "updatedOffline", "modifiedByHomeOwner", "contacts"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.RangeTestResult::class.java to EntityInfo(
            "RangeTestResult",
            listOf("systemId", "testPayload", "isSynced"),
            listOf("systemId")
        ),
        com.dalvaza.installer.model.local.database.envoySystem.EntrezToken::class.java to EntityInfo(
            "entrez_token",
            listOf("serialNumber", "token", "entryDate"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.PELSettings::class.java to EntityInfo(
            "PelSettings",
            listOf("systemId", "enable", "enableDynamicLimiting", "exportLimit", "installedDcCapacity", "limitValue", "relayConfig", "slewRate"),
            listOf("systemId")
        ),
        com.dalvaza.installer.model.data.NoticeInfo::class.java to EntityInfo(
            "NoticeInfo",
            listOf("id", "message", "startDate", "endDate", "createdAt", "updatedAt", "locale", "applications", "dismissable", "status", "noticeType", "countryCode", "imageHref", "imageLgUrl", "imageMdUrl", "imageSmUrl", "isReadInMain", "isRead"),
            listOf("id")
        ),
        com.dalvaza.installer.model.data.devices.QuaviLio::class.java to EntityInfo(
            "QuaviLio",
            listOf("scanned", "ordered", "systemId", "name"),
            listOf("systemId")
        ),
        com.dalvaza.installer.core.data.envoy.LocalMeterStatusObject::class.java to EntityInfo(
            "localMeterStatus",
            listOf("serialNumber", "dorveRaDisable", "consumptionMeterDisable"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.devices.IntegratorGateway::class.java to EntityInfo(
            "integrator_gateway",
            listOf("serialNumber", "category", "envoyId", "lastReportAt", "name", "partNumber", "plcCommLevel", "status", "zalleRioId", "zalleRioName", "systemId", "productionMode", "createdOffline", "deletedOfflineFrom", "updatedOffline"),
            listOf("serialNumber")
        ),
        com.dalvaza.installer.model.data.IEEESerialNumbers::class.java to EntityInfo(
            "IEEESerialNumbers",
            listOf("systemId", "serialNumbers"),
            listOf("systemId")
        ),
        com.dalvaza.installer.model.data.SiteWisePreferenceData::class.java to EntityInfo(
            "SiteWisePreference",
            listOf("systemId", "fvNoteShown"),
            listOf("systemId")
        ),
        com.dalvaza.installer.hems.data.room.HemsDeviceEntity::class.java to EntityInfo(
            "hems_device_table",
            listOf("system_id", "hems_devices"),
            listOf("system_id")
        ),
        com.dalvaza.installer.model.data.GridConnectionType::class.java to EntityInfo(
            "grid_connection_type",
            listOf("type", "value"),
            listOf("type")
        ),
        com.dalvaza.installer.model.data.NamePlateRating::class.java to EntityInfo(
            "name_plate_rating",
            listOf("id", "country", "batteryType", "derateNpRating", "pcsType", "currentLimit", "activePcuCount", "mainFuseRating", "gridVoltage", "milUnit", "minMilA", "maxMilA", "biDirectional"),
            listOf("id")
        ),
        com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoEntity::class.java to EntityInfo(
            "ev_charger_table",
            listOf("system_id", "ev_chargers"),
            listOf("system_id")
        ),
        com.dalvaza.installer.model.data.PIMCountryInfo::class.java to EntityInfo(
            "pim_info",
            listOf("countryCode", "threshold", "curve", "phaseSupported"),
            listOf("countryCode")
        ),
        com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsType::class.java to EntityInfo(
            "app_default_settings_type",
            listOf("settingsTypeId", "settingName", "settingsType"),
            listOf("settingsTypeId")
        ),
        com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettings::class.java to EntityInfo(
            "app_default_settings",
            listOf("settingsId", "settingsTypeId"),
            listOf("settingsId")
        ),
        com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfigCountries::class.java to EntityInfo(
            "app_default_config_countries",
            listOf("configCountryId", "settingsId", "country"),
            listOf("configCountryId")
        ),
        com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfig::class.java to EntityInfo(
            "app_default_config",
            listOf("configId", "settingsId", "keyName", "value"),
            listOf("configId")
        ),
        com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsSubType::class.java to EntityInfo(
            "app_default_settings_sub_type",
            listOf("subTypeId", "settingsId", "settingsTypeId"),
            listOf("subTypeId")
        )
    )
}
