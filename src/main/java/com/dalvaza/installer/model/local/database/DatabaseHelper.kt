/*
 * Defines the app's Room database. The entity list fixes its tables, the converter list maps
 * non-primitive fields to column values, and the abstract accessors return Room-generated DAOs.
 * getInstance builds the database lazily, once per process, under a class lock and registers all
 * 26 migrations from 1 to 27, so an installed file at any version from 1 upward is upgraded step
 * by step when it is first opened. Each migration holds raw SQL that must bring the stored schema
 * to what the entities describe at its target version. Add a new MIGRATION and raise version
 * together.
 */
package com.dalvaza.installer.model.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalvaza.installer.core.data.envoy.LocalMeterStatusObject
import com.dalvaza.installer.core.data.envoy.PcsData
import com.dalvaza.installer.hems.data.room.HemsDeviceDao
import com.dalvaza.installer.hems.data.room.HemsDeviceEntity
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEvent
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnvoyUpgradeRequest
import com.dalvaza.installer.model.data.GridConnectionType
import com.dalvaza.installer.model.data.IEEESerialNumbers
import com.dalvaza.installer.model.data.MSeriesFirmwareUpdateRequest
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.data.PIMCountryInfo
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResult
import com.dalvaza.installer.model.data.SiteWisePreferenceData
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfig
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfigCountries
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettings
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsSubType
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsType
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao
import com.dalvaza.installer.model.local.database.envoySystem.Converters
import com.dalvaza.installer.model.local.database.envoySystem.EntrezToken
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao
import com.dalvaza.installer.model.local.database.extender.ExtenderDao
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.DefaultSocConverter
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.local.database.generator.GeneratorDao
import com.dalvaza.installer.model.local.database.zallerio.FirebaseZalleRioDao
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.local.database.zallerio.ZalleRioDao
import com.dalvaza.installer.model.local.database.zallerio.StringListTypeConverter
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoEntity
import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio
import com.dalvaza.installer.utils.DatabaseUtil
import timber.log.Timber

/**
 * Each listed class becomes one table. After a migration, Room compares the tables with these
 * entities and throws if columns, types, nullability, keys or indices differ, so every entity
 * change needs a matching SQL step. version must equal the end of the last migration, here 27.
 * exportSchema = false means Room writes no schema file during the build.
 */
@Database(
    entities = [
        FirebaseZalleRio::class,
        ZalleRio::class,
        EnSystem::class,
        Envoy::class,
        Battery::class,
        Inverter::class,
        Meter::class,
        TorriLia::class,
        EnvoyImgInfoEntry::class,
        EnvoyUpgradeRequest::class,
        EnArray::class,
        EnsembleDevice::class,
        EnvoyProvisionDetail::class,
        RangeTestDevice::class,
        DalvazaEvent::class,
        Generator::class,
        ExtenderLocalData::class,
        PcsData::class,
        PcsSettingData::class,
        AggregatePelSettingsData::class,
        MSeriesFirmwareUpdateRequest::class,
        ObteRenConfigDataResponse::class,
        RangeTestResult::class,
        EntrezToken::class,
        PELSettings::class,
        NoticeInfo::class,
        QuaviLio::class,
        LocalMeterStatusObject::class,
        IntegratorGateway::class,
        IEEESerialNumbers::class,
        SiteWisePreferenceData::class,
        HemsDeviceEntity::class,
        GridConnectionType::class,
        NamePlateRating::class,
        SelreRoEntity::class,
        PIMCountryInfo::class,
        AppDefaultSettingsType::class,
        AppDefaultSettings::class,
        AppDefaultConfigCountries::class,
        AppDefaultConfig::class,
        AppDefaultSettingsSubType::class,
    ],
    version = 27,
    exportSchema = false
)
/**
 * Room applies these database-level converters to every entity and DAO for field types SQLite
 * cannot store directly. A field whose type has no converter here fails the build.
 */
@TypeConverters(
    value = [
        StringListTypeConverter::class,
        DefaultSocConverter::class,
        Converters.FirebaseZalleRioStatesConverter::class,
        Converters.ProvisionedEnvoysConverter::class,
        Converters.DateConverter::class,
        Converters.EnergyConverter::class,
        Converters.CurrencyConverter::class,
        Converters.AddressConverter::class,
        Converters.OwnerConverter::class,
        Converters.ModuleConverter::class,
        Converters.StringConverter::class,
        Converters.ArrayConverter::class,
        Converters.SingleRateConverter::class,
        Converters.PcuDeviceConverter::class,
        Converters.RangeTestDeviceTypeConverters::class,
        Converters.DefaultSOCConverter::class,
        Converters.ExerciseConfigConverter::class,
        Converters.ScheduleConverter::class,
        Converters.DefaultConverter::class,
        Converters.DaysConverter::class,
        Converters.PeriodsConverter::class,
        Converters.PcsConverter::class,
        Converters.AggregatePelConverter::class,
        Converters.PcsSettingConverter::class,
        Converters.EnchargeOversubscriptionConverter::class,
        Converters.MainPanelCompatibilityConverter::class,
        Converters.PvOversubscriptionConverter::class,
        Converters.AggregatePelSettingsConverter::class,
        Converters.PermitDetailsConverter::class,
        Converters.ObteRenConverter::class,
        Converters.ObteRenConfigConverter::class,
        Converters.DerMappingConverter::class,
        Converters.PELRelayConfigConverter::class,
        Converters.ExtenderConverter::class,
        Converters.EnvoyCircuitPhaseConverter::class,
        Converters.NonDalvazaLanveDexConverter::class,
        Converters.StorageModeConverter::class,
        Converters.EnsembleDeviceConverter::class,
        Converters.StartupPCBAConverter::class,
        Converters.QuaviLioConverter::class,
        Converters.QuaviLioScanConverter::class,
        Converters.QuaviLioOrderedConverter::class,
        Converters.MultiEnvoyDeviceCountConverter::class,
        Converters.SwapEnvoyIndexConvertor::class,
        Converters.HemsCountConverter::class,
        Converters.HemsGatewaysConverter::class,
        Converters.HemsDeviceDataConverter::class,
        Converters.GridConnectionTypeConverter::class,
        Converters.NamePlateRatingConverter::class,
        Converters.BatteryModeConverter::class,
        Converters.SelreRoConverter::class,
        Converters.PIMInfoConverter::class,
        Converters.CurveInfoConverter::class
    ]
)
/**
 * Room generates the subclass that implements the abstract DAO accessors below. getInstance is the
 * shown way to obtain it.
 */
abstract class DatabaseHelper: RoomDatabase() {

    // Each accessor returns Room's implementation of that DAO, bound to this database instance,
    // and its queries run against the tables listed in @Database.
    abstract fun zalleRioDao(): ZalleRioDao
    abstract fun envoyImageDao(): EnvoyImageInfoDao
    abstract fun systemDao(): SystemDao
    abstract fun firebaseZalleRioDao(): FirebaseZalleRioDao
    abstract fun eventsDao(): DalvazaEventsDao
    abstract fun envoyUpgradeRequestDao(): EnvoyUpgradeRequestDao
    abstract fun envoyProvisionDao(): EnvoyProvisionDao
    abstract fun rangeTestDao(): RangeTestDao
    abstract fun extenderDao(): ExtenderDao
    abstract fun generatorDao(): GeneratorDao
    abstract fun pelSettingsDao(): PELSettingsDao
    abstract fun aggregatePelSettingDao(): AggregatePelSettingsDao
    abstract fun mSeriesUpdateRequestDao(): MSeriesUpdateRequestDao
    abstract fun dryContactdao(): ObteRenSettingsDao
    abstract fun pcsSettingDao(): PcsSettingDao
    abstract fun rangeTestResultDao(): RangeTestResultDao
    abstract fun entrezDao(): EntrezDao
    abstract fun noticeInfoDao(): NoticeInfoDao
    abstract fun localMeterStatusDao(): LocalMeterStatusDao
    abstract fun ieeeSerialNumbersDao() : IEEESerialNumbersDao
    abstract fun sitePreferenceDao() : SitePreferenceDao
    abstract fun hemsDeviceDao() : HemsDeviceDao
    abstract fun gridConnectionTypeDao() : GridConnectionTypeDao
    abstract fun namePlateRatingDao() : NamePlateRatingDao
    abstract fun selreRoDao() : SelreRoDao
    abstract fun pimInfoDao() : PIMInfoDao
    abstract fun appDefaultSettingsDao() : AppDefaultSettingsDao


    companion object {

        /**
         * Holds the built database for the process. getInstance reads it outside the lock and
         * writes it only inside the lock.
         */
        private var INSTANCE: DatabaseHelper? = null

        /**
         * File name of the database in the app's database directory. Changing it would open a new
         * empty database instead of upgrading the existing file.
         */
        private const val DB_NAME = "installer_toolkit_database"

        /**
         * The first null check skips the lock once the database is built. The second check, inside
         * synchronized, stops two threads that both saw null from building two databases, and also
         * stores the result before the lock is released.
         */
        fun getInstance(context: Context): DatabaseHelper =  INSTANCE ?: synchronized(DatabaseHelper::class) {
            // applicationContext keeps the database from holding an Activity.
            // allowMainThreadQueries lets the blocking DAO methods run on the UI thread without
            // Room throwing. No destructive fallback is configured, so if an installed version has
            // no chain of registered steps to 27, Room throws on open.
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                DatabaseHelper::class.java,
                DB_NAME
            )
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_TO_2)
                .addMigrations(MIGRATION_2_TO_3)
                .addMigrations(MIGRATION_3_TO_4)
                .addMigrations(MIGRATION_4_TO_5)
                .addMigrations(MIGRATION_5_TO_6)
                .addMigrations(MIGRATION_6_TO_7)
                .addMigrations(MIGRATION_7_TO_8)
                .addMigrations(MIGRATION_8_TO_9)
                .addMigrations(MIGRATION_9_TO_10)
                .addMigrations(MIGRATION_10_TO_11)
                .addMigrations(MIGRATION_11_TO_12)
                .addMigrations(MIGRATION_12_TO_13)
                .addMigrations(MIGRATION_13_TO_14)
                .addMigrations(MIGRATION_14_TO_15)
                .addMigrations(MIGRATION_15_TO_16)
                .addMigrations(MIGRATION_16_TO_17)
                .addMigrations(MIGRATION_17_TO_18)
                .addMigrations(MIGRATION_18_TO_19)
                .addMigrations(MIGRATION_19_TO_20)
                .addMigrations(MIGRATION_20_TO_21)
                .addMigrations(MIGRATION_21_TO_22)
                .addMigrations(MIGRATION_22_TO_23)
                .addMigrations(MIGRATION_23_TO_24)
                .addMigrations(MIGRATION_24_TO_25)
                .addMigrations(MIGRATION_25_TO_26)
                .addMigrations(MIGRATION_26_TO_27)
                .build()
                .also { INSTANCE = it }
        }
    }
}

/**
 * SQLiteOpenHelper runs the whole upgrade in one transaction. An exception in any step therefore
 * rolls back every step of that upgrade and leaves the file at its old version.
 */
val MIGRATION_1_TO_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so every
        // stored envoy_provision row gets siteId -1.
        database.execSQL("ALTER TABLE envoy_provision ADD COLUMN siteId INTEGER NOT NULL DEFAULT -1")
    }
}

val MIGRATION_2_TO_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // All added columns are nullable except consumptionMonitor. Stored EnsembleDevice rows
        // read 0 or null for them until they are rewritten.
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN signalStrength INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN avgTemperature INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN zalleRioName VARCHAR DEFAULT null")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN firmwareVersion VARCHAR DEFAULT null")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN consumptionMonitor INTEGER NOT NULL DEFAULT 0")
    }
}

/**
 * Creates the dalvaza_events table that DalvazaEventsDao reads. uid is an INTEGER PRIMARY KEY,
 * which SQLite treats as the rowid.
 */
val MIGRATION_3_TO_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // This is a plain CREATE TABLE with no IF NOT EXISTS, so it throws if dalvaza_events
        // already exists and the upgrade from 3 stops.
        database.execSQL(
            "CREATE TABLE dalvaza_events (uid INTEGER PRIMARY KEY NOT NULL, " +
                    "siteId INTEGER NOT NULL, eventId TEXT NOT NULL, eventParam TEXT, timestamp TEXT NOT NULL)"
        )
    }
}

/**
 * Extends envoySystem and meter, and creates generators and two PCS settings tables. The CREATE
 * statements use IF NOT EXISTS, but each ALTER fails if its column is already present.
 */
val MIGRATION_4_TO_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expectedGeneratorCount INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN generatorDetected INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isGeneratorMeterEnabled INTEGER NOT NULL DEFAULT 0")
        // Unlike the other added flags, isPrivileged defaults to 1, so stored systems get 1.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isPrivileged INTEGER DEFAULT 1")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN partialBackupType INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN mSeriesFirmwareNotUpdated INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN permitDetails TEXT")
        // generators is keyed by sysId, so it holds at most one generator row per system.
        // maxContGenAmps and namplateRating start as INTEGER; the 11-to-12 and 14-to-15 steps
        // rebuild them as FLOAT.
        database.execSQL("CREATE TABLE IF NOT EXISTS `generators` (`sysId` INTEGER NOT NULL, `id` TEXT, `manufacturer` TEXT, `model` TEXT, `maxContGenAmps` INTEGER, `maxGenEfficiency` INTEGER, `minGenEfficiency` INTEGER, `namplateRating` INTEGER, `generatorType` TEXT, `startType` TEXT, `warmUpMins` INTEGER, `coolDownMins` INTEGER, `exerciseConfig` TEXT, `defaultSoc` TEXT, `schedule` TEXT, `createdOffline` INTEGER NOT NULL, `deletedOfflineFrom` INTEGER, `updatedOffline` INTEGER NOT NULL, PRIMARY KEY(`sysId`))")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN mainPanelCompatibility INTEGER  DEFAULT 0")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvOversubscription INTEGER  DEFAULT 0")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN enchargeOversubscription INTEGER  DEFAULT 0")

        // Meters stored before this step get lastReportDate 0 and a null phase.
        database.execSQL("ALTER TABLE meter ADD COLUMN lastReportDate INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE meter ADD COLUMN phase VARCHAR DEFAULT null")

        // Both this table and PcsSetting are keyed by serialNumber, so each holds at most one row
        // per serial number.
        database.execSQL("CREATE TABLE IF NOT EXISTS `pcs_setting_infp` (`pcsSettings` TEXT, `serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, PRIMARY KEY(`serialNumber`))")
        // The three oversubscription and compatibility columns are NOT NULL TEXT. The 7-to-8 step
        // rebuilds this table with serialNumber moved first.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `PcsSetting` (`enchargeOversubscription` TEXT NOT NULL, " +
                    "`id` INTEGER, `mainPanelCompatibility` TEXT NOT NULL, `pvOversubscription` TEXT NOT NULL, " +
                    "`serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, " +
                    "PRIMARY KEY(`serialNumber`))"
        )
    }
}

/**
 * Adds generator control flags, then creates the M-series request table and dry_contact_info,
 * which ObteRenSettingsDao reads.
 */
val MIGRATION_5_TO_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL with DEFAULT 0, so every stored generator gets 0 for each of the four flags.
        database.execSQL("ALTER TABLE generators ADD COLUMN maxSocBeforeQuietTime INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE generators ADD COLUMN enableAutostart INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE generators ADD COLUMN isSuspended INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE generators ADD COLUMN chargeFromGen INTEGER DEFAULT 0 NOT NULL")
        // This is a plain CREATE TABLE, so the step needs mseries_update_request to be absent.
        // Rows are keyed by serialNumber, one request per device.
        database.execSQL("CREATE TABLE mseries_update_request (siteId INTEGER NOT NULL, serialNumber TEXT PRIMARY KEY NOT NULL, requestStatus TEXT NOT NULL,  response TEXT)")
        // contacts is NOT NULL TEXT. The 13-to-14 step later adds modifiedByHomeOwner to this
        // table.
        database.execSQL("CREATE TABLE IF NOT EXISTS `dry_contact_info` (`contacts` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, PRIMARY KEY(`serialNumber`))")
    }
}

/**
 * Creates the range-test tables, entrez_token and PelSettings, and adds columns to envoySystem,
 * EnsembleDevice, PcsSetting, battery and envoy.
 */
val MIGRATION_6_TO_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // RangeTestDevice is keyed by serialNumber, and RangeTestResult by systemId, so there is
        // one result per system. Neither CREATE uses IF NOT EXISTS.
        database.execSQL("CREATE TABLE RangeTestDevice (serialNumber VARCHAR PRIMARY KEY  NOT NULL, deviceName VARCHAR, macAddress VARCHAR, isConnected INTEGER, isCoordinator INTEGER NOT NULL, rssi INTEGER NOT NULL, xBeeMacAddress VARCHAR, deviceType INTEGER)")
        database.execSQL("CREATE TABLE RangeTestResult (systemId INTEGER PRIMARY KEY NOT NULL, testPayload TEXT NOT NULL, isSynced INTEGER DEFAULT 0 NOT NULL)")
        // Holds one token per serialNumber, the key that EntrezDao's lookups and deletes use.
        database.execSQL("CREATE TABLE IF NOT EXISTS `entrez_token` (`serialNumber` TEXT NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`serialNumber`))")
        // isIQ8PVSystem and der are nullable with DEFAULT null, so stored systems read null rather
        // than 0.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isIQ8PVSystem INTEGER DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN der TEXT DEFAULT null")

        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN der TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN systemVoltage TEXT")
        database.execSQL("ALTER TABLE PcsSetting ADD COLUMN controlledExportCurrentLimit INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE PcsSetting ADD COLUMN override INTEGER DEFAULT 0")
        // Only this ALTER is wrapped. If it throws, the error is logged and the remaining
        // statements still run in the same migration.
        database.apply {
            try {
                execSQL("ALTER TABLE battery ADD COLUMN selectedPhase INTEGER DEFAULT 0 NOT NULL")
            } catch (e: Exception) {
                Timber.e("Exception while migrating")
            }
        }
        // phase_num is NOT NULL, so every stored envoy gets 0.
        database.execSQL("ALTER TABLE envoy ADD COLUMN phase_num INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN ensembleEnvoy TEXT")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN batteryArrays TEXT")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN phase TEXT")

        // PelSettings is keyed by systemId. maxPowerExport is TEXT here, and the next step copies
        // it into a limitValue column.
        database.execSQL("CREATE TABLE IF NOT EXISTS PelSettings (systemId INTEGER PRIMARY KEY NOT NULL, enable INTEGER DEFAULT 0 NOT NULL, enableDynamicLimiting INTEGER DEFAULT 0 NOT NULL, exportLimit INTEGER DEFAULT 0 NOT NULL, installedDcCapacity TEXT DEFAULT NULL, maxPowerExport TEXT DEFAULT NULL, relayConfig TEXT DEFAULT NULL)")
    }
}

/**
 * Rebuilds battery, envoy, PcsSetting and possibly PelSettings, because SQLite's ALTER TABLE
 * cannot add foreign keys or change keys, constraints or column types. Each rebuild runs in a
 * fixed order: create the temporary table, copy the rows, drop the old table, rename the new one.
 */
val MIGRATION_7_TO_8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The new battery table ties systemId to envoySystem with cascading update and delete.
        // Once foreign keys are enforced, removing a system row also removes its batteries.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `battery_temporary` ( serialNumber TEXT PRIMARY KEY NOT NULL," +
                    " batteryId INTEGER, chargingStatus TEXT, cycles REAL, envoySerialNumber TEXT," +
                    " provEnvoySerialNumber TEXT," +
                    " paramTable TEXT, partNumber TEXT NOT NULL, power INTEGER, procLoad TEXT," +
                    " profileStatus TEXT, stateOfCharge INTEGER," +
                    " status TEXT, selectedPhase INTEGER, systemId INTEGER, createdOffline INTEGER NOT NULL," +
                    " deletedOfflineFrom INTEGER, updatedOffline INTEGER NOT NULL, FOREIGN KEY (systemId) " +
                    "REFERENCES envoySystem(systemId) " +
                    "ON UPDATE CASCADE ON DELETE CASCADE)"
        )
        // Columns are named on both sides, so differences in column order between the old and new
        // tables do not matter. Every listed column must exist in the old battery table, or the
        // INSERT fails and the upgrade rolls back.
        database.execSQL("INSERT INTO battery_temporary(serialNumber, batteryId, chargingStatus, " +
                " cycles, envoySerialNumber, provEnvoySerialNumber, paramTable, partNumber, power," +
                " procLoad, profileStatus, stateOfCharge, status," +
                " selectedPhase, systemId, createdOffline, deletedOfflineFrom, updatedOffline)" +
                " SELECT serialNumber, batteryId, chargingStatus, cycles, " +
                "envoySerialNumber, provEnvoySerialNumber, paramTable, partNumber, power, " +
                "procLoad, profileStatus, stateOfCharge, status, " +
                "selectedPhase, systemId, createdOffline, deletedOfflineFrom, updatedOffline" +
                " FROM battery"
        )
        // The drop must come after the copy. Dropping battery also removes its old indices, which
        // is why the envoySerialNumber index is created again after the rename.
        database.execSQL("DROP TABLE battery")
        database.execSQL("ALTER TABLE battery_temporary RENAME TO battery")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_battery_envoySerialNumber ON battery(envoySerialNumber)")


        // envoy gets the same cascading systemId foreign key. When an insert gives no value,
        // systemId defaults to -1 and envoyId to 0.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `envoy_temporary` ( serialNumber TEXT PRIMARY KEY NOT NULL," +
                    " envoyId INTEGER DEFAULT 0 NOT NULL," +
                    " lastReportAt TEXT DEFAULT NULL, name TEXT, partNumber TEXT, plcCommLevel INT DEFAULT 0," +
                    " status TEXT," +
                    " systemId INTEGER DEFAULT -1, productionMode INTEGER DEFAULT 0," +
                    " createdOffline INTEGER DEFAULT 0 NOT NULL," +
                    " deletedOfflineFrom INTEGER DEFAULT 0, updatedOffline INTEGER DEFAULT 0 NOT NULL," +
                    " FOREIGN KEY (systemId) REFERENCES envoySystem(systemId) " +
                    "ON UPDATE CASCADE ON DELETE CASCADE)"
        )
        // Copies every stored envoy column by name, so each row keeps its serialNumber key.
        database.execSQL("INSERT INTO envoy_temporary(serialNumber, envoyId, lastReportAt, " +
                " name, partNumber, plcCommLevel, status, systemId, productionMode," +
                " createdOffline, deletedOfflineFrom, updatedOffline)" +
                " SELECT serialNumber, envoyId, lastReportAt, name, partNumber, plcCommLevel, status, " +
                "systemId, productionMode, " +
                " createdOffline, deletedOfflineFrom, updatedOffline FROM envoy"
        )
        // Dropping envoy also drops its indices, so index_Envoy_Id is recreated on the renamed
        // table below.
        database.execSQL("DROP TABLE envoy")
        database.execSQL("ALTER TABLE envoy_temporary RENAME TO envoy")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_Envoy_Id ON envoy(envoyId)")

        // The rebuilt PcsSetting puts serialNumber first as the primary key. It leaves out
        // controlledExportCurrentLimit and override, which the 6-to-7 step added, so those two
        // columns and their values are not carried over.
        database.execSQL("CREATE TABLE IF NOT EXISTS `pcs_settings_temporary` ( serialNumber TEXT PRIMARY KEY NOT NULL," +
                " enchargeOversubscription TEXT NOT NULL," +
                " mainPanelCompatibility TEXT NOT NULL, pvOversubscription TEXT NOT NULL," +
                " id INTEGER, createdOffline INTEGER, updatedOffline INTEGER)")
        database.execSQL("INSERT INTO pcs_settings_temporary(serialNumber, enchargeOversubscription, mainPanelCompatibility, " +
                " pvOversubscription, id, createdOffline, updatedOffline)" +
                " SELECT serialNumber, enchargeOversubscription, mainPanelCompatibility, " +
                " pvOversubscription, id, createdOffline, updatedOffline FROM PcsSetting")
        database.execSQL("DROP TABLE PcsSetting")
        database.execSQL("ALTER TABLE pcs_settings_temporary RENAME TO PcsSetting")

        // The PelSettings rebuild runs only when existsColumnInTable reports maxPowerExport in
        // PelSettings. Otherwise the table is left as it is.
        if(DatabaseUtil().existsColumnInTable(database,"PelSettings","maxPowerExport")){
            // installedDcCapacity changes from TEXT to INTEGER. enableDynamicLimiting, exportLimit
            // and installedDcCapacity lose their defaults and become nullable, and systemId loses
            // its NOT NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS PelSettingsTemporary (systemId INTEGER PRIMARY KEY," +
                    " enable INTEGER NOT NULL," +
                    " enableDynamicLimiting INTEGER, exportLimit INTEGER, installedDcCapacity INTEGER," +
                    " limitValue INTEGER, relayConfig TEXT)")
            // The copy is positional between the two column lists: maxPowerExport in the SELECT
            // lands in limitValue, so the old column's data survives under the new name.
            database.execSQL("INSERT INTO PelSettingsTemporary(systemId, enable, enableDynamicLimiting," +
                    " exportLimit, installedDcCapacity, limitValue, relayConfig)" +
                    " SELECT systemId, enable, enableDynamicLimiting, exportLimit, " +
                    " installedDcCapacity, maxPowerExport, relayConfig FROM PelSettings")
            database.execSQL("DROP TABLE PelSettings")
            database.execSQL("ALTER TABLE PelSettingsTemporary RENAME TO PelSettings")
        }
    }
}

/**
 * Creates extender keyed by sysId and creates NoticeInfo. It also adds the expected extender count
 * and PV module fields to envoySystem.
 */
val MIGRATION_8_TO_9 = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Keyed by sysId here, so there is at most one extender per system until the 9-to-10 step
        // rekeys the table by serialNumber.
        database.execSQL("CREATE TABLE IF NOT EXISTS `extender` (`sysId` INTEGER NOT NULL," +
                " `serialNumber` TEXT," +
                " `reportingEnvoy` TEXT," +
                " `partNumber` TEXT," +
                " `lastReport` TEXT," +
                " `created` TEXT," +
                " `firmwareVersion` TEXT," +
                " `status` TEXT," +
                " `createdOffline` INTEGER NOT NULL," +
                " `updatedOffline` INTEGER NOT NULL," +
                " `deletedOfflineFrom` INTEGER," +
                " PRIMARY KEY(`sysId`))")
        // NOT NULL with DEFAULT 0, so stored systems get an expected extender count of 0.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expectedExtenderCount INTEGER NOT NULL DEFAULT 0")

        // pvManufacturer, pvModel and pvModuleType are nullable INTEGER columns. The 10-to-11 step
        // adds the TEXT name columns pvManufacturerName and pvModelName next to them.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvManufacturer INTEGER DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvModel INTEGER DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvModulePowerRating FLOAT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvModuleType INTEGER DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN microInverterAcVoltage FLOAT DEFAULT null")


        // NoticeInfo rows are keyed by the id supplied with each notice. applications,
        // dismissable, noticeType, isRead and isReadInMain are NOT NULL with no default, so every
        // insert must set them.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS NoticeInfo (id INTEGER PRIMARY KEY NOT NULL," +
                " message TEXT," +
                " startDate TEXT, endDate TEXT, createdAt TEXT, updatedAt TEXT," +
                " locale TEXT, applications INTEGER NOT NULL," +
                " dismissable INTEGER NOT NULL," +
                " status TEXT, noticeType INTEGER NOT NULL," +
                " countryCode TEXT," +
                " imageHref TEXT," +
                " imageLgUrl TEXT," +
                " imageMdUrl TEXT," +
                " imageSmUrl TEXT," +
                " isRead INTEGER NOT NULL," +
                " isReadInMain INTEGER NOT NULL)"
        )

    }
}

/**
 * Rekeys extender from sysId to serialNumber, then adds envoySystem meter flags, grid_profile
 * stateNames and an inverter phase column.
 */
val MIGRATION_9_TO_10 = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // serialNumber becomes the primary key and sysId a plain NOT NULL column, so after this
        // step a system can have several extenders.
        database.execSQL("CREATE TABLE IF NOT EXISTS `extender_temporary` ( serialNumber TEXT PRIMARY KEY NOT NULL," +
                " sysId INTEGER NOT NULL," +
                " reportingEnvoy TEXT, partNumber TEXT, lastReport TEXT, created TEXT," +
                " firmwareVersion TEXT, status TEXT, deletedOfflineFrom INTEGER," +
                " createdOffline INTEGER NOT NULL, updatedOffline INTEGER NOT NULL)")
        // Each old row's serialNumber becomes the primary key, so the copy needs those values to
        // be non-null and distinct. Otherwise the INSERT fails and the whole upgrade rolls back.
        database.execSQL("INSERT INTO extender_temporary(serialNumber, sysId, reportingEnvoy, " +
                " partNumber, lastReport,created,firmwareVersion," +
                "status, deletedOfflineFrom, createdOffline, updatedOffline)" +
                " SELECT serialNumber, sysId, reportingEnvoy, partNumber, lastReport," +
                "created,firmwareVersion,status, deletedOfflineFrom, createdOffline, updatedOffline" +
                " FROM extender"
        )
        database.execSQL("DROP TABLE extender")
        database.execSQL("ALTER TABLE extender_temporary RENAME TO extender")

        // dorveRaEnabled and consumptionMeterEnabled are NOT NULL, so stored systems get 0 for
        // both.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN dorveRaEnabled INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN consumptionMeterEnabled INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE grid_profile ADD COLUMN stateNames TEXT DEFAULT null")
        database.execSQL("ALTER TABLE inverter ADD COLUMN phase TEXT")
    }
}

/**
 * Adds envoySystem fields for circuit phase, PV names, walkthrough, previous battery SOCs and
 * power limiting. It also adds array dimensions, drops module and extends torrilia.
 */
val MIGRATION_10_TO_11 = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN envoyCircuitPhase TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvManufacturerName TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvModelName TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN homeWalkthroughComplete INTEGER NOT NULL DEFAULT 0")
        // The three previous SOC columns are NOT NULL and start at 0 for stored systems.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN previousBatterySocSavings INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN previousBatterySocSelfConsumption INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN previousBatterySocFullBackup INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN limitEnchargePower INTEGER DEFAULT 0 NOT NULL")
        // pvModulePowerRatingDouble is REAL, next to the FLOAT pvModulePowerRating added in
        // 8-to-9. Both read null for rows stored before they were added.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN pvModulePowerRatingDouble REAL DEFAULT null")
        // rows and columns are nullable INTEGER with no default, so stored arrays read null for
        // both.
        database.execSQL("ALTER TABLE array ADD COLUMN rows INTEGER")
        database.execSQL("ALTER TABLE array ADD COLUMN columns INTEGER")
        // This DROP TABLE has no IF EXISTS, so the step needs module to exist, and all its rows
        // are discarded.
        database.execSQL("DROP TABLE module")
        // skuId, id and lastReport are all nullable, so stored torrilia rows read null for them.
        database.execSQL("ALTER TABLE torrilia ADD COLUMN skuId TEXT DEFAULT null")
        database.execSQL("ALTER TABLE torrilia ADD COLUMN id INTEGER DEFAULT null")
        database.execSQL("ALTER TABLE torrilia ADD COLUMN lastReport TEXT DEFAULT null")
    }
}

/**
 * Adds hardwareAssemblyNumber to extender and rebuilds generators and EnsembleDevice. It also adds
 * zalleRio columns to envoy, creates firebaseZalleRio and adds three envoySystem columns.
 */
val MIGRATION_11_TO_12 = object : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE extender ADD COLUMN hardwareAssemblyNumber TEXT DEFAULT null")
        // generators is rebuilt to change maxContGenAmps from INTEGER to FLOAT. All other columns
        // keep their types, and the four flag columns keep NOT NULL DEFAULT 0.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `generators_temporary` ( sysId INTEGER PRIMARY KEY NOT NULL," +
                " id TEXT, manufacturer TEXT, model TEXT, maxContGenAmps FLOAT," +
                " maxGenEfficiency INTEGER, minGenEfficiency INTEGER, namplateRating INTEGER," +
                " generatorType TEXT, startType TEXT, warmUpMins INTEGER, coolDownMins INTEGER," +
                " exerciseConfig TEXT, defaultSoc TEXT, schedule TEXT," +
                " createdOffline INTEGER NOT NULL, deletedOfflineFrom INTEGER," +
                " updatedOffline INTEGER NOT NULL, maxSocBeforeQuietTime INTEGER DEFAULT 0 NOT NULL," +
                " enableAutostart INTEGER DEFAULT 0 NOT NULL," +
                " isSuspended INTEGER DEFAULT 0 NOT NULL," +
                " chargeFromGen INTEGER DEFAULT 0 NOT NULL)"
        )
        // Named column lists on both sides make the copy independent of column order, and every
        // generator keeps its sysId key.
        database.execSQL("INSERT INTO generators_temporary(sysId, id, manufacturer," +
                "model, maxContGenAmps, maxGenEfficiency, minGenEfficiency, namplateRating," +
                " generatorType, startType, warmUpMins, coolDownMins, " +
                "exerciseConfig, defaultSoc," +
                "schedule, createdOffline, deletedOfflineFrom, updatedOffline," +
                " maxSocBeforeQuietTime, enableAutostart, isSuspended, chargeFromGen " +
                " )" +
                " SELECT sysId, id, manufacturer, model, maxContGenAmps, maxGenEfficiency," +
                " minGenEfficiency, namplateRating, generatorType, startType, warmUpMins," +
                " coolDownMins, exerciseConfig, defaultSoc, schedule, createdOffline," +
                " deletedOfflineFrom, updatedOffline, maxSocBeforeQuietTime, enableAutostart," +
                " isSuspended, chargeFromGen " +
                " FROM generators"
        )
        database.execSQL("DROP TABLE generators")
        database.execSQL("ALTER TABLE generators_temporary RENAME TO generators")

        // Envoy rows get a null zalleRioId and zalleRioName until they are rewritten.
        database.execSQL("ALTER TABLE envoy ADD COLUMN zalleRioId TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoy ADD COLUMN zalleRioName TEXT DEFAULT null")

        // EnsembleDevice is rebuilt with a foreign key from systemId to envoySystem that cascades
        // on update and delete, and with deviceType declared NOT NULL.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `EnsembleDevice_temporary`" +
                    " ( created TEXT, dmir TEXT, id INTEGER, lastReport TEXT, " +
                "partNumber TEXT, processorLoad TEXT, serialNumber TEXT PRIMARY KEY NOT NULL," +
                " skuId TEXT, status TEXT, reportingEnvoy TEXT, statusText TEXT," +
                " chargePercentage TEXT, encPcuDevices TEXT, gridState TEXT," +
                " zigbeeSerialNumber TEXT, zigbeeStatus TEXT, ledStatus INTEGER," +
                " solrovoRelayStat INTEGER, solrovoCurrentStat INTEGER," +
                " dcSwitchOff INTEGER, enchargeGridMode INTEGER, communicating INTEGER," +
                " backupType INTEGER NOT NULL DEFAULT null, signalStrength INTEGER, " +
                "avgTemperature INTEGER, zalleRioName TEXT, firmwareVersion TEXT," +
                " consumptionMonitor INTEGER NOT NULL DEFAULT null, systemId INTEGER," +
                " createdOffline INTEGER NOT NULL DEFAULT null, deletedOfflineFrom INTEGER," +
                " updatedOffline INTEGER NOT NULL DEFAULT null," +
                " deviceType TEXT NOT NULL DEFAULT null, der TEXT, phase TEXT," +
                " FOREIGN KEY (systemId) REFERENCES envoySystem(systemId) " +
                "ON UPDATE CASCADE ON DELETE CASCADE)"
        )
        // encPcuDevices, zigbeeStatus, ledStatus, solrovoRelayStat, solrovoCurrentStat and
        // startupPCBA are not in this column list, so those columns start as NULL in the rebuilt
        // table.
        database.execSQL(
            "INSERT INTO EnsembleDevice_temporary(created, dmir, id," +
                "lastReport, partNumber, processorLoad, serialNumber, skuId, status, reportingEnvoy," +
                " statusText, chargePercentage, gridState," +
                " zigbeeSerialNumber,dcSwitchOff, enchargeGridMode," +
                " communicating, backupType, signalStrength, avgTemperature, zalleRioName, " +
                "firmwareVersion, consumptionMonitor, systemId, createdOffline," +
                " deletedOfflineFrom, updatedOffline, deviceType, der, phase" +
                ")" +
                "SELECT created, dmir, id, lastReport," +
                " partNumber, processorLoad, serialNumber, skuId, status," +
                " reportingEnvoy, statusText, chargePercentage, gridState," +
                " zigbeeSerialNumber,dcSwitchOff, enchargeGridMode," +
                " communicating, backupType, signalStrength, avgTemperature," +
                " zalleRioName, firmwareVersion, consumptionMonitor, systemId," +
                " createdOffline, deletedOfflineFrom, updatedOffline," +
                " deviceType, der, phase" +
                " FROM EnsembleDevice"
        )
        // Dropping the old table removes its indices, so the composite index on (serialNumber,
        // systemId) is created after the rename to attach to the new table.
        database.execSQL("DROP TABLE EnsembleDevice")
        database.execSQL("ALTER TABLE EnsembleDevice_temporary RENAME TO EnsembleDevice")
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS index_EnsembleDevice_serialNumber_systemId " +
                    "ON EnsembleDevice(serialNumber, systemId)"
        )
        // Because sNo is AUTOINCREMENT, SQLite never reuses the number of a deleted row. countryId
        // and country are NOT NULL.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `firebaseZalleRio` (`sNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`countryId` TEXT NOT NULL, `country` TEXT NOT NULL, `states` TEXT)"
        )
        // provisionedEnvoys, previousBatteryMode and previousBatterySoc are nullable, so stored
        // systems read null for all three.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN provisionedEnvoys TEXT")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN previousBatteryMode TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN previousBatterySoc  FLOAT DEFAULT null")
    }
}

/**
 * Adds a DC switch popup flag to envoySystem and a NOT NULL countryEnsembleGpId column to
 * firebaseZalleRio.
 */
val MIGRATION_12_TO_13 = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN dcSwitchPopUpShown INTEGER DEFAULT 0 NOT NULL")

        database.execSQL("ALTER TABLE firebaseZalleRio ADD COLUMN countryEnsembleGpId TEXT DEFAULT '' NOT NULL")
    }
}

/**
 * Adds PV, storage mode, tariff and QuaviLio columns to envoySystem and startupPCBA to
 * EnsembleDevice. It also creates QuaviLio and adds modifiedByHomeOwner to dry_contact_info.
 */
val MIGRATION_13_TO_14 = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN installingNonDalvazaPv INTEGER  DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expectedNonDalvazaPvCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN nonDalvazaPvs TEXT DEFAULT null")
        // The column is NOT NULL, so every stored system gets the JSON text shown as its
        // storageMode rather than a null.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN storageMode TEXT DEFAULT '{\"storage_mode_name\":\"Self-Consumption\",\"set\":false}' NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN revertBatteryConfig INTEGER DEFAULT null")

        database.execSQL("ALTER TABLE envoySystem ADD COLUMN tariffImportStructure TEXT DEFAULT null")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN startupPCBA TEXT DEFAULT null")
        // Stored systems get an expectedQuaviLioCount of 0 and a null quaviLio.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expectedQuaviLioCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN quaviLio TEXT DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isDCSwitchOffPopUpShownBeforeOffGrid INTEGER DEFAULT 0 NOT NULL")
        // QuaviLio is keyed by systemId and cascades from envoySystem, so there is at most
        // one kit row per system.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `QuaviLio` (`scanned` TEXT, " +
                    " `systemId` INTEGER, PRIMARY KEY(`systemId`),  " +
                    "FOREIGN KEY (systemId) REFERENCES envoySystem(systemId) " +
                    "ON UPDATE CASCADE ON DELETE CASCADE)"
        )
        database.execSQL("CREATE INDEX IF NOT EXISTS index_QuaviLio_systemId ON QuaviLio(systemId)")
        // Stored dry_contact_info rows read 0 for modifiedByHomeOwner until they are written.
        database.execSQL("ALTER TABLE  dry_contact_info ADD COLUMN modifiedByHomeOwner INTEGER DEFAULT 0 NOT NULL")

    }
}

/**
 * Adds summary and home-owner flags to envoySystem, creates localMeterStatus and rebuilds
 * generators again. It then adds nmi to envoySystem and name and ordered to QuaviLio.
 */
val MIGRATION_14_TO_15 = object : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {

        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isSummaryReportComplete INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isHomeOwnerAccessComplete INTEGER DEFAULT 0 NOT NULL")

        // Holds one row per serialNumber with two disable flags that start at 0.
        // LocalMeterStatusDao reads and writes this table.
        database.execSQL("CREATE TABLE IF NOT EXISTS localMeterStatus (serialNumber TEXT PRIMARY KEY NOT NULL, dorveRaDisable INTEGER DEFAULT 0 NOT NULL, consumptionMeterDisable INTEGER DEFAULT 0 NOT NULL)")

        // This rebuild changes namplateRating from INTEGER to FLOAT, and otherwise matches the
        // 11-to-12 generators layout. The temporary name is free again because that earlier step
        // renamed its table to generators.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `generators_temporary` ( sysId INTEGER PRIMARY KEY NOT NULL," +
                " id TEXT, manufacturer TEXT, model TEXT, maxContGenAmps FLOAT," +
                " maxGenEfficiency INTEGER, minGenEfficiency INTEGER, namplateRating FLOAT," +
                " generatorType TEXT, startType TEXT, warmUpMins INTEGER, coolDownMins INTEGER," +
                " exerciseConfig TEXT, defaultSoc TEXT, schedule TEXT," +
                " createdOffline INTEGER NOT NULL, deletedOfflineFrom INTEGER," +
                " updatedOffline INTEGER NOT NULL, maxSocBeforeQuietTime INTEGER DEFAULT 0 NOT NULL," +
                " enableAutostart INTEGER DEFAULT 0 NOT NULL," +
                " isSuspended INTEGER DEFAULT 0 NOT NULL," +
                " chargeFromGen INTEGER DEFAULT 0 NOT NULL)"
        )


        // Both tables have the same column names, so only the declared type of namplateRating
        // changes. Values copied into it get REAL affinity; for example, a stored 5 reads back as
        // 5.0.
        database.execSQL("INSERT INTO generators_temporary(sysId, id, manufacturer," +
                "model, maxContGenAmps, maxGenEfficiency, minGenEfficiency, namplateRating," +
                " generatorType, startType, warmUpMins, coolDownMins, " +
                "exerciseConfig, defaultSoc," +
                "schedule, createdOffline, deletedOfflineFrom, updatedOffline," +
                " maxSocBeforeQuietTime, enableAutostart, isSuspended, chargeFromGen " +
                " )" +
                " SELECT sysId, id, manufacturer, model, maxContGenAmps, maxGenEfficiency," +
                " minGenEfficiency, namplateRating, generatorType, startType, warmUpMins," +
                " coolDownMins, exerciseConfig, defaultSoc, schedule, createdOffline," +
                " deletedOfflineFrom, updatedOffline, maxSocBeforeQuietTime, enableAutostart," +
                " isSuspended, chargeFromGen " +
                " FROM generators"
        )
        database.execSQL("DROP TABLE generators")
        database.execSQL("ALTER TABLE generators_temporary RENAME TO generators")

        // nmi is nullable TEXT with no default.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN nmi TEXT")
        database.execSQL("ALTER TABLE QuaviLio ADD COLUMN name TEXT")
        database.execSQL("ALTER TABLE QuaviLio ADD COLUMN ordered TEXT")
    }
}

/**
 * Adds generator status, grid_profile isCommon and provisioning completeness on envoy_provision.
 * It also adds Ensemble replacement and wiring-check columns to envoySystem.
 */
val MIGRATION_15_TO_16 = object : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // status is NOT NULL, so every stored generator takes the declared default.
        database.execSQL("ALTER TABLE generators ADD COLUMN status TEXT DEFAULT '' NOT NULL")

        database.execSQL("ALTER TABLE grid_profile ADD COLUMN isCommon INTEGER DEFAULT 0 NOT NULL")
        // areAllDevicesProvisioned is nullable, so stored provisions read null, neither 0 nor 1.
        database.execSQL("ALTER TABLE envoy_provision ADD COLUMN areAllDevicesProvisioned INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN ensembleEnvoyReplacementRequested INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN ensembleEnvoyReplacementDialogSkippedAt INTEGER DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN enchargeWiringCheckStatus INTEGER DEFAULT NULL")


    }
}

/**
 * Adds envoy count, swap reference and expected-count columns to envoySystem, and envoyRefId to
 * four device tables. It also adds two HEMS columns.
 */
val MIGRATION_16_TO_17 = object : Migration(16, 17) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN multiEnvoyDeviceCount TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN swapEnvoyRefIds TEXT DEFAULT null")

        // Adds ten expected-count columns, all NOT NULL DEFAULT 0, so every stored system expects
        // zero of each device kind until it is rewritten.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expPcuCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expNsrCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expNonDalvazaPvCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expEnchargeCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expSolrovoCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expQuaviLioCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expGeneratorCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expAcbCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expExtenderCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expMeterCount INTEGER DEFAULT 0 NOT NULL")

        // envoyRefId is added as 0 to envoy, inverter, battery and torrilia, so existing rows across
        // these tables all share the value 0.
        database.execSQL("ALTER TABLE envoy ADD COLUMN envoyRefId INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE inverter ADD COLUMN envoyRefId INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE battery ADD COLUMN envoyRefId INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE torrilia ADD COLUMN envoyRefId INTEGER DEFAULT 0 NOT NULL")
        // hemsDeviceCount and hemsGateways are nullable TEXT, null for stored systems.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN hemsDeviceCount TEXT DEFAULT null")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN hemsGateways TEXT DEFAULT null")



    }
}

/**
 * Adds a nullable lastReport column to battery, so stored batteries read null for it.
 */
val MIGRATION_17_TO_18 = object : Migration(17, 18) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE battery ADD COLUMN lastReport TEXT DEFAULT null")

    }
}

/**
 * Adds expectedIGCount to envoySystem, then creates integrator_gateway with an index on envoyId.
 */
val MIGRATION_18_TO_19 = object : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expectedIGCount INTEGER DEFAULT 0 NOT NULL")
        // Takes the same columns as the rebuilt envoy table plus category, which defaults to 1.
        // serialNumber is the key, and systemId cascades from envoySystem on update and delete.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS integrator_gateway ( " +
                    "serialNumber TEXT PRIMARY KEY NOT NULL, " +
                    "category INTEGER DEFAULT 1 NOT NULL, " +
                    "envoyId INTEGER DEFAULT 0 NOT NULL, " +
                    "lastReportAt TEXT, name TEXT, partNumber TEXT, " +
                    "plcCommLevel INTEGER DEFAULT 0, " +
                    "status TEXT, zalleRioId TEXT, zalleRioName TEXT, " +
                    "systemId INTEGER, productionMode INTEGER DEFAULT 0, " +
                    "createdOffline INTEGER DEFAULT 0 NOT NULL, " +
                    "deletedOfflineFrom INTEGER, updatedOffline INTEGER DEFAULT 0 NOT NULL,  " +
                    "FOREIGN KEY (systemId) REFERENCES envoySystem(systemId) ON UPDATE CASCADE ON DELETE CASCADE" +
                    ")"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS index_integrator_gateway_envoyId ON integrator_gateway(envoyId) "
        )


    }
}

/**
 * Adds entryDate to entrez_token, creates IEEESerialNumbers, SiteWisePreference and
 * hems_device_table, and adds two envoySystem columns.
 */
val MIGRATION_19_TO_20 = object : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Tokens stored before this step get entryDate 0.
        database.execSQL("ALTER TABLE entrez_token ADD COLUMN entryDate INTEGER DEFAULT 0 NOT NULL")
        // Keyed by systemId, so IEEESerialNumbersDao's REPLACE insert keeps one row per system.
        // serialNumbers is NOT NULL TEXT.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS IEEESerialNumbers " +
                    "( systemId INTEGER PRIMARY KEY NOT NULL," +
                    " serialNumbers TEXT DEFAULT '' NOT NULL)"
        )
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN integratorGatewayValidationCompletedTime INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("CREATE TABLE IF NOT EXISTS SiteWisePreference (systemId INTEGER PRIMARY KEY NOT NULL,fvNoteShown INTEGER DEFAULT 0 NOT NULL)")
        // Uses snake_case column names, with system_id as the primary key and hems_devices
        // nullable.
        database.execSQL("CREATE TABLE IF NOT EXISTS hems_device_table (system_id INTEGER PRIMARY KEY NOT NULL,hems_devices TEXT DEFAULT null)")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN reprovRequired INTEGER DEFAULT 0 NOT NULL")

    }
}

/**
 * Adds envoy swVersion, generator controlType and third-party storage and wiring flags to
 * envoySystem, then creates AggregatePelSettings.
 */
val MIGRATION_20_TO_21 = object : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoy ADD COLUMN swVersion TEXT DEFAULT NULL")
        database.execSQL("ALTER TABLE generators ADD COLUMN controlType INTEGER DEFAULT null")
        // hasThirdPartyStorage is NOT NULL DEFAULT 0. The 26-to-27 step copies it into the
        // nullable hasThirdPartyStorageSystem.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN hasThirdPartyStorage INTEGER DEFAULT 0 NOT NULL")
        // Has DEFAULT 0 but no NOT NULL, so the column can still hold null.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isGatewayWiringCheckCompleted INTEGER DEFAULT 0")
        // Keyed by serialNumber, so AggregatePelSettingsDao's REPLACE inserts keep one row per
        // serial. Its offline query filters on createdOffline and updatedOffline.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS AggregatePelSettings (`pelSettings` TEXT, `id` INTEGER, " +
                "`serialNumber` TEXT NOT NULL, `createdOffline` INTEGER, `updatedOffline` INTEGER, PRIMARY KEY(`serialNumber`))"
        )
    }
}

/**
 * Adds briveLinComplete, set to 0 for stored systems.
 */
val MIGRATION_21_TO_22 = object : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN briveLinComplete INTEGER DEFAULT 0 NOT NULL")
    }
}

/**
 * Adds EnsembleDevice board fields, PelSettings slewRate and several envoySystem columns. It also
 * creates grid_connection_type, ev_charger_table, name_plate_rating and pim_info.
 */
val MIGRATION_22_TO_23 = object : Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN bmccNumber TEXT DEFAULT null")
        database.execSQL("ALTER TABLE EnsembleDevice ADD COLUMN e3Board TEXT DEFAULT null")
        // Added to whichever PelSettings layout exists, whether or not the 7-to-8 rebuild ran.
        database.execSQL("ALTER TABLE PelSettings ADD COLUMN slewRate FLOAT DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN newIqscAdded INTEGER DEFAULT 0 NOT NULL")
        // type INTEGER PRIMARY KEY is an alias for SQLite's rowid. GridConnectionTypeDao inserts
        // with ABORT, so inserting a type that is already stored fails.
        database.execSQL("CREATE TABLE IF NOT EXISTS grid_connection_type (type INTEGER PRIMARY KEY," +
                "value TEXT DEFAULT NULL)")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN gridConnectionType TEXT DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN batteryPcsSettings TEXT DEFAULT NULL")
        // expectedSelreRoCount starts at 0. ev_charger_table, created next, keeps one row per
        // system_id.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN expectedSelreRoCount INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("CREATE TABLE IF NOT EXISTS ev_charger_table (system_id INTEGER PRIMARY KEY NOT NULL,ev_chargers TEXT DEFAULT null)")
        // Keyed by id. mainFuseRating is INTEGER here, and the 25-to-26 step recreates the table
        // to make it REAL.
        database.execSQL("CREATE TABLE IF NOT EXISTS name_plate_rating (id INTEGER PRIMARY KEY NOT NULL, country TEXT, " +
                "batteryType TEXT, derateNpRating FLOAT, pcsType INTEGER, currentLimit INTEGER, activePcuCount INTEGER, mainFuseRating INTEGER)")
        // havePermissionToOperate is nullable with no default value, so stored systems read null.
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN havePermissionToOperate INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE torrilia ADD COLUMN isValidated INTEGER DEFAULT 0 NOT NULL")
        // Keyed by countryCode, one row per country code. threshold is FLOAT, and curve and
        // phaseSupported are nullable TEXT.
        database.execSQL("CREATE TABLE IF NOT EXISTS pim_info (countryCode TEXT PRIMARY KEY NOT NULL," +
                "threshold FLOAT,curve TEXT DEFAULT null,phaseSupported TEXT DEFAULT null)")


    }
}

/**
 * Adds a nullable skuId to envoy.
 */
val MIGRATION_23_TO_24 = object : Migration(23, 24) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoy ADD COLUMN skuId TEXT DEFAULT NULL")
    }
}

/**
 * Adds nullable TEXT columns provisionedEncharges and provisionedEnpowers to envoySystem.
 */
val MIGRATION_24_TO_25 = object : Migration(24, 25) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN provisionedEncharges TEXT DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN provisionedEnpowers TEXT DEFAULT NULL")
    }
}

/**
 * Adds batteryMode, recreates name_plate_rating, creates the five app default settings tables and
 * adds thirdPartyStorageManufacturerName.
 */
val MIGRATION_25_TO_26 = object : Migration(25, 26) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN batteryMode TEXT DEFAULT NULL")
        // Recreate name_plate_rating so that mainFuseRating becomes REAL
        database.execSQL("DROP TABLE IF EXISTS name_plate_rating_old")
        // Dropping any existing name_plate_rating_old first lets this rename succeed even when a
        // table by that name is present.
        database.execSQL("ALTER TABLE name_plate_rating RENAME TO name_plate_rating_old ")
        database.execSQL("CREATE TABLE IF NOT EXISTS name_plate_rating (id INTEGER PRIMARY KEY NOT NULL, country TEXT, " +
                "batteryType TEXT, derateNpRating FLOAT, pcsType INTEGER, currentLimit INTEGER, activePcuCount INTEGER, mainFuseRating REAL)")
        // SELECT * copies by position, so it relies on the old and new tables having the same
        // eight columns in the same order. mainFuseRating values gain REAL affinity; for example,
        // 63 reads back as 63.0.
        database.execSQL(
            "INSERT INTO name_plate_rating SELECT * FROM name_plate_rating_old"
        )
        // Removes the renamed copy once its rows are in the new table.
        database.execSQL("DROP TABLE IF EXISTS name_plate_rating_old")

        // app_default_settings_type is the root. app_default_settings references it, and the sub
        // type, countries and config tables reference app_default_settings, all with ON DELETE
        // CASCADE, so deleting a type removes its whole subtree when foreign keys are enforced.
        database.execSQL("CREATE TABLE IF NOT EXISTS app_default_settings_type (settingsTypeId INTEGER PRIMARY KEY NOT NULL," +
                "settingName TEXT NOT NULL,settingsType TEXT NOT NULL)")

        // When foreign keys are enforced, each settings row needs an existing settingsTypeId.
        database.execSQL("CREATE TABLE IF NOT EXISTS app_default_settings (settingsId INTEGER PRIMARY KEY NOT NULL," +
                "settingsTypeId INTEGER NOT NULL, FOREIGN KEY (settingsTypeId) " +
                "REFERENCES app_default_settings_type(settingsTypeId) ON UPDATE CASCADE ON DELETE CASCADE)")

        // Only settingsId carries a foreign key here; settingsTypeId is a plain NOT NULL column.
        database.execSQL("CREATE TABLE IF NOT EXISTS app_default_settings_sub_type (subTypeId INTEGER PRIMARY KEY NOT NULL," +
                "settingsId INTEGER NOT NULL,settingsTypeId INTEGER NOT NULL, FOREIGN KEY (settingsId) " +
                "REFERENCES app_default_settings(settingsId) ON UPDATE CASCADE ON DELETE CASCADE)")

        database.execSQL("CREATE TABLE IF NOT EXISTS app_default_config_countries (configCountryId INTEGER PRIMARY KEY NOT NULL," +
                "settingsId INTEGER NOT NULL,country TEXT NOT NULL, FOREIGN KEY (settingsId) " +
                "REFERENCES app_default_settings(settingsId) ON UPDATE CASCADE ON DELETE CASCADE)")

        // Stores keyName and value as NOT NULL TEXT pairs, each tied to a settingsId.
        database.execSQL("CREATE TABLE IF NOT EXISTS app_default_config (configId INTEGER PRIMARY KEY NOT NULL," +
                "settingsId INTEGER NOT NULL,keyName TEXT NOT NULL,value TEXT NOT NULL," +
                "FOREIGN KEY (settingsId) REFERENCES app_default_settings(settingsId) " +
                "ON UPDATE CASCADE ON DELETE CASCADE)")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN thirdPartyStorageManufacturerName TEXT DEFAULT NULL")
    }
}

/**
 * Adds grid voltage and MIL columns to name_plate_rating and two nullable flags to envoySystem,
 * then fills hasThirdPartyStorageSystem from hasThirdPartyStorage.
 */
val MIGRATION_26_TO_27 = object : Migration(26, 27) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // All five new columns are nullable, so rows stored before this step read null for them.
        database.execSQL("ALTER TABLE name_plate_rating ADD COLUMN gridVoltage FLOAT DEFAULT null")
        database.execSQL("ALTER TABLE name_plate_rating ADD COLUMN milUnit TEXT DEFAULT null")
        database.execSQL("ALTER TABLE name_plate_rating ADD COLUMN minMilA REAL DEFAULT null")
        database.execSQL("ALTER TABLE name_plate_rating ADD COLUMN maxMilA REAL DEFAULT null")
        database.execSQL("ALTER TABLE name_plate_rating ADD COLUMN biDirectional INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN isBatteryPhaseValidationCompleted INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE envoySystem ADD COLUMN hasThirdPartyStorageSystem INTEGER DEFAULT NULL")
        // The CASE has no ELSE, so 1 maps to 1, 0 maps to 0, and any other value maps to null; a
        // stored 2 would become null. Because hasThirdPartyStorage is NOT NULL DEFAULT 0, a null
        // source value cannot occur.
        database.execSQL("UPDATE envoySystem SET hasThirdPartyStorageSystem = CASE hasThirdPartyStorage WHEN 1 THEN 1 WHEN 0 THEN 0 END")
    }
}
