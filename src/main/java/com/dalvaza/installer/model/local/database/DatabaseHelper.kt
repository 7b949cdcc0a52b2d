package com.dalvaza.installer.model.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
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

/**
 * Every table Room manages must be listed here. Adding or changing one needs a version bump and a
 * matching migration, or existing installs fail to open the database.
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
 * Room looks up these converters by type when it stores columns that SQLite cannot hold directly.
 * If two converters handle the same type, Room cannot tell which one to use.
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
 * Single Room database for the app. Each abstract getter below is filled in by Room's generated
 * code.
 */
abstract class DatabaseHelper: RoomDatabase() {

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


    // Process-wide singleton. Callers share one connection pool, not one per screen.
    companion object {

        /**
         * Written only inside the synchronized block. A read outside the lock may still see null,
         * and then the second check inside the lock stops a second build.
         */
        private var INSTANCE: DatabaseHelper? = null

        /**
         * Changing this name opens a new, empty file and leaves the old data behind.
         */
        private const val DB_NAME = "installer_toolkit_database"

        /**
         * Double-checked locking. The fast path skips the lock once the instance exists. Passing
         * applicationContext keeps the singleton from holding on to an Activity.
         */
        fun getInstance(context: Context): DatabaseHelper =  INSTANCE ?: synchronized(DatabaseHelper::class) {
            // Every step from 1 up to 27 must be registered. If a step is missing, Room throws
            // when it opens an older file, because no destructive fallback is set.
            // allowMainThreadQueries turns off Room's main-thread check, so the blocking DAO
            // methods can run on the UI thread.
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
