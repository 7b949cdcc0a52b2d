/*
 * Declares the SQLite schema behind DatabaseHelper for the Room library and hands out one lazily
 * built DAO per interface. createOpenHelper wraps an anonymous RoomOpenHelper.Delegate at schema
 * version 27. Its createAllTables lays down the tables, indices and master hash row, onOpen turns
 * on foreign-key enforcement and starts invalidation tracking, and onValidateSchema compares each
 * live table with an expected TableInfo, stopping at the first mismatch. The same 41 table names
 * recur in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so a table change has to reach all five. The DAO accessors lock on this object
 * and cache their instances in volatile fields.
 */
package com.dalvaza.installer.model.local.database;

import androidx.annotation.NonNull;
import androidx.fragment.app.c;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalvaza.installer.hems.data.room.HemsDeviceDao;
import com.dalvaza.installer.hems.data.room.HemsDeviceDao_Impl;
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao;
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao_Impl;
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao;
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao_Impl;
import com.dalvaza.installer.model.local.database.extender.ExtenderDao;
import com.dalvaza.installer.model.local.database.extender.ExtenderDao_Impl;
import com.dalvaza.installer.model.local.database.generator.GeneratorDao;
import com.dalvaza.installer.model.local.database.generator.GeneratorDao_Impl;
import com.dalvaza.installer.model.local.database.zallerio.FirebaseZalleRioDao;
import com.dalvaza.installer.model.local.database.zallerio.FirebaseZalleRioDao_Impl;
import com.dalvaza.installer.model.local.database.zallerio.ZalleRioDao;
import com.dalvaza.installer.model.local.database.zallerio.ZalleRioDao_Impl;
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao;
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete DatabaseHelper that Room instantiates. It holds 27 cached DAO instances, creates them
 * on first request, and builds every piece of schema knowledge from literal SQL and TableInfo
 * descriptions. The unchecked warning is suppressed for the whole class, so type-safety warnings
 * in any of its methods stay silent.
 */
@SuppressWarnings("unchecked")
public final class DatabaseHelper_Impl extends DatabaseHelper {
  /**
   * Cache for the DAO returned by firebaseZalleRioDao(). It stays null until the first call.
   * volatile lets the unlocked null check in that accessor see an instance that another thread
   * published inside the synchronized block.
   */
  private volatile FirebaseZalleRioDao _firebaseZalleRioDao;

  /**
   * Holds the ZalleRioDao built on the first call to zalleRioDao(). After that it is reused for
   * the life of this database object.
   */
  private volatile ZalleRioDao _zalleRioDao;

  /**
   * Holds the SystemDao built on the first call to systemDao(). Like the other DAO fields it is
   * written only while the monitor of this object is held.
   */
  private volatile SystemDao _systemDao;

  /**
   * Filled by envoyImageDao(), whose name differs from this field's type name. Null until that
   * accessor first runs.
   */
  private volatile EnvoyImageInfoDao _envoyImageInfoDao;

  /**
   * Filled by envoyUpgradeRequestDao() on first use. The volatile read there skips locking once
   * the instance exists.
   */
  private volatile EnvoyUpgradeRequestDao _envoyUpgradeRequestDao;

  /**
   * Filled by envoyProvisionDao() on first use and then returned unchanged on later calls.
   */
  private volatile EnvoyProvisionDao _envoyProvisionDao;

  /**
   * Filled by rangeTestDao() on first use. A separate field, _rangeTestResultDao, backs
   * rangeTestResultDao(), so the two range-test DAOs are distinct objects.
   */
  private volatile RangeTestDao _rangeTestDao;

  /**
   * Filled by pcsSettingDao() on first use. Null until then.
   */
  private volatile PcsSettingDao _pcsSettingDao;

  /**
   * Filled by aggregatePelSettingDao(), which is singular "Setting" while this type is plural.
   * Created once and then reused.
   */
  private volatile AggregatePelSettingsDao _aggregatePelSettingsDao;

  /**
   * Filled by eventsDao(), whose name does not repeat the DalvazaEventsDao type name. Created once
   * under the shared lock.
   */
  private volatile DalvazaEventsDao _dalvazaEventsDao;

  /**
   * Filled by generatorDao() on first use. Null until then.
   */
  private volatile GeneratorDao _generatorDao;

  /**
   * Filled by extenderDao() on first use. Null until then.
   */
  private volatile ExtenderDao _extenderDao;

  /**
   * Filled by mSeriesUpdateRequestDao() on first use. Null until then.
   */
  private volatile MSeriesUpdateRequestDao _mSeriesUpdateRequestDao;

  /**
   * Filled by dryContactdao(), whose name differs from the ObteRenSettingsDao type it returns.
   * Created once and then reused.
   */
  private volatile ObteRenSettingsDao _obteRenSettingsDao;

  /**
   * Filled by entrezDao() on first use. Null until then.
   */
  private volatile EntrezDao _entrezDao;

  /**
   * Filled by rangeTestResultDao() on first use. It is distinct from the object held in
   * _rangeTestDao.
   */
  private volatile RangeTestResultDao _rangeTestResultDao;

  /**
   * Filled by pelSettingsDao() on first use. The field keeps the capital E that comes from the
   * PELSettingsDao type name.
   */
  private volatile PELSettingsDao _pELSettingsDao;

  /**
   * Filled by noticeInfoDao() on first use. Null until then.
   */
  private volatile NoticeInfoDao _noticeInfoDao;

  /**
   * Filled by localMeterStatusDao() on first use. Null until then.
   */
  private volatile LocalMeterStatusDao _localMeterStatusDao;

  /**
   * Filled by ieeeSerialNumbersDao(). The accessor is lower-cased while this field keeps the IEEE
   * capitals of its type.
   */
  private volatile IEEESerialNumbersDao _iEEESerialNumbersDao;

  /**
   * Filled by sitePreferenceDao() on first use. Null until then.
   */
  private volatile SitePreferenceDao _sitePreferenceDao;

  /**
   * Filled by hemsDeviceDao() on first use. Its type comes from a package different from the other
   * DAOs, but it is cached the same way.
   */
  private volatile HemsDeviceDao _hemsDeviceDao;

  /**
   * Filled by gridConnectionTypeDao() on first use. Null until then.
   */
  private volatile GridConnectionTypeDao _gridConnectionTypeDao;

  /**
   * Filled by namePlateRatingDao() on first use. Null until then.
   */
  private volatile NamePlateRatingDao _namePlateRatingDao;

  /**
   * Filled by selreRoDao() on first use. Its type is imported from a view-layer package, but it is
   * cached like the rest.
   */
  private volatile SelreRoDao _selreRoDao;

  /**
   * Filled by pimInfoDao(), which lower-cases the PIM prefix of the type name. Created once and
   * then reused.
   */
  private volatile PIMInfoDao _pIMInfoDao;

  /**
   * Filled by appDefaultSettingsDao() on first use. This is the last of the 27 cached DAO fields.
   */
  private volatile AppDefaultSettingsDao _appDefaultSettingsDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses to open the database file named in
   * configuration. The open callback carries the whole schema, so creation, destructive reset,
   * open-time setup and post-migration validation all run through the delegate defined here. The
   * actual helper comes from the factory held in configuration, so this method never opens the
   * file itself.
   */
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // The delegate is constructed with version 27, which Room compares with the stored database
    // version to decide between create, migrate or reset. The two strings passed after the
    // delegate are the identity hash and the legacy hash. Room checks the first one against the
    // row written into room_master_table, and createAllTables writes that same string, so the two
    // copies must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(27) {
      // Runs on a database file that has no schema yet. Every statement uses IF NOT EXISTS, so a
      // table that is already present is left as it is rather than raising an error. Creation
      // order does not matter to SQLite for foreign keys, which are checked on writes, not when a
      // table is created.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Holds the first four CREATE statements. firebaseZalleRio gets an AUTOINCREMENT key and a
        // countryEnsembleGpId column that defaults to an empty string. grid_profile is keyed by a
        // TEXT id. envoySystem is keyed by systemId and is the parent for the device tables. envoy
        // points at it with ON UPDATE and ON DELETE CASCADE, so changing or deleting a system row
        // rekeys or removes its envoy rows once onOpen has enabled foreign keys.
        c.v(db, "CREATE TABLE IF NOT EXISTS `firebaseZalleRio` (`sNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `countryId` TEXT NOT NULL, `countryEnsembleGpId` TEXT NOT NULL DEFAULT '', `country` TEXT NOT NULL, `states` TEXT)", "CREATE TABLE IF NOT EXISTS `grid_profile` (`id` TEXT NOT NULL, `countries` TEXT, `created` TEXT, `description` TEXT, `envoyType` TEXT, `name` TEXT, `states` TEXT, `stateNames` TEXT, `updated` TEXT, `version` TEXT, `isEnsemble1Compatible` INTEGER NOT NULL, `isCommon` INTEGER NOT NULL, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `envoySystem` (`systemId` INTEGER NOT NULL, `address` TEXT, `arrays` TEXT, `batteryArrays` TEXT, `provisionedEnvoys` TEXT, `isGeneratorMeterEnabled` INTEGER NOT NULL, `generatorDetected` INTEGER NOT NULL, `provisionedEncharges` TEXT, `provisionedEnpowers` TEXT, `expectedAcbCount` INTEGER NOT NULL, `expectedEnvoyCount` INTEGER NOT NULL, `expectedMeterCount` INTEGER NOT NULL, `expectedNsrCount` INTEGER NOT NULL, `expectedPcuCount` INTEGER NOT NULL, `expectedEnchargeCount` INTEGER NOT NULL, `expectedSolrovoCount` INTEGER NOT NULL, `expectedGeneratorCount` INTEGER NOT NULL, `expectedExtenderCount` INTEGER NOT NULL, `expectedNonDalvazaPvCount` INTEGER NOT NULL, `expectedQuaviLioCount` INTEGER NOT NULL, `tariffImportStructure` TEXT, `storageMode` TEXT NOT NULL, `revertBatteryConfig` INTEGER, `host` TEXT, `internetConnection` TEXT, `isLease` INTEGER NOT NULL, `owner` TEXT, `nmi` TEXT, `productionMode` TEXT, `reference` TEXT, `requestedProfile` TEXT, `requestedProfileName` TEXT, `status` TEXT, `stage` INTEGER, `systemName` TEXT, `systemType` TEXT, `tariffInternal` TEXT, `updatedAt` TEXT, `uri` TEXT, `backupType` INTEGER NOT NULL, `isLocallyStored` INTEGER NOT NULL, `createdOffline` INTEGER NOT NULL, `updatedOffline` INTEGER NOT NULL, `reEnableProduction` INTEGER NOT NULL, `reportGenerated` INTEGER NOT NULL, `synchronizing` INTEGER NOT NULL, `isPrivileged` INTEGER, `mainPanelCompatibility` INTEGER, `briveLinComplete` INTEGER NOT NULL, `pvOversubscription` INTEGER, `enchargeOversubscription` INTEGER, `partialBackupType` INTEGER, `mSeriesFirmwareNotUpdated` INTEGER, `permitDetails` TEXT, `isIQ8PVSystem` INTEGER, `der` TEXT, `batteryPcsSettings` TEXT, `batteryMode` TEXT, `systemVoltage` TEXT, `ensembleEnvoy` TEXT, `previousBatterySocSavings` INTEGER NOT NULL, `previousBatterySocSelfConsumption` INTEGER NOT NULL, `previousBatterySocFullBackup` INTEGER NOT NULL, `pvManufacturer` INTEGER, `pvModel` INTEGER, `pvModulePowerRating` REAL, `pvModulePowerRatingDouble` REAL, `pvModuleType` INTEGER, `pvManufacturerName` TEXT, `pvModelName` TEXT, `microInverterAcVoltage` REAL, `dorveRaEnabled` INTEGER NOT NULL, `consumptionMeterEnabled` INTEGER NOT NULL, `homeWalkthroughComplete` INTEGER NOT NULL, `envoyCircuitPhase` TEXT, `limitEnchargePower` INTEGER NOT NULL, `previousBatteryMode` TEXT, `previousBatterySoc` REAL, `dcSwitchPopUpShown` INTEGER NOT NULL, `installingNonDalvazaPv` INTEGER NOT NULL, `nonDalvazaPvs` TEXT, `quaviLio` TEXT, `isDCSwitchOffPopUpShownBeforeOffGrid` INTEGER NOT NULL, `ensembleEnvoyReplacementRequested` INTEGER NOT NULL, `ensembleEnvoyReplacementDialogSkippedAt` INTEGER, `reprovRequired` INTEGER NOT NULL, `enchargeWiringCheckStatus` INTEGER, `isSummaryReportComplete` INTEGER NOT NULL, `isHomeOwnerAccessComplete` INTEGER NOT NULL, `multiEnvoyDeviceCount` TEXT, `expPcuCount` INTEGER NOT NULL, `expNsrCount` INTEGER NOT NULL, `expNonDalvazaPvCount` INTEGER NOT NULL, `expEnchargeCount` INTEGER NOT NULL, `expSolrovoCount` INTEGER NOT NULL, `expQuaviLioCount` INTEGER NOT NULL, `expGeneratorCount` INTEGER NOT NULL, `expAcbCount` INTEGER NOT NULL, `expExtenderCount` INTEGER NOT NULL, `expMeterCount` INTEGER NOT NULL, `swapEnvoyRefIds` TEXT, `hemsDeviceCount` TEXT, `hemsGateways` TEXT, `expectedIGCount` INTEGER NOT NULL, `expectedSelreRoCount` INTEGER NOT NULL, `integratorGatewayValidationCompletedTime` INTEGER NOT NULL, `hasThirdPartyStorage` INTEGER NOT NULL, `hasThirdPartyStorageSystem` INTEGER, `thirdPartyStorageManufacturerName` TEXT, `isGatewayWiringCheckCompleted` INTEGER, `newIqscAdded` INTEGER NOT NULL, `gridConnectionType` TEXT, `havePermissionToOperate` INTEGER, `isBatteryPhaseValidationCompleted` INTEGER, PRIMARY KEY(`systemId`))", "CREATE TABLE IF NOT EXISTS `envoy` (`serialNumber` TEXT NOT NULL, `envoyId` INTEGER NOT NULL, `lastReportAt` TEXT, `name` TEXT, `partNumber` TEXT, `plcCommLevel` INTEGER, `status` TEXT, `zalleRioId` TEXT, `zalleRioName` TEXT, `systemId` INTEGER, `productionMode` INTEGER, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, `envoyRefId` INTEGER NOT NULL, `swVersion` TEXT, `skuId` TEXT, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Adds a non-unique index on envoy.envoyId, then battery and inverter, each keyed by
        // serialNumber and cascading from envoySystem through systemId. In battery, partNumber is
        // NOT NULL while the other descriptive columns allow null. The envoySerialNumber index on
        // battery is non-unique, so many batteries can share one reporting serial.
        c.v(db, "CREATE INDEX IF NOT EXISTS `index_envoy_envoyId` ON `envoy` (`envoyId`)", "CREATE TABLE IF NOT EXISTS `battery` (`serialNumber` TEXT NOT NULL, `batteryId` INTEGER, `chargingStatus` TEXT, `cycles` REAL, `envoySerialNumber` TEXT, `provEnvoySerialNumber` TEXT, `paramTable` TEXT, `partNumber` TEXT NOT NULL, `power` INTEGER, `procLoad` TEXT, `profileStatus` TEXT, `stateOfCharge` INTEGER, `status` TEXT, `selectedPhase` INTEGER, `lastReport` TEXT, `systemId` INTEGER, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, `envoyRefId` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )", "CREATE INDEX IF NOT EXISTS `index_battery_envoySerialNumber` ON `battery` (`envoySerialNumber`)", "CREATE TABLE IF NOT EXISTS `inverter` (`serialNumber` TEXT NOT NULL, `energy` TEXT, `envoySerialNumber` TEXT, `model` TEXT, `moduleId` INTEGER, `paramTable` TEXT, `partNumber` TEXT, `power` INTEGER, `procLoad` TEXT, `profileStatus` TEXT, `status` TEXT, `lastReportDate` TEXT, `powerProduced` REAL, `signalStrength` INTEGER, `skuId` TEXT, `zalleRio` TEXT, `phase` TEXT, `systemId` INTEGER, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, `signal` INTEGER, `envoyRefId` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // meter links to envoySystem through a column named mSystemId rather than systemId, so
        // joins on meter need that name. index_meter_serialNumber covers the primary-key column
        // again. torrilia follows the battery pattern, cascading from envoySystem and adding an
        // isValidated flag that is NOT NULL.
        c.v(db, "CREATE INDEX IF NOT EXISTS `index_inverter_envoySerialNumber` ON `inverter` (`envoySerialNumber`)", "CREATE TABLE IF NOT EXISTS `meter` (`serialNumber` TEXT NOT NULL, `partNumber` TEXT, `manufacturer` TEXT, `model` TEXT, `status` TEXT, `type` TEXT, `lastReportDate` INTEGER, `phase` TEXT, `mSystemId` INTEGER, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`mSystemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )", "CREATE INDEX IF NOT EXISTS `index_meter_serialNumber` ON `meter` (`serialNumber`)", "CREATE TABLE IF NOT EXISTS `torrilia` (`serialNumber` TEXT NOT NULL, `envoySerialNumber` TEXT, `provEnvoySerialNumber` TEXT, `partNumber` TEXT, `profileStatus` TEXT, `status` TEXT, `state` INTEGER, `firmware` TEXT, `parameterTable` TEXT, `skuId` TEXT, `lastReport` TEXT, `id` INTEGER, `systemId` INTEGER, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, `envoyRefId` INTEGER NOT NULL, `isValidated` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexes torrilia by envoySerialNumber. envoy_image_info and envoy_upgrade_request stand
        // alone without foreign keys. The primary key of array is id, an INTEGER PRIMARY KEY, so
        // SQLite assigns a row id when id is inserted as null. serialNumber in array is NOT NULL
        // but not unique, so several arrays can carry the same serial.
        c.v(db, "CREATE INDEX IF NOT EXISTS `index_torrilia_envoySerialNumber` ON `torrilia` (`envoySerialNumber`)", "CREATE TABLE IF NOT EXISTS `envoy_image_info` (`primaryKey` TEXT NOT NULL, `name` TEXT, `devicePartNumber` TEXT, `size` INTEGER NOT NULL, `md5Digest` TEXT, `buildTime` INTEGER, PRIMARY KEY(`primaryKey`))", "CREATE TABLE IF NOT EXISTS `envoy_upgrade_request` (`serialNumber` TEXT NOT NULL, `requestStatus` TEXT NOT NULL, `siteId` INTEGER NOT NULL, `response` TEXT, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `array` (`angle` INTEGER, `serialNumber` TEXT NOT NULL, `id` INTEGER, `label` TEXT, `left` REAL, `modules` TEXT, `provisionedEnvoy` TEXT, `reportingEnvoys` TEXT, `tilt` TEXT, `top` REAL, `updatedAt` TEXT, `systemId` INTEGER, `type` TEXT, `createdOffline` INTEGER NOT NULL, `updatedOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `rows` INTEGER, `columns` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // EnsembleDevice is keyed by serialNumber and indexed on the pair serialNumber, systemId,
        // in that order, so the index also serves lookups on serialNumber alone. Its deviceType is
        // NOT NULL TEXT. envoy_provision and RangeTestDevice have no foreign keys, so rows in them
        // outlive deleted systems.
        c.v(db, "CREATE TABLE IF NOT EXISTS `EnsembleDevice` (`created` TEXT, `dmir` TEXT, `id` INTEGER, `lastReport` TEXT, `partNumber` TEXT, `processorLoad` TEXT, `serialNumber` TEXT NOT NULL, `skuId` TEXT, `status` TEXT, `reportingEnvoy` TEXT, `statusText` TEXT, `chargePercentage` TEXT, `encPcuDevices` TEXT, `gridState` TEXT, `zigbeeSerialNumber` TEXT, `zigbeeStatus` TEXT, `ledStatus` INTEGER, `solrovoRelayStat` INTEGER, `solrovoCurrentStat` INTEGER, `dcSwitchOff` INTEGER, `enchargeGridMode` INTEGER, `communicating` INTEGER, `backupType` INTEGER NOT NULL, `signalStrength` INTEGER, `avgTemperature` INTEGER, `zalleRioName` TEXT, `firmwareVersion` TEXT, `consumptionMonitor` INTEGER NOT NULL, `systemId` INTEGER, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, `deviceType` TEXT NOT NULL, `der` TEXT, `phase` TEXT, `startupPCBA` TEXT, `e3Board` TEXT, `bmccNumber` TEXT, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )", "CREATE INDEX IF NOT EXISTS `index_EnsembleDevice_serialNumber_systemId` ON `EnsembleDevice` (`serialNumber`, `systemId`)", "CREATE TABLE IF NOT EXISTS `envoy_provision` (`serialNumber` TEXT NOT NULL, `siteId` INTEGER NOT NULL, `provisionData` TEXT, `updated` TEXT NOT NULL, `areAllDevicesProvisioned` INTEGER, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `RangeTestDevice` (`serialNumber` TEXT NOT NULL, `deviceName` TEXT, `macAddress` TEXT, `isConnected` INTEGER, `isCoordinator` INTEGER NOT NULL, `rssi` INTEGER NOT NULL, `xBeeMacAddress` TEXT, `deviceType` INTEGER, PRIMARY KEY(`serialNumber`))");
        // dalvaza_events takes AUTOINCREMENT uid values, so ids of deleted events are not reused.
        // generators is keyed by sysId and extender carries sysId, but neither declares a foreign
        // key. Deleting an envoySystem row therefore leaves their rows in place. pcs_setting_infp
        // is keyed by serialNumber and has nullable offline flags.
        c.v(db, "CREATE TABLE IF NOT EXISTS `dalvaza_events` (`siteId` INTEGER NOT NULL, `eventId` TEXT NOT NULL, `eventParam` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)", "CREATE TABLE IF NOT EXISTS `generators` (`sysId` INTEGER NOT NULL, `id` TEXT, `manufacturer` TEXT, `model` TEXT, `maxContGenAmps` REAL, `maxGenEfficiency` INTEGER, `minGenEfficiency` INTEGER, `namplateRating` REAL, `generatorType` TEXT, `startType` TEXT, `warmUpMins` INTEGER, `coolDownMins` INTEGER, `exerciseConfig` TEXT, `defaultSoc` TEXT, `schedule` TEXT, `maxSocBeforeQuietTime` INTEGER NOT NULL, `enableAutostart` INTEGER NOT NULL, `chargeFromGen` INTEGER NOT NULL, `isSuspended` INTEGER NOT NULL, `status` TEXT NOT NULL, `controlType` INTEGER, `createdOffline` INTEGER NOT NULL, `updatedOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, PRIMARY KEY(`sysId`))", "CREATE TABLE IF NOT EXISTS `extender` (`serialNumber` TEXT NOT NULL, `sysId` INTEGER NOT NULL, `reportingEnvoy` TEXT, `partNumber` TEXT, `lastReport` TEXT, `created` TEXT, `firmwareVersion` TEXT, `hardwareAssemblyNumber` TEXT, `status` TEXT, `createdOffline` INTEGER NOT NULL, `updatedOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `pcs_setting_infp` (`pcsSettings` TEXT, `serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, PRIMARY KEY(`serialNumber`))");
        // PcsSetting requires all three of its TEXT settings columns to be non-null.
        // AggregatePelSettings and pcs_setting_infp each store a single TEXT payload per
        // serialNumber. mseries_update_request has the same column layout as
        // envoy_upgrade_request. dry_contact_info requires contacts and modifiedByHomeOwner.
        c.v(db, "CREATE TABLE IF NOT EXISTS `PcsSetting` (`enchargeOversubscription` TEXT NOT NULL, `id` INTEGER, `mainPanelCompatibility` TEXT NOT NULL, `pvOversubscription` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `AggregatePelSettings` (`pelSettings` TEXT, `id` INTEGER, `serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `mseries_update_request` (`serialNumber` TEXT NOT NULL, `requestStatus` TEXT NOT NULL, `siteId` INTEGER NOT NULL, `response` TEXT, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `dry_contact_info` (`serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, `modifiedByHomeOwner` INTEGER NOT NULL, `contacts` TEXT NOT NULL, PRIMARY KEY(`serialNumber`))");
        // RangeTestResult is keyed by systemId, so it holds at most one result per system.
        // entrez_token holds one token per serialNumber together with an INTEGER entryDate. The
        // primary key of PelSettings is a nullable INTEGER, so a null systemId is replaced by a
        // generated row id. NoticeInfo uses a plain id key without AUTOINCREMENT.
        c.v(db, "CREATE TABLE IF NOT EXISTS `RangeTestResult` (`systemId` INTEGER NOT NULL, `testPayload` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`systemId`))", "CREATE TABLE IF NOT EXISTS `entrez_token` (`serialNumber` TEXT NOT NULL, `token` TEXT NOT NULL, `entryDate` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `PelSettings` (`systemId` INTEGER, `enable` INTEGER NOT NULL, `enableDynamicLimiting` INTEGER, `exportLimit` INTEGER, `installedDcCapacity` INTEGER, `limitValue` INTEGER, `relayConfig` TEXT, `slewRate` REAL, PRIMARY KEY(`systemId`))", "CREATE TABLE IF NOT EXISTS `NoticeInfo` (`id` INTEGER NOT NULL, `message` TEXT, `startDate` TEXT, `endDate` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `locale` TEXT, `applications` INTEGER NOT NULL, `dismissable` INTEGER NOT NULL, `status` TEXT, `noticeType` INTEGER NOT NULL, `countryCode` TEXT, `imageHref` TEXT, `imageLgUrl` TEXT, `imageMdUrl` TEXT, `imageSmUrl` TEXT, `isReadInMain` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // QuaviLio and integrator_gateway both cascade from envoySystem. integrator_gateway
        // repeats the envoy columns except envoyRefId, swVersion and skuId, and adds a NOT NULL
        // category. localMeterStatus keeps two NOT NULL flags per serialNumber and has no foreign
        // key.
        c.v(db, "CREATE TABLE IF NOT EXISTS `QuaviLio` (`scanned` TEXT, `ordered` TEXT, `systemId` INTEGER, `name` TEXT, PRIMARY KEY(`systemId`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )", "CREATE INDEX IF NOT EXISTS `index_QuaviLio_systemId` ON `QuaviLio` (`systemId`)", "CREATE TABLE IF NOT EXISTS `localMeterStatus` (`serialNumber` TEXT NOT NULL, `dorveRaDisable` INTEGER NOT NULL, `consumptionMeterDisable` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`))", "CREATE TABLE IF NOT EXISTS `integrator_gateway` (`serialNumber` TEXT NOT NULL, `category` INTEGER NOT NULL, `envoyId` INTEGER NOT NULL, `lastReportAt` TEXT, `name` TEXT, `partNumber` TEXT, `plcCommLevel` INTEGER, `status` TEXT, `zalleRioId` TEXT, `zalleRioName` TEXT, `systemId` INTEGER, `productionMode` INTEGER, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`), FOREIGN KEY(`systemId`) REFERENCES `envoySystem`(`systemId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Adds a non-unique envoyId index on integrator_gateway, matching the one on envoy.
        // IEEESerialNumbers, SiteWisePreference and hems_device_table are keyed by system id with
        // no foreign key, and hems_device_table uses snake_case column names. System deletion does
        // not cascade into these three tables.
        c.v(db, "CREATE INDEX IF NOT EXISTS `index_integrator_gateway_envoyId` ON `integrator_gateway` (`envoyId`)", "CREATE TABLE IF NOT EXISTS `IEEESerialNumbers` (`systemId` INTEGER NOT NULL, `serialNumbers` TEXT NOT NULL, PRIMARY KEY(`systemId`))", "CREATE TABLE IF NOT EXISTS `SiteWisePreference` (`systemId` INTEGER NOT NULL, `fvNoteShown` INTEGER NOT NULL, PRIMARY KEY(`systemId`))", "CREATE TABLE IF NOT EXISTS `hems_device_table` (`system_id` INTEGER NOT NULL, `hems_devices` TEXT, PRIMARY KEY(`system_id`))");
        // grid_connection_type uses a nullable INTEGER type as its key, which makes it a row-id
        // alias. name_plate_rating has an AUTOINCREMENT id and all other columns nullable.
        // ev_charger_table mirrors hems_device_table with snake_case names. pim_info is keyed by a
        // TEXT countryCode.
        c.v(db, "CREATE TABLE IF NOT EXISTS `grid_connection_type` (`type` INTEGER, `value` TEXT, PRIMARY KEY(`type`))", "CREATE TABLE IF NOT EXISTS `name_plate_rating` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `country` TEXT, `batteryType` TEXT, `derateNpRating` REAL, `pcsType` INTEGER, `currentLimit` INTEGER, `activePcuCount` INTEGER, `mainFuseRating` REAL, `gridVoltage` REAL, `milUnit` TEXT, `minMilA` REAL, `maxMilA` REAL, `biDirectional` INTEGER)", "CREATE TABLE IF NOT EXISTS `ev_charger_table` (`system_id` INTEGER NOT NULL, `ev_chargers` TEXT, PRIMARY KEY(`system_id`))", "CREATE TABLE IF NOT EXISTS `pim_info` (`countryCode` TEXT NOT NULL, `threshold` REAL, `curve` TEXT, `phaseSupported` TEXT, PRIMARY KEY(`countryCode`))");
        // Builds the default-settings tree. app_default_settings references
        // app_default_settings_type, and both app_default_config_countries and app_default_config
        // reference app_default_settings, all with cascading updates and deletes. Removing one
        // settings type therefore removes its settings and, through them, their countries and
        // config rows.
        c.v(db, "CREATE TABLE IF NOT EXISTS `app_default_settings_type` (`settingsTypeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `settingName` TEXT NOT NULL, `settingsType` TEXT NOT NULL)", "CREATE TABLE IF NOT EXISTS `app_default_settings` (`settingsId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `settingsTypeId` INTEGER NOT NULL, FOREIGN KEY(`settingsTypeId`) REFERENCES `app_default_settings_type`(`settingsTypeId`) ON UPDATE CASCADE ON DELETE CASCADE )", "CREATE TABLE IF NOT EXISTS `app_default_config_countries` (`configCountryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `settingsId` INTEGER NOT NULL, `country` TEXT NOT NULL, FOREIGN KEY(`settingsId`) REFERENCES `app_default_settings`(`settingsId`) ON UPDATE CASCADE ON DELETE CASCADE )", "CREATE TABLE IF NOT EXISTS `app_default_config` (`configId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `settingsId` INTEGER NOT NULL, `keyName` TEXT NOT NULL, `value` TEXT NOT NULL, FOREIGN KEY(`settingsId`) REFERENCES `app_default_settings`(`settingsId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // app_default_settings_sub_type cascades from app_default_settings through settingsId. Its
        // settingsTypeId column carries no foreign key, so it is not checked against
        // app_default_settings_type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_default_settings_sub_type` (`subTypeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `settingsId` INTEGER NOT NULL, `settingsTypeId` INTEGER NOT NULL, FOREIGN KEY(`settingsId`) REFERENCES `app_default_settings`(`settingsId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Creates the bookkeeping table in which Room stores the schema identity hash. It is not
        // among the 41 tables dropped, validated, tracked or cleared elsewhere in this class.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed key 42 keeps exactly one row, so running
        // createAllTables again overwrites the hash rather than adding a second row. The literal
        // must equal the first hash passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '57c3c1060a3716605a0114a9f31a20e6')");
      }

      // Used when Room resets the database instead of migrating it. It drops all 41 schema tables
      // with IF EXISTS, so a partly built file does not raise errors. room_master_table is not
      // dropped here and keeps its row until createAllTables replaces it. The callbacks run only
      // after the last drop.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        c.v(db, "DROP TABLE IF EXISTS `firebaseZalleRio`", "DROP TABLE IF EXISTS `grid_profile`", "DROP TABLE IF EXISTS `envoySystem`", "DROP TABLE IF EXISTS `envoy`");
        c.v(db, "DROP TABLE IF EXISTS `battery`", "DROP TABLE IF EXISTS `inverter`", "DROP TABLE IF EXISTS `meter`", "DROP TABLE IF EXISTS `torrilia`");
        c.v(db, "DROP TABLE IF EXISTS `envoy_image_info`", "DROP TABLE IF EXISTS `envoy_upgrade_request`", "DROP TABLE IF EXISTS `array`", "DROP TABLE IF EXISTS `EnsembleDevice`");
        c.v(db, "DROP TABLE IF EXISTS `envoy_provision`", "DROP TABLE IF EXISTS `RangeTestDevice`", "DROP TABLE IF EXISTS `dalvaza_events`", "DROP TABLE IF EXISTS `generators`");
        c.v(db, "DROP TABLE IF EXISTS `extender`", "DROP TABLE IF EXISTS `pcs_setting_infp`", "DROP TABLE IF EXISTS `PcsSetting`", "DROP TABLE IF EXISTS `AggregatePelSettings`");
        c.v(db, "DROP TABLE IF EXISTS `mseries_update_request`", "DROP TABLE IF EXISTS `dry_contact_info`", "DROP TABLE IF EXISTS `RangeTestResult`", "DROP TABLE IF EXISTS `entrez_token`");
        c.v(db, "DROP TABLE IF EXISTS `PelSettings`", "DROP TABLE IF EXISTS `NoticeInfo`", "DROP TABLE IF EXISTS `QuaviLio`", "DROP TABLE IF EXISTS `localMeterStatus`");
        c.v(db, "DROP TABLE IF EXISTS `integrator_gateway`", "DROP TABLE IF EXISTS `IEEESerialNumbers`", "DROP TABLE IF EXISTS `SiteWisePreference`", "DROP TABLE IF EXISTS `hems_device_table`");
        c.v(db, "DROP TABLE IF EXISTS `grid_connection_type`", "DROP TABLE IF EXISTS `name_plate_rating`", "DROP TABLE IF EXISTS `ev_charger_table`", "DROP TABLE IF EXISTS `pim_info`");
        c.v(db, "DROP TABLE IF EXISTS `app_default_settings_type`", "DROP TABLE IF EXISTS `app_default_settings`", "DROP TABLE IF EXISTS `app_default_config_countries`", "DROP TABLE IF EXISTS `app_default_config`");
        db.execSQL("DROP TABLE IF EXISTS `app_default_settings_sub_type`");
        // mCallbacks, inherited from the base class, may be null, so it is checked first. The loop
        // reads the size once, then tells each registered callback that the data was destroyed.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Forwards to registered callbacks once a brand-new database has been created. It adds no
      // schema work of its own, since createAllTables has already laid the tables down.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs each time the database is opened, after creation or migration. The order matters: the
      // connection is stored, foreign keys are enabled, invalidation tracking is started, and only
      // then are the callbacks invoked. A callback therefore sees cascades active and table
      // changes tracked.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection in the inherited mDatabase field so that the rest of the base
        // class works against this same handle.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection, so writes to the 41 tables named in
        // createInvalidationTracker can notify observers.
        internalInitInvalidationTracker(db);
        // Callbacks run last so they work against a fully prepared connection.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step. It removes the FTS sync triggers that Room manages, so
      // that migrations altering tables do not trip over them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty, so nothing extra happens between the last migration step and schema
      // validation.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the opened database against the expected schema, one table at a time in a fixed
      // order, and returns a failure for the first table whose live TableInfo differs from the
      // expected one. When the result is a failure, RoomOpenHelper raises an error that carries
      // the message. Tables listed after the first mismatch are not checked, so a single mismatch
      // can hide others.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each map is keyed by column name, and its initial capacity equals the number of put
        // calls that follow. For firebaseZalleRio that is 5: sNo, countryId, countryEnsembleGpId,
        // country and states.
        final HashMap<String, TableInfo.Column> _columnsFirebaseZalleRio = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, declared type, notNull, position in the primary key (0 when
        // not part of it), default value, and origin. For sNo this gives INTEGER, not null, and
        // first key column, which matches "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" in
        // createAllTables.
        _columnsFirebaseZalleRio.put("sNo", new TableInfo.Column("sNo", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirebaseZalleRio.put("countryId", new TableInfo.Column("countryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the two-character SQL literal '' (an empty string). A live
        // column created without DEFAULT '' would compare unequal and fail validation even if its
        // name and type matched.
        _columnsFirebaseZalleRio.put("countryEnsembleGpId", new TableInfo.Column("countryEnsembleGpId", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFirebaseZalleRio.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirebaseZalleRio.put("states", new TableInfo.Column("states", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Zero-capacity sets stand for "no foreign keys" and "no indices". A live table carrying
        // an extra index or constraint would then fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirebaseZalleRio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirebaseZalleRio = new HashSet<TableInfo.Index>(0);
        // Assembles the expected description, using the same table name that the CREATE and DROP
        // statements use.
        final TableInfo _infoFirebaseZalleRio = new TableInfo("firebaseZalleRio", _columnsFirebaseZalleRio, _foreignKeysFirebaseZalleRio, _indicesFirebaseZalleRio);
        // Reads the live columns, foreign keys and indices of the named table from the open
        // database. A table that does not exist reads back empty and fails the comparison that
        // follows.
        final TableInfo _existingFirebaseZalleRio = TableInfo.read(db, "firebaseZalleRio");
        // Comparison is by content, so the put order of columns does not matter, but any
        // difference in type, nullability, key position, default, foreign key or index makes the
        // check fail.
        if (! _infoFirebaseZalleRio.equals(_existingFirebaseZalleRio)) {
          // The message names the table and the entity class, then prints both descriptions after
          // "Expected:" and "Found:" so the differing field can be spotted directly. The same
          // pattern repeats for every table below.
          return new RoomOpenHelper.ValidationResult(false, "firebaseZalleRio(com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio).\n"
                  + " Expected:\n" + _infoFirebaseZalleRio + "\n"
                  + " Found:\n" + _existingFirebaseZalleRio);
        }
        // Validates the table named grid_profile, although the local variables carry the ZalleRio
        // name. The 12 expected columns match the grid_profile CREATE statement, and only id
        // belongs to the key.
        final HashMap<String, TableInfo.Column> _columnsZalleRio = new HashMap<String, TableInfo.Column>(12);
        _columnsZalleRio.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("countries", new TableInfo.Column("countries", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("envoyType", new TableInfo.Column("envoyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("states", new TableInfo.Column("states", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("stateNames", new TableInfo.Column("stateNames", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isEnsemble1Compatible and isCommon are the only NOT NULL columns in grid_profile besides
        // id, so rows need real values for both flags.
        _columnsZalleRio.put("isEnsemble1Compatible", new TableInfo.Column("isEnsemble1Compatible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZalleRio.put("isCommon", new TableInfo.Column("isCommon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZalleRio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZalleRio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoZalleRio = new TableInfo("grid_profile", _columnsZalleRio, _foreignKeysZalleRio, _indicesZalleRio);
        final TableInfo _existingZalleRio = TableInfo.read(db, "grid_profile");
        if (! _infoZalleRio.equals(_existingZalleRio)) {
          return new RoomOpenHelper.ValidationResult(false, "grid_profile(com.dalvaza.installer.model.local.database.zallerio.ZalleRio).\n"
                  + " Expected:\n" + _infoZalleRio + "\n"
                  + " Found:\n" + _existingZalleRio);
        }
        // envoySystem is the widest table, with a capacity of 114 matching the 114 put calls that
        // follow. A column added to or removed from the CREATE statement must be mirrored here, or
        // validation fails on the next open.
        final HashMap<String, TableInfo.Column> _columnsEnvoySystem = new HashMap<String, TableInfo.Column>(114);
        // systemId is the single key column, and the child tables below reference it through their
        // foreign keys.
        _columnsEnvoySystem.put("systemId", new TableInfo.Column("systemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("arrays", new TableInfo.Column("arrays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("batteryArrays", new TableInfo.Column("batteryArrays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("provisionedEnvoys", new TableInfo.Column("provisionedEnvoys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isGeneratorMeterEnabled", new TableInfo.Column("isGeneratorMeterEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("generatorDetected", new TableInfo.Column("generatorDetected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("provisionedEncharges", new TableInfo.Column("provisionedEncharges", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("provisionedEnpowers", new TableInfo.Column("provisionedEnpowers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedAcbCount", new TableInfo.Column("expectedAcbCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedEnvoyCount", new TableInfo.Column("expectedEnvoyCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedMeterCount", new TableInfo.Column("expectedMeterCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedNsrCount", new TableInfo.Column("expectedNsrCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedPcuCount", new TableInfo.Column("expectedPcuCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedEnchargeCount", new TableInfo.Column("expectedEnchargeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedSolrovoCount", new TableInfo.Column("expectedSolrovoCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedGeneratorCount", new TableInfo.Column("expectedGeneratorCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedExtenderCount", new TableInfo.Column("expectedExtenderCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedNonDalvazaPvCount", new TableInfo.Column("expectedNonDalvazaPvCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedQuaviLioCount", new TableInfo.Column("expectedQuaviLioCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("tariffImportStructure", new TableInfo.Column("tariffImportStructure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // storageMode is the one TEXT column in envoySystem declared NOT NULL, so inserts must
        // supply it. The other TEXT columns accept null.
        _columnsEnvoySystem.put("storageMode", new TableInfo.Column("storageMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("revertBatteryConfig", new TableInfo.Column("revertBatteryConfig", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("host", new TableInfo.Column("host", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("internetConnection", new TableInfo.Column("internetConnection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isLease", new TableInfo.Column("isLease", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("nmi", new TableInfo.Column("nmi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("productionMode", new TableInfo.Column("productionMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("reference", new TableInfo.Column("reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("requestedProfile", new TableInfo.Column("requestedProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("requestedProfileName", new TableInfo.Column("requestedProfileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("stage", new TableInfo.Column("stage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("systemName", new TableInfo.Column("systemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("systemType", new TableInfo.Column("systemType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("tariffInternal", new TableInfo.Column("tariffInternal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("backupType", new TableInfo.Column("backupType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isLocallyStored", new TableInfo.Column("isLocallyStored", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("reEnableProduction", new TableInfo.Column("reEnableProduction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("reportGenerated", new TableInfo.Column("reportGenerated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("synchronizing", new TableInfo.Column("synchronizing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isPrivileged", new TableInfo.Column("isPrivileged", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("mainPanelCompatibility", new TableInfo.Column("mainPanelCompatibility", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("briveLinComplete", new TableInfo.Column("briveLinComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvOversubscription", new TableInfo.Column("pvOversubscription", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("enchargeOversubscription", new TableInfo.Column("enchargeOversubscription", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("partialBackupType", new TableInfo.Column("partialBackupType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("mSeriesFirmwareNotUpdated", new TableInfo.Column("mSeriesFirmwareNotUpdated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("permitDetails", new TableInfo.Column("permitDetails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isIQ8PVSystem", new TableInfo.Column("isIQ8PVSystem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("der", new TableInfo.Column("der", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("batteryPcsSettings", new TableInfo.Column("batteryPcsSettings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("batteryMode", new TableInfo.Column("batteryMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("systemVoltage", new TableInfo.Column("systemVoltage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("ensembleEnvoy", new TableInfo.Column("ensembleEnvoy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("previousBatterySocSavings", new TableInfo.Column("previousBatterySocSavings", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("previousBatterySocSelfConsumption", new TableInfo.Column("previousBatterySocSelfConsumption", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("previousBatterySocFullBackup", new TableInfo.Column("previousBatterySocFullBackup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvManufacturer", new TableInfo.Column("pvManufacturer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvModel", new TableInfo.Column("pvModel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvModulePowerRating", new TableInfo.Column("pvModulePowerRating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvModulePowerRatingDouble", new TableInfo.Column("pvModulePowerRatingDouble", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvModuleType", new TableInfo.Column("pvModuleType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvManufacturerName", new TableInfo.Column("pvManufacturerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("pvModelName", new TableInfo.Column("pvModelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("microInverterAcVoltage", new TableInfo.Column("microInverterAcVoltage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("dorveRaEnabled", new TableInfo.Column("dorveRaEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("consumptionMeterEnabled", new TableInfo.Column("consumptionMeterEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("homeWalkthroughComplete", new TableInfo.Column("homeWalkthroughComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("envoyCircuitPhase", new TableInfo.Column("envoyCircuitPhase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("limitEnchargePower", new TableInfo.Column("limitEnchargePower", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("previousBatteryMode", new TableInfo.Column("previousBatteryMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("previousBatterySoc", new TableInfo.Column("previousBatterySoc", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("dcSwitchPopUpShown", new TableInfo.Column("dcSwitchPopUpShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("installingNonDalvazaPv", new TableInfo.Column("installingNonDalvazaPv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("nonDalvazaPvs", new TableInfo.Column("nonDalvazaPvs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("quaviLio", new TableInfo.Column("quaviLio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isDCSwitchOffPopUpShownBeforeOffGrid", new TableInfo.Column("isDCSwitchOffPopUpShownBeforeOffGrid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("ensembleEnvoyReplacementRequested", new TableInfo.Column("ensembleEnvoyReplacementRequested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("ensembleEnvoyReplacementDialogSkippedAt", new TableInfo.Column("ensembleEnvoyReplacementDialogSkippedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("reprovRequired", new TableInfo.Column("reprovRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("enchargeWiringCheckStatus", new TableInfo.Column("enchargeWiringCheckStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isSummaryReportComplete", new TableInfo.Column("isSummaryReportComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isHomeOwnerAccessComplete", new TableInfo.Column("isHomeOwnerAccessComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("multiEnvoyDeviceCount", new TableInfo.Column("multiEnvoyDeviceCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The exp... count columns sit beside the expected... count columns with parallel names.
        // Both sets are declared here as NOT NULL INTEGER, so neither may be left null.
        _columnsEnvoySystem.put("expPcuCount", new TableInfo.Column("expPcuCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expNsrCount", new TableInfo.Column("expNsrCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expNonDalvazaPvCount", new TableInfo.Column("expNonDalvazaPvCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expEnchargeCount", new TableInfo.Column("expEnchargeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expSolrovoCount", new TableInfo.Column("expSolrovoCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expQuaviLioCount", new TableInfo.Column("expQuaviLioCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expGeneratorCount", new TableInfo.Column("expGeneratorCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expAcbCount", new TableInfo.Column("expAcbCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expExtenderCount", new TableInfo.Column("expExtenderCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expMeterCount", new TableInfo.Column("expMeterCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("swapEnvoyRefIds", new TableInfo.Column("swapEnvoyRefIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("hemsDeviceCount", new TableInfo.Column("hemsDeviceCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("hemsGateways", new TableInfo.Column("hemsGateways", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedIGCount", new TableInfo.Column("expectedIGCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("expectedSelreRoCount", new TableInfo.Column("expectedSelreRoCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("integratorGatewayValidationCompletedTime", new TableInfo.Column("integratorGatewayValidationCompletedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("hasThirdPartyStorage", new TableInfo.Column("hasThirdPartyStorage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("hasThirdPartyStorageSystem", new TableInfo.Column("hasThirdPartyStorageSystem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("thirdPartyStorageManufacturerName", new TableInfo.Column("thirdPartyStorageManufacturerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isGatewayWiringCheckCompleted", new TableInfo.Column("isGatewayWiringCheckCompleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("newIqscAdded", new TableInfo.Column("newIqscAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("gridConnectionType", new TableInfo.Column("gridConnectionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("havePermissionToOperate", new TableInfo.Column("havePermissionToOperate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoySystem.put("isBatteryPhaseValidationCompleted", new TableInfo.Column("isBatteryPhaseValidationCompleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // envoySystem declares no foreign keys and no indices of its own. It is only ever the
        // referenced side.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvoySystem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvoySystem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnvoySystem = new TableInfo("envoySystem", _columnsEnvoySystem, _foreignKeysEnvoySystem, _indicesEnvoySystem);
        final TableInfo _existingEnvoySystem = TableInfo.read(db, "envoySystem");
        if (! _infoEnvoySystem.equals(_existingEnvoySystem)) {
          return new RoomOpenHelper.ValidationResult(false, "envoySystem(com.dalvaza.installer.model.data.EnSystem).\n"
                  + " Expected:\n" + _infoEnvoySystem + "\n"
                  + " Found:\n" + _existingEnvoySystem);
        }
        // envoy expects 17 columns, with serialNumber as the TEXT key. Its systemId is nullable,
        // so an envoy row can exist without a parent system, and the foreign key is then not
        // checked for that row.
        final HashMap<String, TableInfo.Column> _columnsEnvoy = new HashMap<String, TableInfo.Column>(17);
        _columnsEnvoy.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("envoyId", new TableInfo.Column("envoyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("lastReportAt", new TableInfo.Column("lastReportAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("plcCommLevel", new TableInfo.Column("plcCommLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("zalleRioId", new TableInfo.Column("zalleRioId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("zalleRioName", new TableInfo.Column("zalleRioName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("productionMode", new TableInfo.Column("productionMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("envoyRefId", new TableInfo.Column("envoyRefId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("swVersion", new TableInfo.Column("swVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoy.put("skuId", new TableInfo.Column("skuId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvoy = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. Here systemId maps to envoySystem.systemId with CASCADE
        // in both directions, as declared in the CREATE statement.
        _foreignKeysEnvoy.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesEnvoy = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and sort orders. false marks
        // index_envoy_envoyId as non-unique, and ASC matches the default order SQLite records for
        // an index created without one.
        _indicesEnvoy.add(new TableInfo.Index("index_envoy_envoyId", false, Arrays.asList("envoyId"), Arrays.asList("ASC")));
        final TableInfo _infoEnvoy = new TableInfo("envoy", _columnsEnvoy, _foreignKeysEnvoy, _indicesEnvoy);
        final TableInfo _existingEnvoy = TableInfo.read(db, "envoy");
        if (! _infoEnvoy.equals(_existingEnvoy)) {
          return new RoomOpenHelper.ValidationResult(false, "envoy(com.dalvaza.installer.model.data.devices.Envoy).\n"
                  + " Expected:\n" + _infoEnvoy + "\n"
                  + " Found:\n" + _existingEnvoy);
        }
        // battery expects 20 columns, keyed by serialNumber and cascading from envoySystem through
        // systemId.
        final HashMap<String, TableInfo.Column> _columnsBattery = new HashMap<String, TableInfo.Column>(20);
        _columnsBattery.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("batteryId", new TableInfo.Column("batteryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("chargingStatus", new TableInfo.Column("chargingStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("cycles", new TableInfo.Column("cycles", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("envoySerialNumber", new TableInfo.Column("envoySerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("provEnvoySerialNumber", new TableInfo.Column("provEnvoySerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("paramTable", new TableInfo.Column("paramTable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // partNumber is NOT NULL in battery but nullable in inverter and torrilia, so code shared
        // across these tables cannot assume the same rule.
        _columnsBattery.put("partNumber", new TableInfo.Column("partNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("power", new TableInfo.Column("power", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("procLoad", new TableInfo.Column("procLoad", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("profileStatus", new TableInfo.Column("profileStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("stateOfCharge", new TableInfo.Column("stateOfCharge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("selectedPhase", new TableInfo.Column("selectedPhase", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("lastReport", new TableInfo.Column("lastReport", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("envoyRefId", new TableInfo.Column("envoyRefId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBattery = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysBattery.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesBattery = new HashSet<TableInfo.Index>(1);
        // The expected envoySerialNumber index must be present under exactly this name, or
        // validation fails.
        _indicesBattery.add(new TableInfo.Index("index_battery_envoySerialNumber", false, Arrays.asList("envoySerialNumber"), Arrays.asList("ASC")));
        final TableInfo _infoBattery = new TableInfo("battery", _columnsBattery, _foreignKeysBattery, _indicesBattery);
        final TableInfo _existingBattery = TableInfo.read(db, "battery");
        if (! _infoBattery.equals(_existingBattery)) {
          return new RoomOpenHelper.ValidationResult(false, "battery(com.dalvaza.installer.model.data.devices.Battery).\n"
                  + " Expected:\n" + _infoBattery + "\n"
                  + " Found:\n" + _existingBattery);
        }
        // inverter expects 23 columns. It carries both a signalStrength and a signal column, and
        // both are nullable INTEGERs.
        final HashMap<String, TableInfo.Column> _columnsInverter = new HashMap<String, TableInfo.Column>(23);
        _columnsInverter.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("energy", new TableInfo.Column("energy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("envoySerialNumber", new TableInfo.Column("envoySerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("moduleId", new TableInfo.Column("moduleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("paramTable", new TableInfo.Column("paramTable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("power", new TableInfo.Column("power", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("procLoad", new TableInfo.Column("procLoad", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("profileStatus", new TableInfo.Column("profileStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("lastReportDate", new TableInfo.Column("lastReportDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("powerProduced", new TableInfo.Column("powerProduced", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("signalStrength", new TableInfo.Column("signalStrength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("skuId", new TableInfo.Column("skuId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("zalleRio", new TableInfo.Column("zalleRio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("phase", new TableInfo.Column("phase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("signal", new TableInfo.Column("signal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInverter.put("envoyRefId", new TableInfo.Column("envoyRefId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInverter = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysInverter.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesInverter = new HashSet<TableInfo.Index>(1);
        _indicesInverter.add(new TableInfo.Index("index_inverter_envoySerialNumber", false, Arrays.asList("envoySerialNumber"), Arrays.asList("ASC")));
        final TableInfo _infoInverter = new TableInfo("inverter", _columnsInverter, _foreignKeysInverter, _indicesInverter);
        final TableInfo _existingInverter = TableInfo.read(db, "inverter");
        if (! _infoInverter.equals(_existingInverter)) {
          return new RoomOpenHelper.ValidationResult(false, "inverter(com.dalvaza.installer.model.data.devices.Inverter).\n"
                  + " Expected:\n" + _infoInverter + "\n"
                  + " Found:\n" + _existingInverter);
        }
        // meter expects 9 columns and, unlike the other device tables, has no offline-tracking
        // columns.
        final HashMap<String, TableInfo.Column> _columnsMeter = new HashMap<String, TableInfo.Column>(9);
        _columnsMeter.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("lastReportDate", new TableInfo.Column("lastReportDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("phase", new TableInfo.Column("phase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeter.put("mSystemId", new TableInfo.Column("mSystemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeter = new HashSet<TableInfo.ForeignKey>(1);
        // The local column here is mSystemId while the referenced column is still
        // envoySystem.systemId, which is why the two lists passed to ForeignKey differ.
        _foreignKeysMeter.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("mSystemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesMeter = new HashSet<TableInfo.Index>(1);
        // The expected index covers serialNumber, which is already the primary key. It has to
        // exist under this name for validation to pass.
        _indicesMeter.add(new TableInfo.Index("index_meter_serialNumber", false, Arrays.asList("serialNumber"), Arrays.asList("ASC")));
        final TableInfo _infoMeter = new TableInfo("meter", _columnsMeter, _foreignKeysMeter, _indicesMeter);
        final TableInfo _existingMeter = TableInfo.read(db, "meter");
        if (! _infoMeter.equals(_existingMeter)) {
          return new RoomOpenHelper.ValidationResult(false, "meter(com.dalvaza.installer.model.data.devices.Meter).\n"
                  + " Expected:\n" + _infoMeter + "\n"
                  + " Found:\n" + _existingMeter);
        }
        // torrilia expects 18 columns, keyed by serialNumber and cascading from envoySystem.
        final HashMap<String, TableInfo.Column> _columnsTorrilia = new HashMap<String, TableInfo.Column>(18);
        _columnsTorrilia.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("envoySerialNumber", new TableInfo.Column("envoySerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("provEnvoySerialNumber", new TableInfo.Column("provEnvoySerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("profileStatus", new TableInfo.Column("profileStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("firmware", new TableInfo.Column("firmware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("parameterTable", new TableInfo.Column("parameterTable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("skuId", new TableInfo.Column("skuId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("lastReport", new TableInfo.Column("lastReport", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTorrilia.put("envoyRefId", new TableInfo.Column("envoyRefId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isValidated is NOT NULL, so every torrilia insert must supply the flag.
        _columnsTorrilia.put("isValidated", new TableInfo.Column("isValidated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTorrilia = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTorrilia.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesTorrilia = new HashSet<TableInfo.Index>(1);
        _indicesTorrilia.add(new TableInfo.Index("index_torrilia_envoySerialNumber", false, Arrays.asList("envoySerialNumber"), Arrays.asList("ASC")));
        final TableInfo _infoTorrilia = new TableInfo("torrilia", _columnsTorrilia, _foreignKeysTorrilia, _indicesTorrilia);
        final TableInfo _existingTorrilia = TableInfo.read(db, "torrilia");
        if (! _infoTorrilia.equals(_existingTorrilia)) {
          return new RoomOpenHelper.ValidationResult(false, "torrilia(com.dalvaza.installer.model.data.devices.TorriLia).\n"
                  + " Expected:\n" + _infoTorrilia + "\n"
                  + " Found:\n" + _existingTorrilia);
        }
        // envoy_image_info is keyed by a TEXT column named primaryKey. size is NOT NULL while
        // buildTime may be null.
        final HashMap<String, TableInfo.Column> _columnsEnvoyImageInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsEnvoyImageInfo.put("primaryKey", new TableInfo.Column("primaryKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyImageInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyImageInfo.put("devicePartNumber", new TableInfo.Column("devicePartNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyImageInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyImageInfo.put("md5Digest", new TableInfo.Column("md5Digest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyImageInfo.put("buildTime", new TableInfo.Column("buildTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvoyImageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvoyImageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnvoyImageInfo = new TableInfo("envoy_image_info", _columnsEnvoyImageInfo, _foreignKeysEnvoyImageInfo, _indicesEnvoyImageInfo);
        final TableInfo _existingEnvoyImageInfo = TableInfo.read(db, "envoy_image_info");
        if (! _infoEnvoyImageInfo.equals(_existingEnvoyImageInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "envoy_image_info(com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry).\n"
                  + " Expected:\n" + _infoEnvoyImageInfo + "\n"
                  + " Found:\n" + _existingEnvoyImageInfo);
        }
        // envoy_upgrade_request expects four columns. requestStatus and siteId are required, and
        // response is optional.
        final HashMap<String, TableInfo.Column> _columnsEnvoyUpgradeRequest = new HashMap<String, TableInfo.Column>(4);
        _columnsEnvoyUpgradeRequest.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyUpgradeRequest.put("requestStatus", new TableInfo.Column("requestStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyUpgradeRequest.put("siteId", new TableInfo.Column("siteId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyUpgradeRequest.put("response", new TableInfo.Column("response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvoyUpgradeRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvoyUpgradeRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnvoyUpgradeRequest = new TableInfo("envoy_upgrade_request", _columnsEnvoyUpgradeRequest, _foreignKeysEnvoyUpgradeRequest, _indicesEnvoyUpgradeRequest);
        final TableInfo _existingEnvoyUpgradeRequest = TableInfo.read(db, "envoy_upgrade_request");
        if (! _infoEnvoyUpgradeRequest.equals(_existingEnvoyUpgradeRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "envoy_upgrade_request(com.dalvaza.installer.model.data.EnvoyUpgradeRequest).\n"
                  + " Expected:\n" + _infoEnvoyUpgradeRequest + "\n"
                  + " Found:\n" + _existingEnvoyUpgradeRequest);
        }
        // array expects 18 columns with no index, but with a cascading foreign key to envoySystem.
        final HashMap<String, TableInfo.Column> _columnsArray = new HashMap<String, TableInfo.Column>(18);
        _columnsArray.put("angle", new TableInfo.Column("angle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the primary key (position 1) yet not marked notNull. This matches "id INTEGER"
        // with PRIMARY KEY(id) in the CREATE statement, where a null id is replaced by a generated
        // row id.
        _columnsArray.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("left", new TableInfo.Column("left", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("modules", new TableInfo.Column("modules", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("provisionedEnvoy", new TableInfo.Column("provisionedEnvoy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("reportingEnvoys", new TableInfo.Column("reportingEnvoys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("tilt", new TableInfo.Column("tilt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("top", new TableInfo.Column("top", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("rows", new TableInfo.Column("rows", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArray.put("columns", new TableInfo.Column("columns", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArray = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysArray.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesArray = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArray = new TableInfo("array", _columnsArray, _foreignKeysArray, _indicesArray);
        final TableInfo _existingArray = TableInfo.read(db, "array");
        if (! _infoArray.equals(_existingArray)) {
          return new RoomOpenHelper.ValidationResult(false, "array(com.dalvaza.installer.model.data.devices.EnArray).\n"
                  + " Expected:\n" + _infoArray + "\n"
                  + " Found:\n" + _existingArray);
        }
        // EnsembleDevice expects 38 columns. serialNumber is put seventh yet carries key position
        // 1, which works because columns are matched by name, not by put order.
        final HashMap<String, TableInfo.Column> _columnsEnsembleDevice = new HashMap<String, TableInfo.Column>(38);
        _columnsEnsembleDevice.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("dmir", new TableInfo.Column("dmir", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("lastReport", new TableInfo.Column("lastReport", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("processorLoad", new TableInfo.Column("processorLoad", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("skuId", new TableInfo.Column("skuId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("reportingEnvoy", new TableInfo.Column("reportingEnvoy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("statusText", new TableInfo.Column("statusText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("chargePercentage", new TableInfo.Column("chargePercentage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("encPcuDevices", new TableInfo.Column("encPcuDevices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("gridState", new TableInfo.Column("gridState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("zigbeeSerialNumber", new TableInfo.Column("zigbeeSerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("zigbeeStatus", new TableInfo.Column("zigbeeStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("ledStatus", new TableInfo.Column("ledStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("solrovoRelayStat", new TableInfo.Column("solrovoRelayStat", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("solrovoCurrentStat", new TableInfo.Column("solrovoCurrentStat", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("dcSwitchOff", new TableInfo.Column("dcSwitchOff", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("enchargeGridMode", new TableInfo.Column("enchargeGridMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("communicating", new TableInfo.Column("communicating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("backupType", new TableInfo.Column("backupType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("signalStrength", new TableInfo.Column("signalStrength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("avgTemperature", new TableInfo.Column("avgTemperature", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("zalleRioName", new TableInfo.Column("zalleRioName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("consumptionMonitor", new TableInfo.Column("consumptionMonitor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("der", new TableInfo.Column("der", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("phase", new TableInfo.Column("phase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("startupPCBA", new TableInfo.Column("startupPCBA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("e3Board", new TableInfo.Column("e3Board", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnsembleDevice.put("bmccNumber", new TableInfo.Column("bmccNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnsembleDevice = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEnsembleDevice.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesEnsembleDevice = new HashSet<TableInfo.Index>(1);
        // The composite index lists serialNumber then systemId, both ASC. Reversing that order
        // here or in the CREATE statement would make the two sides disagree.
        _indicesEnsembleDevice.add(new TableInfo.Index("index_EnsembleDevice_serialNumber_systemId", false, Arrays.asList("serialNumber", "systemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoEnsembleDevice = new TableInfo("EnsembleDevice", _columnsEnsembleDevice, _foreignKeysEnsembleDevice, _indicesEnsembleDevice);
        final TableInfo _existingEnsembleDevice = TableInfo.read(db, "EnsembleDevice");
        if (! _infoEnsembleDevice.equals(_existingEnsembleDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "EnsembleDevice(com.dalvaza.installer.model.data.EnsembleDevice).\n"
                  + " Expected:\n" + _infoEnsembleDevice + "\n"
                  + " Found:\n" + _existingEnsembleDevice);
        }
        // envoy_provision requires siteId and updated, while provisionData and
        // areAllDevicesProvisioned may be null.
        final HashMap<String, TableInfo.Column> _columnsEnvoyProvision = new HashMap<String, TableInfo.Column>(5);
        _columnsEnvoyProvision.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyProvision.put("siteId", new TableInfo.Column("siteId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyProvision.put("provisionData", new TableInfo.Column("provisionData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyProvision.put("updated", new TableInfo.Column("updated", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvoyProvision.put("areAllDevicesProvisioned", new TableInfo.Column("areAllDevicesProvisioned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvoyProvision = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvoyProvision = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnvoyProvision = new TableInfo("envoy_provision", _columnsEnvoyProvision, _foreignKeysEnvoyProvision, _indicesEnvoyProvision);
        final TableInfo _existingEnvoyProvision = TableInfo.read(db, "envoy_provision");
        if (! _infoEnvoyProvision.equals(_existingEnvoyProvision)) {
          return new RoomOpenHelper.ValidationResult(false, "envoy_provision(com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail).\n"
                  + " Expected:\n" + _infoEnvoyProvision + "\n"
                  + " Found:\n" + _existingEnvoyProvision);
        }
        // RangeTestDevice requires isCoordinator and rssi, and all its other non-key columns are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsRangeTestDevice = new HashMap<String, TableInfo.Column>(8);
        _columnsRangeTestDevice.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("isConnected", new TableInfo.Column("isConnected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("isCoordinator", new TableInfo.Column("isCoordinator", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("xBeeMacAddress", new TableInfo.Column("xBeeMacAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestDevice.put("deviceType", new TableInfo.Column("deviceType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRangeTestDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRangeTestDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRangeTestDevice = new TableInfo("RangeTestDevice", _columnsRangeTestDevice, _foreignKeysRangeTestDevice, _indicesRangeTestDevice);
        final TableInfo _existingRangeTestDevice = TableInfo.read(db, "RangeTestDevice");
        if (! _infoRangeTestDevice.equals(_existingRangeTestDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "RangeTestDevice(com.dalvaza.installer.model.data.RangeTestDevice).\n"
                  + " Expected:\n" + _infoRangeTestDevice + "\n"
                  + " Found:\n" + _existingRangeTestDevice);
        }
        // dalvaza_events lists uid last, although uid is the AUTOINCREMENT key. Name-based
        // matching makes that placement irrelevant.
        final HashMap<String, TableInfo.Column> _columnsDalvazaEvents = new HashMap<String, TableInfo.Column>(5);
        _columnsDalvazaEvents.put("siteId", new TableInfo.Column("siteId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalvazaEvents.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalvazaEvents.put("eventParam", new TableInfo.Column("eventParam", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalvazaEvents.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalvazaEvents.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalvazaEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalvazaEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalvazaEvents = new TableInfo("dalvaza_events", _columnsDalvazaEvents, _foreignKeysDalvazaEvents, _indicesDalvazaEvents);
        final TableInfo _existingDalvazaEvents = TableInfo.read(db, "dalvaza_events");
        if (! _infoDalvazaEvents.equals(_existingDalvazaEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "dalvaza_events(com.dalvaza.installer.model.data.DalvazaEvent).\n"
                  + " Expected:\n" + _infoDalvazaEvents + "\n"
                  + " Found:\n" + _existingDalvazaEvents);
        }
        // generators is keyed by sysId without a foreign key, so validation expects an empty
        // foreign-key set for it.
        final HashMap<String, TableInfo.Column> _columnsGenerators = new HashMap<String, TableInfo.Column>(24);
        _columnsGenerators.put("sysId", new TableInfo.Column("sysId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("maxContGenAmps", new TableInfo.Column("maxContGenAmps", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("maxGenEfficiency", new TableInfo.Column("maxGenEfficiency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("minGenEfficiency", new TableInfo.Column("minGenEfficiency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("namplateRating", new TableInfo.Column("namplateRating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("generatorType", new TableInfo.Column("generatorType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("startType", new TableInfo.Column("startType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("warmUpMins", new TableInfo.Column("warmUpMins", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("coolDownMins", new TableInfo.Column("coolDownMins", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("exerciseConfig", new TableInfo.Column("exerciseConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("defaultSoc", new TableInfo.Column("defaultSoc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("schedule", new TableInfo.Column("schedule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("maxSocBeforeQuietTime", new TableInfo.Column("maxSocBeforeQuietTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("enableAutostart", new TableInfo.Column("enableAutostart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("chargeFromGen", new TableInfo.Column("chargeFromGen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("isSuspended", new TableInfo.Column("isSuspended", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // status is the only TEXT column that generators requires. Inserts must supply it
        // alongside the four NOT NULL flag columns.
        _columnsGenerators.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("controlType", new TableInfo.Column("controlType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenerators.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGenerators = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGenerators = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGenerators = new TableInfo("generators", _columnsGenerators, _foreignKeysGenerators, _indicesGenerators);
        final TableInfo _existingGenerators = TableInfo.read(db, "generators");
        if (! _infoGenerators.equals(_existingGenerators)) {
          return new RoomOpenHelper.ValidationResult(false, "generators(com.dalvaza.installer.model.local.database.generator.Generator).\n"
                  + " Expected:\n" + _infoGenerators + "\n"
                  + " Found:\n" + _existingGenerators);
        }
        // extender expects sysId to be NOT NULL but not part of the key, which is serialNumber,
        // and no foreign key.
        final HashMap<String, TableInfo.Column> _columnsExtender = new HashMap<String, TableInfo.Column>(12);
        _columnsExtender.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("sysId", new TableInfo.Column("sysId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("reportingEnvoy", new TableInfo.Column("reportingEnvoy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("lastReport", new TableInfo.Column("lastReport", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("hardwareAssemblyNumber", new TableInfo.Column("hardwareAssemblyNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExtender.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExtender = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExtender = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExtender = new TableInfo("extender", _columnsExtender, _foreignKeysExtender, _indicesExtender);
        final TableInfo _existingExtender = TableInfo.read(db, "extender");
        if (! _infoExtender.equals(_existingExtender)) {
          return new RoomOpenHelper.ValidationResult(false, "extender(com.dalvaza.installer.model.local.database.extender.ExtenderLocalData).\n"
                  + " Expected:\n" + _infoExtender + "\n"
                  + " Found:\n" + _existingExtender);
        }
        // pcs_setting_infp has four columns. createdOffline and updatedOffline are nullable here,
        // unlike the NOT NULL offline flags of the device tables.
        final HashMap<String, TableInfo.Column> _columnsPcsSettingInfp = new HashMap<String, TableInfo.Column>(4);
        _columnsPcsSettingInfp.put("pcsSettings", new TableInfo.Column("pcsSettings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSettingInfp.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSettingInfp.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSettingInfp.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPcsSettingInfp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPcsSettingInfp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPcsSettingInfp = new TableInfo("pcs_setting_infp", _columnsPcsSettingInfp, _foreignKeysPcsSettingInfp, _indicesPcsSettingInfp);
        final TableInfo _existingPcsSettingInfp = TableInfo.read(db, "pcs_setting_infp");
        if (! _infoPcsSettingInfp.equals(_existingPcsSettingInfp)) {
          return new RoomOpenHelper.ValidationResult(false, "pcs_setting_infp(com.dalvaza.installer.core.data.envoy.PcsData).\n"
                  + " Expected:\n" + _infoPcsSettingInfp + "\n"
                  + " Found:\n" + _existingPcsSettingInfp);
        }
        // PcsSetting requires its three settings strings and keeps id as an ordinary nullable
        // column outside the key.
        final HashMap<String, TableInfo.Column> _columnsPcsSetting = new HashMap<String, TableInfo.Column>(7);
        _columnsPcsSetting.put("enchargeOversubscription", new TableInfo.Column("enchargeOversubscription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSetting.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSetting.put("mainPanelCompatibility", new TableInfo.Column("mainPanelCompatibility", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSetting.put("pvOversubscription", new TableInfo.Column("pvOversubscription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSetting.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSetting.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPcsSetting.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPcsSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPcsSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPcsSetting = new TableInfo("PcsSetting", _columnsPcsSetting, _foreignKeysPcsSetting, _indicesPcsSetting);
        final TableInfo _existingPcsSetting = TableInfo.read(db, "PcsSetting");
        if (! _infoPcsSetting.equals(_existingPcsSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "PcsSetting(com.dalvaza.installer.model.data.PcsSettingData).\n"
                  + " Expected:\n" + _infoPcsSetting + "\n"
                  + " Found:\n" + _existingPcsSetting);
        }
        // AggregatePelSettings has the same layout as pcs_setting_infp with an extra nullable id.
        // Both are keyed by serialNumber.
        final HashMap<String, TableInfo.Column> _columnsAggregatePelSettings = new HashMap<String, TableInfo.Column>(5);
        _columnsAggregatePelSettings.put("pelSettings", new TableInfo.Column("pelSettings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAggregatePelSettings.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAggregatePelSettings.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAggregatePelSettings.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAggregatePelSettings.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAggregatePelSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAggregatePelSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAggregatePelSettings = new TableInfo("AggregatePelSettings", _columnsAggregatePelSettings, _foreignKeysAggregatePelSettings, _indicesAggregatePelSettings);
        final TableInfo _existingAggregatePelSettings = TableInfo.read(db, "AggregatePelSettings");
        if (! _infoAggregatePelSettings.equals(_existingAggregatePelSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "AggregatePelSettings(com.dalvaza.installer.model.data.AggregatePelSettingsData).\n"
                  + " Expected:\n" + _infoAggregatePelSettings + "\n"
                  + " Found:\n" + _existingAggregatePelSettings);
        }
        // mseries_update_request expects the same four columns as envoy_upgrade_request, under a
        // different table name.
        final HashMap<String, TableInfo.Column> _columnsMseriesUpdateRequest = new HashMap<String, TableInfo.Column>(4);
        _columnsMseriesUpdateRequest.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMseriesUpdateRequest.put("requestStatus", new TableInfo.Column("requestStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMseriesUpdateRequest.put("siteId", new TableInfo.Column("siteId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMseriesUpdateRequest.put("response", new TableInfo.Column("response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMseriesUpdateRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMseriesUpdateRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMseriesUpdateRequest = new TableInfo("mseries_update_request", _columnsMseriesUpdateRequest, _foreignKeysMseriesUpdateRequest, _indicesMseriesUpdateRequest);
        final TableInfo _existingMseriesUpdateRequest = TableInfo.read(db, "mseries_update_request");
        if (! _infoMseriesUpdateRequest.equals(_existingMseriesUpdateRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "mseries_update_request(com.dalvaza.installer.model.data.MSeriesFirmwareUpdateRequest).\n"
                  + " Expected:\n" + _infoMseriesUpdateRequest + "\n"
                  + " Found:\n" + _existingMseriesUpdateRequest);
        }
        // Validates dry_contact_info, although the local variables use the ObteRen name. contacts
        // and modifiedByHomeOwner are the required columns.
        final HashMap<String, TableInfo.Column> _columnsObteRenInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsObteRenInfo.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObteRenInfo.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObteRenInfo.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObteRenInfo.put("modifiedByHomeOwner", new TableInfo.Column("modifiedByHomeOwner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObteRenInfo.put("contacts", new TableInfo.Column("contacts", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysObteRenInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesObteRenInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoObteRenInfo = new TableInfo("dry_contact_info", _columnsObteRenInfo, _foreignKeysObteRenInfo, _indicesObteRenInfo);
        final TableInfo _existingObteRenInfo = TableInfo.read(db, "dry_contact_info");
        if (! _infoObteRenInfo.equals(_existingObteRenInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "dry_contact_info(com.dalvaza.installer.model.data.ObteRenConfigDataResponse).\n"
                  + " Expected:\n" + _infoObteRenInfo + "\n"
                  + " Found:\n" + _existingObteRenInfo);
        }
        // RangeTestResult is keyed by systemId and requires both testPayload and isSynced.
        final HashMap<String, TableInfo.Column> _columnsRangeTestResult = new HashMap<String, TableInfo.Column>(3);
        _columnsRangeTestResult.put("systemId", new TableInfo.Column("systemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestResult.put("testPayload", new TableInfo.Column("testPayload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRangeTestResult.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRangeTestResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRangeTestResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRangeTestResult = new TableInfo("RangeTestResult", _columnsRangeTestResult, _foreignKeysRangeTestResult, _indicesRangeTestResult);
        final TableInfo _existingRangeTestResult = TableInfo.read(db, "RangeTestResult");
        if (! _infoRangeTestResult.equals(_existingRangeTestResult)) {
          return new RoomOpenHelper.ValidationResult(false, "RangeTestResult(com.dalvaza.installer.model.data.RangeTestResult).\n"
                  + " Expected:\n" + _infoRangeTestResult + "\n"
                  + " Found:\n" + _existingRangeTestResult);
        }
        // entrez_token requires all three columns, including the INTEGER entryDate.
        final HashMap<String, TableInfo.Column> _columnsEntrezToken = new HashMap<String, TableInfo.Column>(3);
        _columnsEntrezToken.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntrezToken.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntrezToken.put("entryDate", new TableInfo.Column("entryDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEntrezToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEntrezToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEntrezToken = new TableInfo("entrez_token", _columnsEntrezToken, _foreignKeysEntrezToken, _indicesEntrezToken);
        final TableInfo _existingEntrezToken = TableInfo.read(db, "entrez_token");
        if (! _infoEntrezToken.equals(_existingEntrezToken)) {
          return new RoomOpenHelper.ValidationResult(false, "entrez_token(com.dalvaza.installer.model.local.database.envoySystem.EntrezToken).\n"
                  + " Expected:\n" + _infoEntrezToken + "\n"
                  + " Found:\n" + _existingEntrezToken);
        }
        // PelSettings expects 8 columns with only enable required among the non-key columns.
        final HashMap<String, TableInfo.Column> _columnsPelSettings = new HashMap<String, TableInfo.Column>(8);
        // systemId is the key yet nullable, matching "systemId INTEGER" plus PRIMARY
        // KEY(systemId), which makes it a row-id alias.
        _columnsPelSettings.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("enableDynamicLimiting", new TableInfo.Column("enableDynamicLimiting", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("exportLimit", new TableInfo.Column("exportLimit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("installedDcCapacity", new TableInfo.Column("installedDcCapacity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("limitValue", new TableInfo.Column("limitValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("relayConfig", new TableInfo.Column("relayConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPelSettings.put("slewRate", new TableInfo.Column("slewRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPelSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPelSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPelSettings = new TableInfo("PelSettings", _columnsPelSettings, _foreignKeysPelSettings, _indicesPelSettings);
        final TableInfo _existingPelSettings = TableInfo.read(db, "PelSettings");
        if (! _infoPelSettings.equals(_existingPelSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "PelSettings(com.dalvaza.installer.model.data.PELSettings).\n"
                  + " Expected:\n" + _infoPelSettings + "\n"
                  + " Found:\n" + _existingPelSettings);
        }
        // NoticeInfo expects 18 columns. id, applications, dismissable, noticeType, isReadInMain
        // and isRead are NOT NULL, and the text fields may be null.
        final HashMap<String, TableInfo.Column> _columnsNoticeInfo = new HashMap<String, TableInfo.Column>(18);
        _columnsNoticeInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("applications", new TableInfo.Column("applications", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("dismissable", new TableInfo.Column("dismissable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("noticeType", new TableInfo.Column("noticeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("imageHref", new TableInfo.Column("imageHref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("imageLgUrl", new TableInfo.Column("imageLgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("imageMdUrl", new TableInfo.Column("imageMdUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("imageSmUrl", new TableInfo.Column("imageSmUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("isReadInMain", new TableInfo.Column("isReadInMain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoticeInfo.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoticeInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoticeInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoticeInfo = new TableInfo("NoticeInfo", _columnsNoticeInfo, _foreignKeysNoticeInfo, _indicesNoticeInfo);
        final TableInfo _existingNoticeInfo = TableInfo.read(db, "NoticeInfo");
        if (! _infoNoticeInfo.equals(_existingNoticeInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "NoticeInfo(com.dalvaza.installer.model.data.NoticeInfo).\n"
                  + " Expected:\n" + _infoNoticeInfo + "\n"
                  + " Found:\n" + _existingNoticeInfo);
        }
        // QuaviLio expects four columns, all nullable.
        final HashMap<String, TableInfo.Column> _columnsQuaviLio = new HashMap<String, TableInfo.Column>(4);
        _columnsQuaviLio.put("scanned", new TableInfo.Column("scanned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuaviLio.put("ordered", new TableInfo.Column("ordered", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // `systemId` is both the nullable primary key and the foreign key to `envoySystem`. Each
        // system therefore holds at most one QuaviLio row, and that row is removed with its
        // system.
        _columnsQuaviLio.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuaviLio.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuaviLio = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysQuaviLio.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesQuaviLio = new HashSet<TableInfo.Index>(1);
        // The index repeats the key column systemId. It must still exist under this exact name for
        // the comparison to pass.
        _indicesQuaviLio.add(new TableInfo.Index("index_QuaviLio_systemId", false, Arrays.asList("systemId"), Arrays.asList("ASC")));
        final TableInfo _infoQuaviLio = new TableInfo("QuaviLio", _columnsQuaviLio, _foreignKeysQuaviLio, _indicesQuaviLio);
        final TableInfo _existingQuaviLio = TableInfo.read(db, "QuaviLio");
        if (! _infoQuaviLio.equals(_existingQuaviLio)) {
          return new RoomOpenHelper.ValidationResult(false, "QuaviLio(com.dalvaza.installer.model.data.devices.QuaviLio).\n"
                  + " Expected:\n" + _infoQuaviLio + "\n"
                  + " Found:\n" + _existingQuaviLio);
        }
        // localMeterStatus requires both of its INTEGER flags, keyed by serialNumber.
        final HashMap<String, TableInfo.Column> _columnsLocalMeterStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsLocalMeterStatus.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMeterStatus.put("dorveRaDisable", new TableInfo.Column("dorveRaDisable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMeterStatus.put("consumptionMeterDisable", new TableInfo.Column("consumptionMeterDisable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalMeterStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalMeterStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalMeterStatus = new TableInfo("localMeterStatus", _columnsLocalMeterStatus, _foreignKeysLocalMeterStatus, _indicesLocalMeterStatus);
        final TableInfo _existingLocalMeterStatus = TableInfo.read(db, "localMeterStatus");
        if (! _infoLocalMeterStatus.equals(_existingLocalMeterStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "localMeterStatus(com.dalvaza.installer.core.data.envoy.LocalMeterStatusObject).\n"
                  + " Expected:\n" + _infoLocalMeterStatus + "\n"
                  + " Found:\n" + _existingLocalMeterStatus);
        }
        // integrator_gateway expects 15 columns with a cascading foreign key to envoySystem and a
        // non-unique envoyId index, as declared in its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsIntegratorGateway = new HashMap<String, TableInfo.Column>(15);
        _columnsIntegratorGateway.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("envoyId", new TableInfo.Column("envoyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("lastReportAt", new TableInfo.Column("lastReportAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("partNumber", new TableInfo.Column("partNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("plcCommLevel", new TableInfo.Column("plcCommLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("zalleRioId", new TableInfo.Column("zalleRioId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("zalleRioName", new TableInfo.Column("zalleRioName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("systemId", new TableInfo.Column("systemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("productionMode", new TableInfo.Column("productionMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("createdOffline", new TableInfo.Column("createdOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("deletedOfflineFrom", new TableInfo.Column("deletedOfflineFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegratorGateway.put("updatedOffline", new TableInfo.Column("updatedOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntegratorGateway = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysIntegratorGateway.add(new TableInfo.ForeignKey("envoySystem", "CASCADE", "CASCADE", Arrays.asList("systemId"), Arrays.asList("systemId")));
        final HashSet<TableInfo.Index> _indicesIntegratorGateway = new HashSet<TableInfo.Index>(1);
        _indicesIntegratorGateway.add(new TableInfo.Index("index_integrator_gateway_envoyId", false, Arrays.asList("envoyId"), Arrays.asList("ASC")));
        final TableInfo _infoIntegratorGateway = new TableInfo("integrator_gateway", _columnsIntegratorGateway, _foreignKeysIntegratorGateway, _indicesIntegratorGateway);
        final TableInfo _existingIntegratorGateway = TableInfo.read(db, "integrator_gateway");
        if (! _infoIntegratorGateway.equals(_existingIntegratorGateway)) {
          return new RoomOpenHelper.ValidationResult(false, "integrator_gateway(com.dalvaza.installer.model.data.devices.IntegratorGateway).\n"
                  + " Expected:\n" + _infoIntegratorGateway + "\n"
                  + " Found:\n" + _existingIntegratorGateway);
        }
        // IEEESerialNumbers holds one required serialNumbers string per systemId, with no foreign
        // key.
        final HashMap<String, TableInfo.Column> _columnsIEEESerialNumbers = new HashMap<String, TableInfo.Column>(2);
        _columnsIEEESerialNumbers.put("systemId", new TableInfo.Column("systemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIEEESerialNumbers.put("serialNumbers", new TableInfo.Column("serialNumbers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIEEESerialNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIEEESerialNumbers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIEEESerialNumbers = new TableInfo("IEEESerialNumbers", _columnsIEEESerialNumbers, _foreignKeysIEEESerialNumbers, _indicesIEEESerialNumbers);
        final TableInfo _existingIEEESerialNumbers = TableInfo.read(db, "IEEESerialNumbers");
        if (! _infoIEEESerialNumbers.equals(_existingIEEESerialNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "IEEESerialNumbers(com.dalvaza.installer.model.data.IEEESerialNumbers).\n"
                  + " Expected:\n" + _infoIEEESerialNumbers + "\n"
                  + " Found:\n" + _existingIEEESerialNumbers);
        }
        // SiteWisePreference keeps one required fvNoteShown flag per systemId.
        final HashMap<String, TableInfo.Column> _columnsSitePreference = new HashMap<String, TableInfo.Column>(2);
        _columnsSitePreference.put("systemId", new TableInfo.Column("systemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSitePreference.put("fvNoteShown", new TableInfo.Column("fvNoteShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSitePreference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSitePreference = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSitePreference = new TableInfo("SiteWisePreference", _columnsSitePreference, _foreignKeysSitePreference, _indicesSitePreference);
        final TableInfo _existingSitePreference = TableInfo.read(db, "SiteWisePreference");
        if (! _infoSitePreference.equals(_existingSitePreference)) {
          return new RoomOpenHelper.ValidationResult(false, "SiteWisePreference(com.dalvaza.installer.model.data.SiteWisePreferenceData).\n"
                  + " Expected:\n" + _infoSitePreference + "\n"
                  + " Found:\n" + _existingSitePreference);
        }
        // hems_device_table uses the snake_case names system_id and hems_devices, so queries must
        // use these names rather than camelCase ones.
        final HashMap<String, TableInfo.Column> _columnsHemsDeviceTable = new HashMap<String, TableInfo.Column>(2);
        _columnsHemsDeviceTable.put("system_id", new TableInfo.Column("system_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHemsDeviceTable.put("hems_devices", new TableInfo.Column("hems_devices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHemsDeviceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHemsDeviceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHemsDeviceTable = new TableInfo("hems_device_table", _columnsHemsDeviceTable, _foreignKeysHemsDeviceTable, _indicesHemsDeviceTable);
        final TableInfo _existingHemsDeviceTable = TableInfo.read(db, "hems_device_table");
        if (! _infoHemsDeviceTable.equals(_existingHemsDeviceTable)) {
          return new RoomOpenHelper.ValidationResult(false, "hems_device_table(com.dalvaza.installer.hems.data.room.HemsDeviceEntity).\n"
                  + " Expected:\n" + _infoHemsDeviceTable + "\n"
                  + " Found:\n" + _existingHemsDeviceTable);
        }
        // grid_connection_type expects two nullable columns.
        final HashMap<String, TableInfo.Column> _columnsGridConnectionType = new HashMap<String, TableInfo.Column>(2);
        // type is the key but nullable, so a null type receives a generated row id, as for
        // array.id and PelSettings.systemId.
        _columnsGridConnectionType.put("type", new TableInfo.Column("type", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGridConnectionType.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGridConnectionType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGridConnectionType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGridConnectionType = new TableInfo("grid_connection_type", _columnsGridConnectionType, _foreignKeysGridConnectionType, _indicesGridConnectionType);
        final TableInfo _existingGridConnectionType = TableInfo.read(db, "grid_connection_type");
        if (! _infoGridConnectionType.equals(_existingGridConnectionType)) {
          return new RoomOpenHelper.ValidationResult(false, "grid_connection_type(com.dalvaza.installer.model.data.GridConnectionType).\n"
                  + " Expected:\n" + _infoGridConnectionType + "\n"
                  + " Found:\n" + _existingGridConnectionType);
        }
        // name_plate_rating expects 13 columns. Only id is NOT NULL, and its value comes from
        // AUTOINCREMENT when an insert leaves it out.
        final HashMap<String, TableInfo.Column> _columnsNamePlateRating = new HashMap<String, TableInfo.Column>(13);
        _columnsNamePlateRating.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("batteryType", new TableInfo.Column("batteryType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("derateNpRating", new TableInfo.Column("derateNpRating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("pcsType", new TableInfo.Column("pcsType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("currentLimit", new TableInfo.Column("currentLimit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("activePcuCount", new TableInfo.Column("activePcuCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("mainFuseRating", new TableInfo.Column("mainFuseRating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("gridVoltage", new TableInfo.Column("gridVoltage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("milUnit", new TableInfo.Column("milUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("minMilA", new TableInfo.Column("minMilA", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("maxMilA", new TableInfo.Column("maxMilA", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNamePlateRating.put("biDirectional", new TableInfo.Column("biDirectional", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNamePlateRating = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNamePlateRating = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNamePlateRating = new TableInfo("name_plate_rating", _columnsNamePlateRating, _foreignKeysNamePlateRating, _indicesNamePlateRating);
        final TableInfo _existingNamePlateRating = TableInfo.read(db, "name_plate_rating");
        if (! _infoNamePlateRating.equals(_existingNamePlateRating)) {
          return new RoomOpenHelper.ValidationResult(false, "name_plate_rating(com.dalvaza.installer.model.data.NamePlateRating).\n"
                  + " Expected:\n" + _infoNamePlateRating + "\n"
                  + " Found:\n" + _existingNamePlateRating);
        }
        // Validates the table ev_charger_table, although the local variables use the SelreRo name.
        // It has the same two-column shape as hems_device_table.
        final HashMap<String, TableInfo.Column> _columnsSelreRoTable = new HashMap<String, TableInfo.Column>(2);
        _columnsSelreRoTable.put("system_id", new TableInfo.Column("system_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelreRoTable.put("ev_chargers", new TableInfo.Column("ev_chargers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSelreRoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSelreRoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSelreRoTable = new TableInfo("ev_charger_table", _columnsSelreRoTable, _foreignKeysSelreRoTable, _indicesSelreRoTable);
        final TableInfo _existingSelreRoTable = TableInfo.read(db, "ev_charger_table");
        if (! _infoSelreRoTable.equals(_existingSelreRoTable)) {
          return new RoomOpenHelper.ValidationResult(false, "ev_charger_table(com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoEntity).\n"
                  + " Expected:\n" + _infoSelreRoTable + "\n"
                  + " Found:\n" + _existingSelreRoTable);
        }
        // pim_info is keyed by a required TEXT countryCode, and threshold, curve and
        // phaseSupported are optional.
        final HashMap<String, TableInfo.Column> _columnsPimInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsPimInfo.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPimInfo.put("threshold", new TableInfo.Column("threshold", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPimInfo.put("curve", new TableInfo.Column("curve", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPimInfo.put("phaseSupported", new TableInfo.Column("phaseSupported", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPimInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPimInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPimInfo = new TableInfo("pim_info", _columnsPimInfo, _foreignKeysPimInfo, _indicesPimInfo);
        final TableInfo _existingPimInfo = TableInfo.read(db, "pim_info");
        if (! _infoPimInfo.equals(_existingPimInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "pim_info(com.dalvaza.installer.model.data.PIMCountryInfo).\n"
                  + " Expected:\n" + _infoPimInfo + "\n"
                  + " Found:\n" + _existingPimInfo);
        }
        // app_default_settings_type is the root of the settings tree. Its three columns are
        // required and it has no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsAppDefaultSettingsType = new HashMap<String, TableInfo.Column>(3);
        _columnsAppDefaultSettingsType.put("settingsTypeId", new TableInfo.Column("settingsTypeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultSettingsType.put("settingName", new TableInfo.Column("settingName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultSettingsType.put("settingsType", new TableInfo.Column("settingsType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppDefaultSettingsType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppDefaultSettingsType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppDefaultSettingsType = new TableInfo("app_default_settings_type", _columnsAppDefaultSettingsType, _foreignKeysAppDefaultSettingsType, _indicesAppDefaultSettingsType);
        final TableInfo _existingAppDefaultSettingsType = TableInfo.read(db, "app_default_settings_type");
        if (! _infoAppDefaultSettingsType.equals(_existingAppDefaultSettingsType)) {
          return new RoomOpenHelper.ValidationResult(false, "app_default_settings_type(com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsType).\n"
                  + " Expected:\n" + _infoAppDefaultSettingsType + "\n"
                  + " Found:\n" + _existingAppDefaultSettingsType);
        }
        // app_default_settings expects two required INTEGER columns with settingsId as the key.
        final HashMap<String, TableInfo.Column> _columnsAppDefaultSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsAppDefaultSettings.put("settingsId", new TableInfo.Column("settingsId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultSettings.put("settingsTypeId", new TableInfo.Column("settingsTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppDefaultSettings = new HashSet<TableInfo.ForeignKey>(1);
        // settingsTypeId references app_default_settings_type with CASCADE for both update and
        // delete, so removing a type removes its settings rows.
        _foreignKeysAppDefaultSettings.add(new TableInfo.ForeignKey("app_default_settings_type", "CASCADE", "CASCADE", Arrays.asList("settingsTypeId"), Arrays.asList("settingsTypeId")));
        final HashSet<TableInfo.Index> _indicesAppDefaultSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppDefaultSettings = new TableInfo("app_default_settings", _columnsAppDefaultSettings, _foreignKeysAppDefaultSettings, _indicesAppDefaultSettings);
        final TableInfo _existingAppDefaultSettings = TableInfo.read(db, "app_default_settings");
        if (! _infoAppDefaultSettings.equals(_existingAppDefaultSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "app_default_settings(com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettings).\n"
                  + " Expected:\n" + _infoAppDefaultSettings + "\n"
                  + " Found:\n" + _existingAppDefaultSettings);
        }
        // app_default_config_countries requires a country string per row, and several rows may
        // point to one settingsId.
        final HashMap<String, TableInfo.Column> _columnsAppDefaultConfigCountries = new HashMap<String, TableInfo.Column>(3);
        _columnsAppDefaultConfigCountries.put("configCountryId", new TableInfo.Column("configCountryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultConfigCountries.put("settingsId", new TableInfo.Column("settingsId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultConfigCountries.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppDefaultConfigCountries = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAppDefaultConfigCountries.add(new TableInfo.ForeignKey("app_default_settings", "CASCADE", "CASCADE", Arrays.asList("settingsId"), Arrays.asList("settingsId")));
        final HashSet<TableInfo.Index> _indicesAppDefaultConfigCountries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppDefaultConfigCountries = new TableInfo("app_default_config_countries", _columnsAppDefaultConfigCountries, _foreignKeysAppDefaultConfigCountries, _indicesAppDefaultConfigCountries);
        final TableInfo _existingAppDefaultConfigCountries = TableInfo.read(db, "app_default_config_countries");
        if (! _infoAppDefaultConfigCountries.equals(_existingAppDefaultConfigCountries)) {
          return new RoomOpenHelper.ValidationResult(false, "app_default_config_countries(com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfigCountries).\n"
                  + " Expected:\n" + _infoAppDefaultConfigCountries + "\n"
                  + " Found:\n" + _existingAppDefaultConfigCountries);
        }
        // app_default_config requires keyName and value. Each row hangs off one
        // app_default_settings row.
        final HashMap<String, TableInfo.Column> _columnsAppDefaultConfig = new HashMap<String, TableInfo.Column>(4);
        _columnsAppDefaultConfig.put("configId", new TableInfo.Column("configId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultConfig.put("settingsId", new TableInfo.Column("settingsId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultConfig.put("keyName", new TableInfo.Column("keyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultConfig.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppDefaultConfig = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAppDefaultConfig.add(new TableInfo.ForeignKey("app_default_settings", "CASCADE", "CASCADE", Arrays.asList("settingsId"), Arrays.asList("settingsId")));
        final HashSet<TableInfo.Index> _indicesAppDefaultConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppDefaultConfig = new TableInfo("app_default_config", _columnsAppDefaultConfig, _foreignKeysAppDefaultConfig, _indicesAppDefaultConfig);
        final TableInfo _existingAppDefaultConfig = TableInfo.read(db, "app_default_config");
        if (! _infoAppDefaultConfig.equals(_existingAppDefaultConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "app_default_config(com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfig).\n"
                  + " Expected:\n" + _infoAppDefaultConfig + "\n"
                  + " Found:\n" + _existingAppDefaultConfig);
        }
        // app_default_settings_sub_type expects three required INTEGER columns.
        final HashMap<String, TableInfo.Column> _columnsAppDefaultSettingsSubType = new HashMap<String, TableInfo.Column>(3);
        _columnsAppDefaultSettingsSubType.put("subTypeId", new TableInfo.Column("subTypeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultSettingsSubType.put("settingsId", new TableInfo.Column("settingsId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDefaultSettingsSubType.put("settingsTypeId", new TableInfo.Column("settingsTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppDefaultSettingsSubType = new HashSet<TableInfo.ForeignKey>(1);
        // Only settingsId is validated as a foreign key. settingsTypeId in this table must have no
        // constraint in the live schema either, or the sets would differ.
        _foreignKeysAppDefaultSettingsSubType.add(new TableInfo.ForeignKey("app_default_settings", "CASCADE", "CASCADE", Arrays.asList("settingsId"), Arrays.asList("settingsId")));
        final HashSet<TableInfo.Index> _indicesAppDefaultSettingsSubType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppDefaultSettingsSubType = new TableInfo("app_default_settings_sub_type", _columnsAppDefaultSettingsSubType, _foreignKeysAppDefaultSettingsSubType, _indicesAppDefaultSettingsSubType);
        final TableInfo _existingAppDefaultSettingsSubType = TableInfo.read(db, "app_default_settings_sub_type");
        if (! _infoAppDefaultSettingsSubType.equals(_existingAppDefaultSettingsSubType)) {
          return new RoomOpenHelper.ValidationResult(false, "app_default_settings_sub_type(com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsSubType).\n"
                  + " Expected:\n" + _infoAppDefaultSettingsSubType + "\n"
                  + " Found:\n" + _existingAppDefaultSettingsSubType);
        }
        // Reached only when all 41 tables have matched, so a null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "57c3c1060a3716605a0114a9f31a20e6", "8ece667a88e4970f896c8c9244572a3a");
    // Passes the context and file name from configuration together with the RoomOpenHelper
    // callback. A null name in configuration is handed on unchanged.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Which SQLite implementation backs the database depends on sqliteOpenHelperFactory from
    // configuration, not on this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that observers use to learn about table writes. The list here has to match
   * the 41 tables created above, since a table left off would send no change notifications.
   */
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so no name
    // needs to be translated to an underlying table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names are passed as variable arguments in the same order as in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "firebaseZalleRio","grid_profile","envoySystem","envoy","battery","inverter","meter","torrilia","envoy_image_info","envoy_upgrade_request","array","EnsembleDevice","envoy_provision","RangeTestDevice","dalvaza_events","generators","extender","pcs_setting_infp","PcsSetting","AggregatePelSettings","mseries_update_request","dry_contact_info","RangeTestResult","entrez_token","PelSettings","NoticeInfo","QuaviLio","localMeterStatus","integrator_gateway","IEEESerialNumbers","SiteWisePreference","hems_device_table","grid_connection_type","name_plate_rating","ev_charger_table","pim_info","app_default_settings_type","app_default_settings","app_default_config_countries","app_default_config","app_default_settings_sub_type");
  }

  /**
   * Deletes every row from the 41 tables while keeping the schema. It must not run on the main
   * thread, and it ends with a checkpoint and VACUUM to shrink the file.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below can
    // take a long time.
    super.assertNotMainThread();
    // getWritableDatabase may open the database first, which runs creation, migration or
    // validation before any delete is issued.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so either every table is emptied or, when any statement
      // throws, none are.
      super.beginTransaction();
      // Postpones foreign-key checks to commit time, so the order of the deletes does not cause a
      // constraint error partway through. Cascades still run; for example, deleting envoySystem
      // also removes matching envoy rows before DELETE FROM envoy runs.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `firebaseZalleRio`");
      _db.execSQL("DELETE FROM `grid_profile`");
      // With foreign keys on, this delete cascades into envoy, battery, inverter, meter, torrilia,
      // array, EnsembleDevice, QuaviLio and integrator_gateway. The later explicit deletes still
      // clear child rows that had a null or unmatched system id.
      _db.execSQL("DELETE FROM `envoySystem`");
      _db.execSQL("DELETE FROM `envoy`");
      _db.execSQL("DELETE FROM `battery`");
      _db.execSQL("DELETE FROM `inverter`");
      _db.execSQL("DELETE FROM `meter`");
      _db.execSQL("DELETE FROM `torrilia`");
      _db.execSQL("DELETE FROM `envoy_image_info`");
      _db.execSQL("DELETE FROM `envoy_upgrade_request`");
      _db.execSQL("DELETE FROM `array`");
      _db.execSQL("DELETE FROM `EnsembleDevice`");
      _db.execSQL("DELETE FROM `envoy_provision`");
      _db.execSQL("DELETE FROM `RangeTestDevice`");
      _db.execSQL("DELETE FROM `dalvaza_events`");
      _db.execSQL("DELETE FROM `generators`");
      _db.execSQL("DELETE FROM `extender`");
      _db.execSQL("DELETE FROM `pcs_setting_infp`");
      _db.execSQL("DELETE FROM `PcsSetting`");
      _db.execSQL("DELETE FROM `AggregatePelSettings`");
      _db.execSQL("DELETE FROM `mseries_update_request`");
      _db.execSQL("DELETE FROM `dry_contact_info`");
      _db.execSQL("DELETE FROM `RangeTestResult`");
      _db.execSQL("DELETE FROM `entrez_token`");
      _db.execSQL("DELETE FROM `PelSettings`");
      _db.execSQL("DELETE FROM `NoticeInfo`");
      _db.execSQL("DELETE FROM `QuaviLio`");
      _db.execSQL("DELETE FROM `localMeterStatus`");
      _db.execSQL("DELETE FROM `integrator_gateway`");
      _db.execSQL("DELETE FROM `IEEESerialNumbers`");
      _db.execSQL("DELETE FROM `SiteWisePreference`");
      _db.execSQL("DELETE FROM `hems_device_table`");
      _db.execSQL("DELETE FROM `grid_connection_type`");
      _db.execSQL("DELETE FROM `name_plate_rating`");
      _db.execSQL("DELETE FROM `ev_charger_table`");
      _db.execSQL("DELETE FROM `pim_info`");
      // Deleting the types first cascades through app_default_settings into its three child
      // tables, so the four deletes that follow find those tables already empty of linked rows.
      _db.execSQL("DELETE FROM `app_default_settings_type`");
      _db.execSQL("DELETE FROM `app_default_settings`");
      _db.execSQL("DELETE FROM `app_default_config_countries`");
      _db.execSQL("DELETE FROM `app_default_config`");
      _db.execSQL("DELETE FROM `app_default_settings_sub_type`");
      // Without this mark, endTransaction would roll back, and all 41 tables would keep their
      // rows.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction ends and the cleanup below runs whether or not a
      // delete threw.
      super.endTransaction();
      // Forces the write-ahead log back into the main file. The returned cursor is closed at once
      // because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open on this connection, for example when clearAllTables was called from inside
      // another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type converter classes that its implementation needs, so Room
   * can check that those converters are available. The 27 entries match the 27 DAO accessors.
   */
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Filled from scratch on every call. Callers receive a new map each time.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each value comes from the static getRequiredConverters of the matching _Impl class, and the
    // key is the interface that the accessor returns.
    _typeConvertersMap.put(FirebaseZalleRioDao.class, FirebaseZalleRioDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ZalleRioDao.class, ZalleRioDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SystemDao.class, SystemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EnvoyImageInfoDao.class, EnvoyImageInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EnvoyUpgradeRequestDao.class, EnvoyUpgradeRequestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EnvoyProvisionDao.class, EnvoyProvisionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RangeTestDao.class, RangeTestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PcsSettingDao.class, PcsSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AggregatePelSettingsDao.class, AggregatePelSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DalvazaEventsDao.class, DalvazaEventsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GeneratorDao.class, GeneratorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExtenderDao.class, ExtenderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MSeriesUpdateRequestDao.class, MSeriesUpdateRequestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ObteRenSettingsDao.class, ObteRenSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EntrezDao.class, EntrezDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RangeTestResultDao.class, RangeTestResultDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PELSettingsDao.class, PELSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NoticeInfoDao.class, NoticeInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocalMeterStatusDao.class, LocalMeterStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IEEESerialNumbersDao.class, IEEESerialNumbersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SitePreferenceDao.class, SitePreferenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HemsDeviceDao.class, HemsDeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GridConnectionTypeDao.class, GridConnectionTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NamePlateRatingDao.class, NamePlateRatingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SelreRoDao.class, SelreRoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PIMInfoDao.class, PIMInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppDefaultSettingsDao.class, AppDefaultSettingsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set, so Room expects no AutoMigrationSpec instances for this database.
   */
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns an empty list, so this class contributes no automatic migration steps. A version
   * change relies on migrations supplied through configuration, or on the destructive path in
   * dropAllTables.
   */
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // With no arguments, Arrays.asList gives an empty fixed-size list.
    return Arrays.asList();
  }

  /**
   * Returns the single FirebaseZalleRioDao for this database, creating it on first use with
   * double-checked locking. Later calls hit the first volatile read and skip locking entirely.
   */
  @Override
  public FirebaseZalleRioDao firebaseZalleRioDao() {
    // Unlocked fast path. Once the field is set it never changes, so returning it without the lock
    // is consistent.
    if (_firebaseZalleRioDao != null) {
      return _firebaseZalleRioDao;
    } else {
      // The lock is this database object, shared by all 27 accessors, so two threads building
      // different DAOs at the same moment wait for each other briefly.
      synchronized(this) {
        // A second check inside the lock stops two threads that both saw null from building two
        // instances.
        if(_firebaseZalleRioDao == null) {
          _firebaseZalleRioDao = new FirebaseZalleRioDao_Impl(this);
        }
        // Returning inside the synchronized block hands back the instance that this thread or the
        // winning thread stored.
        return _firebaseZalleRioDao;
      }
    }
  }

  /**
   * Same locking pattern as firebaseZalleRioDao(). It constructs ZalleRioDao_Impl with this
   * database and caches it in _zalleRioDao.
   */
  @Override
  public ZalleRioDao zalleRioDao() {
    if (_zalleRioDao != null) {
      return _zalleRioDao;
    } else {
      synchronized(this) {
        if(_zalleRioDao == null) {
          _zalleRioDao = new ZalleRioDao_Impl(this);
        }
        return _zalleRioDao;
      }
    }
  }

  /**
   * Lazily builds SystemDao_Impl around this database and returns the same object on every later
   * call.
   */
  @Override
  public SystemDao systemDao() {
    if (_systemDao != null) {
      return _systemDao;
    } else {
      synchronized(this) {
        if(_systemDao == null) {
          _systemDao = new SystemDao_Impl(this);
        }
        return _systemDao;
      }
    }
  }

  /**
   * Returns the EnvoyImageInfoDao even though the method is called envoyImageDao. Callers override
   * or call it under this name.
   */
  @Override
  public EnvoyImageInfoDao envoyImageDao() {
    if (_envoyImageInfoDao != null) {
      return _envoyImageInfoDao;
    } else {
      synchronized(this) {
        if(_envoyImageInfoDao == null) {
          _envoyImageInfoDao = new EnvoyImageInfoDao_Impl(this);
        }
        return _envoyImageInfoDao;
      }
    }
  }

  /**
   * Lazily builds EnvoyUpgradeRequestDao_Impl, using the same double-checked lock on this object.
   */
  @Override
  public EnvoyUpgradeRequestDao envoyUpgradeRequestDao() {
    if (_envoyUpgradeRequestDao != null) {
      return _envoyUpgradeRequestDao;
    } else {
      synchronized(this) {
        if(_envoyUpgradeRequestDao == null) {
          _envoyUpgradeRequestDao = new EnvoyUpgradeRequestDao_Impl(this);
        }
        return _envoyUpgradeRequestDao;
      }
    }
  }

  /**
   * Lazily builds EnvoyProvisionDao_Impl and caches it in _envoyProvisionDao.
   */
  @Override
  public EnvoyProvisionDao envoyProvisionDao() {
    if (_envoyProvisionDao != null) {
      return _envoyProvisionDao;
    } else {
      synchronized(this) {
        if(_envoyProvisionDao == null) {
          _envoyProvisionDao = new EnvoyProvisionDao_Impl(this);
        }
        return _envoyProvisionDao;
      }
    }
  }

  /**
   * Lazily builds RangeTestDao_Impl. It does not share an instance with rangeTestResultDao().
   */
  @Override
  public RangeTestDao rangeTestDao() {
    if (_rangeTestDao != null) {
      return _rangeTestDao;
    } else {
      synchronized(this) {
        if(_rangeTestDao == null) {
          _rangeTestDao = new RangeTestDao_Impl(this);
        }
        return _rangeTestDao;
      }
    }
  }

  /**
   * Lazily builds PcsSettingDao_Impl and caches it in _pcsSettingDao.
   */
  @Override
  public PcsSettingDao pcsSettingDao() {
    if (_pcsSettingDao != null) {
      return _pcsSettingDao;
    } else {
      synchronized(this) {
        if(_pcsSettingDao == null) {
          _pcsSettingDao = new PcsSettingDao_Impl(this);
        }
        return _pcsSettingDao;
      }
    }
  }

  /**
   * Named aggregatePelSettingDao in the singular, it returns the cached
   * AggregatePelSettingsDao_Impl.
   */
  @Override
  public AggregatePelSettingsDao aggregatePelSettingDao() {
    if (_aggregatePelSettingsDao != null) {
      return _aggregatePelSettingsDao;
    } else {
      synchronized(this) {
        if(_aggregatePelSettingsDao == null) {
          _aggregatePelSettingsDao = new AggregatePelSettingsDao_Impl(this);
        }
        return _aggregatePelSettingsDao;
      }
    }
  }

  /**
   * Named eventsDao, it returns the cached DalvazaEventsDao_Impl.
   */
  @Override
  public DalvazaEventsDao eventsDao() {
    if (_dalvazaEventsDao != null) {
      return _dalvazaEventsDao;
    } else {
      synchronized(this) {
        if(_dalvazaEventsDao == null) {
          _dalvazaEventsDao = new DalvazaEventsDao_Impl(this);
        }
        return _dalvazaEventsDao;
      }
    }
  }

  /**
   * Lazily builds GeneratorDao_Impl and caches it in _generatorDao.
   */
  @Override
  public GeneratorDao generatorDao() {
    if (_generatorDao != null) {
      return _generatorDao;
    } else {
      synchronized(this) {
        if(_generatorDao == null) {
          _generatorDao = new GeneratorDao_Impl(this);
        }
        return _generatorDao;
      }
    }
  }

  /**
   * Lazily builds ExtenderDao_Impl and caches it in _extenderDao.
   */
  @Override
  public ExtenderDao extenderDao() {
    if (_extenderDao != null) {
      return _extenderDao;
    } else {
      synchronized(this) {
        if(_extenderDao == null) {
          _extenderDao = new ExtenderDao_Impl(this);
        }
        return _extenderDao;
      }
    }
  }

  /**
   * Lazily builds MSeriesUpdateRequestDao_Impl and caches it in _mSeriesUpdateRequestDao.
   */
  @Override
  public MSeriesUpdateRequestDao mSeriesUpdateRequestDao() {
    if (_mSeriesUpdateRequestDao != null) {
      return _mSeriesUpdateRequestDao;
    } else {
      synchronized(this) {
        if(_mSeriesUpdateRequestDao == null) {
          _mSeriesUpdateRequestDao = new MSeriesUpdateRequestDao_Impl(this);
        }
        return _mSeriesUpdateRequestDao;
      }
    }
  }

  /**
   * Named dryContactdao, it returns the cached ObteRenSettingsDao_Impl. The name does not follow
   * the type name.
   */
  @Override
  public ObteRenSettingsDao dryContactdao() {
    if (_obteRenSettingsDao != null) {
      return _obteRenSettingsDao;
    } else {
      synchronized(this) {
        if(_obteRenSettingsDao == null) {
          _obteRenSettingsDao = new ObteRenSettingsDao_Impl(this);
        }
        return _obteRenSettingsDao;
      }
    }
  }

  /**
   * Lazily builds EntrezDao_Impl and caches it in _entrezDao.
   */
  @Override
  public EntrezDao entrezDao() {
    if (_entrezDao != null) {
      return _entrezDao;
    } else {
      synchronized(this) {
        if(_entrezDao == null) {
          _entrezDao = new EntrezDao_Impl(this);
        }
        return _entrezDao;
      }
    }
  }

  /**
   * Lazily builds RangeTestResultDao_Impl, separate from the object returned by rangeTestDao().
   */
  @Override
  public RangeTestResultDao rangeTestResultDao() {
    if (_rangeTestResultDao != null) {
      return _rangeTestResultDao;
    } else {
      synchronized(this) {
        if(_rangeTestResultDao == null) {
          _rangeTestResultDao = new RangeTestResultDao_Impl(this);
        }
        return _rangeTestResultDao;
      }
    }
  }

  /**
   * Named pelSettingsDao, it returns the cached PELSettingsDao_Impl.
   */
  @Override
  public PELSettingsDao pelSettingsDao() {
    if (_pELSettingsDao != null) {
      return _pELSettingsDao;
    } else {
      synchronized(this) {
        if(_pELSettingsDao == null) {
          _pELSettingsDao = new PELSettingsDao_Impl(this);
        }
        return _pELSettingsDao;
      }
    }
  }

  /**
   * Lazily builds NoticeInfoDao_Impl and caches it in _noticeInfoDao.
   */
  @Override
  public NoticeInfoDao noticeInfoDao() {
    if (_noticeInfoDao != null) {
      return _noticeInfoDao;
    } else {
      synchronized(this) {
        if(_noticeInfoDao == null) {
          _noticeInfoDao = new NoticeInfoDao_Impl(this);
        }
        return _noticeInfoDao;
      }
    }
  }

  /**
   * Lazily builds LocalMeterStatusDao_Impl and caches it in _localMeterStatusDao.
   */
  @Override
  public LocalMeterStatusDao localMeterStatusDao() {
    if (_localMeterStatusDao != null) {
      return _localMeterStatusDao;
    } else {
      synchronized(this) {
        if(_localMeterStatusDao == null) {
          _localMeterStatusDao = new LocalMeterStatusDao_Impl(this);
        }
        return _localMeterStatusDao;
      }
    }
  }

  /**
   * Named ieeeSerialNumbersDao, it returns the cached IEEESerialNumbersDao_Impl.
   */
  @Override
  public IEEESerialNumbersDao ieeeSerialNumbersDao() {
    if (_iEEESerialNumbersDao != null) {
      return _iEEESerialNumbersDao;
    } else {
      synchronized(this) {
        if(_iEEESerialNumbersDao == null) {
          _iEEESerialNumbersDao = new IEEESerialNumbersDao_Impl(this);
        }
        return _iEEESerialNumbersDao;
      }
    }
  }

  /**
   * Lazily builds SitePreferenceDao_Impl and caches it in _sitePreferenceDao.
   */
  @Override
  public SitePreferenceDao sitePreferenceDao() {
    if (_sitePreferenceDao != null) {
      return _sitePreferenceDao;
    } else {
      synchronized(this) {
        if(_sitePreferenceDao == null) {
          _sitePreferenceDao = new SitePreferenceDao_Impl(this);
        }
        return _sitePreferenceDao;
      }
    }
  }

  /**
   * Lazily builds HemsDeviceDao_Impl, imported from its own package, using the same lock as the
   * other accessors.
   */
  @Override
  public HemsDeviceDao hemsDeviceDao() {
    if (_hemsDeviceDao != null) {
      return _hemsDeviceDao;
    } else {
      synchronized(this) {
        if(_hemsDeviceDao == null) {
          _hemsDeviceDao = new HemsDeviceDao_Impl(this);
        }
        return _hemsDeviceDao;
      }
    }
  }

  /**
   * Lazily builds GridConnectionTypeDao_Impl and caches it in _gridConnectionTypeDao.
   */
  @Override
  public GridConnectionTypeDao gridConnectionTypeDao() {
    if (_gridConnectionTypeDao != null) {
      return _gridConnectionTypeDao;
    } else {
      synchronized(this) {
        if(_gridConnectionTypeDao == null) {
          _gridConnectionTypeDao = new GridConnectionTypeDao_Impl(this);
        }
        return _gridConnectionTypeDao;
      }
    }
  }

  /**
   * Lazily builds NamePlateRatingDao_Impl and caches it in _namePlateRatingDao.
   */
  @Override
  public NamePlateRatingDao namePlateRatingDao() {
    if (_namePlateRatingDao != null) {
      return _namePlateRatingDao;
    } else {
      synchronized(this) {
        if(_namePlateRatingDao == null) {
          _namePlateRatingDao = new NamePlateRatingDao_Impl(this);
        }
        return _namePlateRatingDao;
      }
    }
  }

  /**
   * Lazily builds SelreRoDao_Impl, imported from a view-layer package, and caches it in
   * _selreRoDao.
   */
  @Override
  public SelreRoDao selreRoDao() {
    if (_selreRoDao != null) {
      return _selreRoDao;
    } else {
      synchronized(this) {
        if(_selreRoDao == null) {
          _selreRoDao = new SelreRoDao_Impl(this);
        }
        return _selreRoDao;
      }
    }
  }

  /**
   * Named pimInfoDao, it returns the cached PIMInfoDao_Impl.
   */
  @Override
  public PIMInfoDao pimInfoDao() {
    if (_pIMInfoDao != null) {
      return _pIMInfoDao;
    } else {
      synchronized(this) {
        if(_pIMInfoDao == null) {
          _pIMInfoDao = new PIMInfoDao_Impl(this);
        }
        return _pIMInfoDao;
      }
    }
  }

  /**
   * Lazily builds AppDefaultSettingsDao_Impl, the last of the 27 cached DAOs, with the same
   * double-checked lock on this object.
   */
  @Override
  public AppDefaultSettingsDao appDefaultSettingsDao() {
    if (_appDefaultSettingsDao != null) {
      return _appDefaultSettingsDao;
    } else {
      synchronized(this) {
        if(_appDefaultSettingsDao == null) {
          _appDefaultSettingsDao = new AppDefaultSettingsDao_Impl(this);
        }
        return _appDefaultSettingsDao;
      }
    }
  }
}
