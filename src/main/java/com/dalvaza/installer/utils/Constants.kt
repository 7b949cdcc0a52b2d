package com.dalvaza.installer.utils

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.FilterData
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.core.data.tariffandstorage.Day
import java.net.URI

class Constants {

    enum class ButtonState {
        NEXT,
        SKIP,
        TRY_AGAIN
    }

    /** Folder names under the app's files directory. */
    class FilePath {
        companion object {
            val CONFIG = "config"
            val DALVAZA = "dalvaza"
            val GRID_PROFILES = "grid_profiles"
            val LOGS = "logs/device"
            val REPORTS = "reports"
            val SECURITY = "security"
            val SUPPORT = "support"
        }
    }

    enum class LoadType {
        NET_CONSUMPTION,
        TOTAL_CONSUMPTION
    }

    /**
     * The cloud the app talks to. Every address below is a default: the setting named by
     * [CLOUD_URL_SETTING] (a system property, e.g. a loopback server of the tests) replaces the
     * scheme, host and port of each one and keeps its path.
     */
    enum class Environment(val envName: String, private val cloudHost: String, private val webHost: String) {
        QA2("qa2", "https://api-qa2.portal.example/", "https://qa.portal.example/"),
        QA4("qa4", "https://api-qa4.portal.example/", "https://qa4.portal.example/"),
        REL("rel", "https://api-rel.portal.example/", "https://rel.portal.example/"),
        PREPROD("preprod", "https://api-preprod.portal.example/", "https://preprod.portal.example/"),
        PRODUCTION("production", "https://api.portal.example/", "https://portal.example/");

        /** The given address under the cloud setting; also for the addresses of the asset env.json (SystemUtils.getDynamicUrlForEnv). */
        fun setting(url: String): String {
            val base = java.lang.System.getProperty(CLOUD_URL_SETTING)?.takeIf { it.isNotBlank() } ?: return url
            val path = URI(url).rawPath?.removePrefix("/").orEmpty()
            val query = URI(url).rawQuery?.let { "?$it" }.orEmpty()
            return base.trimEnd('/') + "/" + path + query
        }

        val serverUrl: String get() = setting(cloudHost)
        val serverHost: String get() = URI(serverUrl).let { "${it.scheme}://${it.authority}" }
        val websiteUrl: String get() = setting(webHost)
        val entrezUrl: String get() = setting("${cloudHost}entrez/")
        val serviceUrl: String get() = setting("${cloudHost}service/")
        val storeUrl: String get() = setting("${webHost}store/")
        val versionHistoryUrl: String get() = setting("${webHost}itk/version_history")
        val activationsStgUrl: String get() = setting("${cloudHost}activations/")
        val activationsUiUrl: String get() = setting("${webHost}activations-ui/?fromITK=true&siteid=")
        val webActivationUrl: String get() = setting("${webHost}activations/new")
        val evseWebViewUrl: String get() = setting("${webHost}evse/")
        val quaviLioHardwareUrl: String get() = setting("${webHost}hardware/")
        val dalvazaDotComUrl: String get() = setting(webHost)
        val privacyUrl: String get() = setting("${webHost}privacy")
        val aboutToolkit: String get() = setting("${webHost}about-toolkit")

        /** The maps web API (place search): [MAPS_URL_SETTING] replaces the public address. */
        val mapsApiUrl: String get() = java.lang.System.getProperty(MAPS_URL_SETTING)?.takeIf { it.isNotBlank() } ?: "https://maps.googleapis.com/maps/api/"

        /** Keys of the cloud's services: set on the machine through the same kind of setting. */
        val oAuth2Key: String get() = java.lang.System.getProperty("itk.oauth2.key").orEmpty()
        val oAuth2Secret: String get() = java.lang.System.getProperty("itk.oauth2.secret").orEmpty()
        val googleApiKey: String get() = java.lang.System.getProperty("itk.google.api.key").orEmpty()
        val gcmSenderId: String get() = java.lang.System.getProperty("itk.gcm.sender.id").orEmpty()
        val projectId: String get() = java.lang.System.getProperty("itk.firebase.project.id").orEmpty()
        val storageBucket: String get() = java.lang.System.getProperty("itk.firebase.storage.bucket").orEmpty()
        val applicationId: String get() = java.lang.System.getProperty("itk.firebase.application.id").orEmpty()
        val sfdcOrgId: String get() = java.lang.System.getProperty("itk.sfdc.org.id").orEmpty()
        val sfdcDeploymentId: String get() = java.lang.System.getProperty("itk.sfdc.deployment.id").orEmpty()
        val sfdcButtonIdNA: String get() = java.lang.System.getProperty("itk.sfdc.button.na").orEmpty()
        val sfdcButtonIdApac: String get() = java.lang.System.getProperty("itk.sfdc.button.apac").orEmpty()
        val sfdcPod: String get() = java.lang.System.getProperty("itk.sfdc.pod").orEmpty()
    }

    /** Names of the environments as the dynamic URL mapping and the switcher use them. */
    object Env {
        const val QA2 = "qa2"
        const val QA4 = "qa4"
        const val REL = "rel"
        const val PRE_PRODUCTION = "preprod"
        const val PRODUCTION = "production"
    }

    /**
     * SECONDS_120, SECONDS_300 and SECONDS_480 are counts of seconds (callers multiply them);
     * the others are milliseconds.
     */
    object TimeConstants {
        const val HALF_SECOND = 500L
        const val SECONDS_1 = 1_000L
        const val SECONDS_2 = 2_000L
        const val SECONDS_10 = 10_000L
        const val SECONDS_15 = 15_000L
        const val SECONDS_20 = 20_000L
        const val SECONDS_25 = 25_000L
        const val SECONDS_30 = 30_000L
        const val SECONDS_45 = 45_000L
        const val SECONDS_60 = 60_000L
        const val SECONDS_90 = 90_000L
        const val SECONDS_120 = 120
        const val SECONDS_300 = 300
        const val SECONDS_480 = 480
        const val MINUTES_2 = 120_000L
        const val MINUTES_5 = 300_000L
        const val MINUTES_7 = 420_000L
        const val MINUTES_30 = 1_800_000L
    }

    object SupportViewType {
        const val TYPE_SUPPORT_HEADER = 0
        const val TYPE_SUPPORT_ITEM = 1
    }

    enum class OwnerType {
        RESIDENTIAL,
        COMMERCIAL,
        OTHER
    }

    enum class ScannerType {
        OLD_WAY,
        AIM_TO_SELECT
    }

    enum class GeneratorToken {
        AVAILABLE,
        ASSIGNED_TO_SITE,
        NOT_AVAILABLE
    }

    object PhaseType {
        val PHASE = arrayOf("L1", "L2", "L3")
    }

    enum class SeasonPeak(@StringRes private val mText: Int, @DrawableRes val icon: Int) {
        WINTER(R.string.winter, R.drawable.ic_winter),
        SPRING(R.string.spring, R.drawable.ic_spring),
        SUMMER(R.string.summer, R.drawable.ic_summer),
        FALL(R.string.fall, R.drawable.ic_fall),
        ALL_YEAR_LONG(R.string.all_year_long, 0);

        fun getText(context: Context): String {
            return context.getString(mText)
        }
    }

    enum class EnumDay(@StringRes val text: Int, val days: String) {
        WEEKDAYS(R.string.weekdays, "Mon,Tue,Wed,Thu,Fri"),
        WEEKEND(R.string.weekend, "Sun,Sat"),
        ALL_DAYS(R.string.all_days, "Mon,Tue,Wed,Thu,Fri,Sun,Sat");

        fun getText(context: Context): String {
            return context.getString(text)
        }
    }

    /** A row of the rate screens: the month it starts in and whether that month repeats. */
    open class SeasonItem(var start: Int = 0) {
        var monthError: Boolean = false
    }

    /** A flat-rate season: the weekday and weekend rates, -1 when not set. */
    class SingleSeasonItem(var weekdays: Float = -1f, var weekend: Float = -1f) : SeasonItem() {
        var weekDayError: Boolean = false
        var weekEndError: Boolean = false
    }

    /** A time-of-use season: its peak and the weekday (or all-days) and weekend schedules. */
    class TouSeasonItem(
        var peak: SeasonPeak? = null,
        start: Int = 0,
        var weekdays: Day? = Day(),
    ) : SeasonItem(start) {
        var weekend: Day? = null

        constructor(weekdays: Day?) : this(null, 0, weekdays)
    }

    /** The activation stages of a site; a stage number is the ordinal plus one. */
    enum class Stage {
        STARTED,
        CONNECTING,
        VERIFYING,
        READY,
        COMPLETE
    }

    enum class Status {
        NORMAL,
        WARNING,
        ERROR,
        COMM,
        UNKNOWN
    }

    enum class BatteryModeStatus {
        NONE,
        EXPORT_ONLY,
        IMPORT_ONLY,
        FULL_EXPORT
    }

    enum class EnchargeScanOptions {
        CREATE_ARRAY,
        SCAN_ENCHARGES,
        CANCEL
    }

    enum class MicroInverterScanOptions {
        SCAN_MICROINVERTERS,
        CREATE_ARRAY,
        ADD_SERIES_NUM_ZIGBEE,
        ADD_SERIES_NUM_IQ_GATEWAY,
        DO_NOT_ADD_SERIES_NUM,
        CANCEL
    }

    enum class EnsembleReplacementValidationResult {
        NONE,
        VALID,
        DEVICE_NOT_FOUND,
        PART_OF_ACTIVE_DEVICE
    }

    enum class EnchargeOverSubscriptionStatus(@StringRes val mText: Int) {
        ENABLED(R.string.enabled),
        DISABLED(R.string.disabled),
        CHECK_FOR_COMPATIBILITY(R.string.check_for_compatibility),
        COMPATIBLE_NO_UPGRADE_NEEDED(R.string.compatible_no_upgrade_needed)
    }

    enum class MeterPhase(val phaseCount: Int) {
        NONE(0),
        SINGLE(1),
        SPLIT(2),
        THREE(3),
        MAX_AVAILABLE(4)
    }

    /** Envoys known to the app when no app config has been downloaded yet. */
    enum class EnvoyType(
        val partNumber: String,
        val canChangePhase: Boolean,
        val defaultPhase: MeterPhase,
        val envName: String,
    ) {
        ENVOY_R_NA("800-00069", false, MeterPhase.NONE, "Envoy-R"),
        ENVOY_S_STANDARD_NA("800-00551", false, MeterPhase.NONE, "Envoy-S Standard"),
        ENVOY_S_METERED_NA("800-00550", true, MeterPhase.SPLIT, "Envoy-S Metered"),
        ENVOY_S_METERED_3P("800-00540", true, MeterPhase.THREE, "Envoy-S Metered 3P"),
        ENVOY_S_METERED_EU("800-00552", true, MeterPhase.SINGLE, "Envoy-S Metered EU"),
        ENVOY_S_EU_3P("800-00554", true, MeterPhase.THREE, "Envoy-S Metered EU 3P"),
        IQ_ENVOY("800-00555", true, MeterPhase.MAX_AVAILABLE, "IQ Envoy"),
        IQ_COMBINER("800-00654", true, MeterPhase.MAX_AVAILABLE, "IQ Combiner");

        companion object {
            fun getEnvoyForPartNumber(partNumber: String): EnvoyType =
                entries.firstOrNull { it.partNumber == partNumber } ?: IQ_ENVOY
        }
    }

    enum class IQ8ErrorCode(val errorCode: Int) {
        ERROR_CODE_38(38),
        ERROR_CODE_39(39)
    }

    enum class EnumFirmwareFiles(val text: String) {
        UPGRADE_FILES("upgrade_files"),
        PKG_VERSION("pkg_version"),
        MOBILE_PKG_INFO("mobile_pkg_info"),
        ALL_FILES("all_files");

        /** Every single file name, comma separated, for a request that asks for all of them. */
        val allText: String
            get() = entries.filter { it != ALL_FILES }.joinToString(",") { it.text }
    }

    enum class EnvoyUpgradeReasonCodes(val code: Int) {
        R2500(2500), R2501(2501), R2502(2502), R2503(2503), R2504(2504), R2505(2505),
        R2506(2506), R2507(2507), R2508(2508), R2509(2509), R2510(2510), R2511(2511),
        R2512(2512), R2513(2513), R2514(2514), R2515(2515), R2517(2517), R2518(2518);

        companion object {
            fun fromCode(code: Int): EnvoyUpgradeReasonCodes? = entries.firstOrNull { it.code == code }
        }
    }

    object DeviceCountry {
        val NORTH_AMERICAN_COUNTRIES = listOf("US", "CA", "MX", "PR")
        val NA_COUNTRIES_US_PR = listOf("US", "PR")
    }

    object System {
        const val SYSTEM_ID = "system_id"
    }

    object TextSize {
        const val SIZE_14SP = 14f
        const val SIZE_16SP = 16f
    }

    object BundleKeys {
        const val KEY_CLOUD_HTTP_STATUS = "key_cloud_http_status"
    }

    object ProductFlavors {
        const val QA = "qa"
        const val PRODUCTION = "production"
    }

    object EnchargeHealthCheckStates {
        val permissibleStates = listOf("ENCHG_STATE_READY", "ENCHG_STATE_IDLE", "ENCHG_STATE_CHARGING", "ENCHG_STATE_DISCHARGING")
    }

    object M215MICROS {
        const val m215 = "M215"
    }

    object FilterType {
        fun getFilterOptions(names: ArrayList<String>): ArrayList<FilterData> =
            names.mapTo(ArrayList()) { FilterData(it) }
    }

    /**
     * Part-number lists of envoy and micro-inverter families. Each one comes from the downloaded
     * app config where it lists the family, else from the built-in list.
     */
    object IQEnvoy {
        val ENVOYS = listOf("800-00555", "800-00654")
        fun getIQEnvoy(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-IQ", ENVOYS)
    }

    object MSeriesEnvoy {
        val ENVOYS = listOf("800-00540", "800-00550", "800-00552", "800-00554")
        fun getMSeriesEnvoy(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-M", ENVOYS)
    }

    object PcsNonCompatibleEnvoy {
        val ENVOYS = listOf("800-00069", "800-00071", "800-00240", "800-00243", "800-00242", "800-00270")
    }

    object SMeteredROWEnvoy {
        val ENVOYS = listOf("800-00552", "800-00554", "800-00648")
        fun getSMeteredROWEnvoy(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-S-ROW", ENVOYS)
    }

    object MeteredEnvoys {
        val ENVOYS = listOf("800-00540", "800-00550", "800-00552", "800-00554", "800-00555", "800-00653", "800-00654")
        fun getMeteredEnvoys(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-METERED", ENVOYS)
    }

    object EnsembleROWEnvoy {
        val ENVOYS = listOf("800-00648")
        fun getEnsembleROWEnvoy(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-ENSEMBLE-ROW", ENVOYS)
    }

    object Ensemble3Dot0Envoy {
        val ENVOYS = listOf("800-00654")
        fun getEnsemble3Dot0Envoy(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-ENSEMBLE-3", ENVOYS)
    }

    object QDEnvoy {
        val ENVOYS = listOf("800-00681")
        fun getQDEnvoy(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-QD", ENVOYS)
    }

    object EnvoyRPartNumbers {
        val ENVOYS = listOf("800-00069", "800-00071", "800-00240", "800-00243", "800-00242", "800-00270")
        fun getEnvoyRPartNumbers(context: Context?): List<String> = envoysOfFamily(context, "ENVOY-R", ENVOYS)
    }

    object IQ8Inverters {
        val INVERTERS = arrayOf<Any?>("800-01127", "800-01135", "800-01136", "800-01137")
        fun getIq8MicroInverters(context: Context?): ArrayList<String> =
            ArrayList(microsOfType(context, listOf("IQ8", "IQ8+", "IQ8M", "IQ8A"), INVERTERS.filterIsInstance<String>()))
    }

    object IQ8DMICROS {
        val INVERTERS = listOf("800-01711", "800-01714")
        fun getIQ8DGroupPartNumbers(context: Context?): ArrayList<String> =
            ArrayList(microsOfType(context, listOf("IQ8D", "IQ8H-3P", "IQ8P-3P"), INVERTERS))
    }

    companion object {
        /** The system property that points every cloud address at another server. */
        const val CLOUD_URL_SETTING = "itk.cloud.url"

        /** The system property that points the maps web API (place search) at another server. */
        const val MAPS_URL_SETTING = "itk.maps.url"

        /** The system the user is working on, as last loaded or saved. */
        @JvmField var enSystem: EnSystem? = null

        fun setEnSystem(system: EnSystem?) {
            enSystem = system
        }

        var canShowTariffAlert = true
        var isRetryQueue = false
        var CURRENCY_CODE = "$"
        var batteryStatus: String? = null
        const val BATTERY_MODE_TO_BE_PROVISIONED = "to_be_provisioned"

        val environments = arrayOf(Env.QA2, Env.QA4, Env.REL, Env.PRE_PRODUCTION, Env.PRODUCTION)

        const val RELAY_OPEN = "open"
        const val RELAY_CLOSED = "closed"
        const val DER_ONE_STATE_CLOSED = 1
        const val PHASE_COUNT_NA = 2
        const val PHASE_COUNT_OTHER = 3
        const val ENSEMBLE_ENVOY_REF_ID = 0
        /**
         * IQ System Controller error flags (bits of solrovo_error_flags) that the app asks the
         * gateway to clear: manual override is EP_ERR_FLAG_MANUAL_OVR (bit 18), on RoW sites too;
         * the PV breaker error takes the next bit.
         */
        const val MANUAL_OVERRIDE_ERROR = 1 shl 18
        const val MANUAL_OVERRIDE_ERROR_ROW = MANUAL_OVERRIDE_ERROR
        const val PV_BREAKER_OPEN = 1 shl 22
        const val INTENT_FILTER_REFRESH_VIEW_FOR_ENVOY_AVAILABILITY_FAILURE =
            "com.dalvaza.installer.REFRESH_VIEW_FOR_ENVOY_AVAILABILITY_FAILURE"

        val IV_VECTOR = byteArrayOf(0x1F, 0x2E, 0x3D, 0x4C, 0x5B, 0x6A, 0x79, 0x08, 0x17, 0x26, 0x35, 0x44, 0x53, 0x62, 0x71, 0x00)

        val METER_ENABLE_STATUS = listOf("enabled", "normal")
        val MI_ERROR_RANGE = 30..49
        val MI_IQ8_RANGE = 38..38
        val MI_IQ8D_RANGE = 39..39
        val ENCHARGE_DISCHARGE_TEST_SUPPORTED_COUNTRIES = listOf("US", "PR", "AU")

        /** Short part number to micro-inverter type, when the app config does not list it. */
        val microinvertersTypes = hashMapOf(
            "800-00630" to "IQ7",
            "800-00631" to "IQ7+",
            "800-00632" to "IQ7X",
            "800-00633" to "IQ7A",
            "800-00634" to "IQ6",
            "800-00635" to "IQ6+",
            "800-01127" to "IQ8",
            "800-01135" to "IQ8+",
            "800-01136" to "IQ8M",
            "800-01137" to "IQ8A",
            "800-01711" to "IQ8D",
            "800-01714" to "IQ8H-3P",
            "880-01479" to "IQ7G",
            "883-01479" to "IQ7G",
            "800-01338" to "IQ7G",
            "800-00215" to "M215",
        )

        /** AC output of each micro-inverter type, in kW. */
        val microinverterACSize = hashMapOf(
            "IQ6" to 0.24, "IQ6+" to 0.29, "IQ7" to 0.24, "IQ7+" to 0.295, "IQ7X" to 0.315,
            "IQ7A" to 0.349, "IQ8" to 0.245, "IQ8+" to 0.29, "IQ8M" to 0.325, "IQ8A" to 0.349,
            "IQ8H-3P" to 0.38, "IQ8D" to 0.54,
        )

        /**
         * Power-on rating of each micro-inverter type, in kW (the power-ratio sums divide it by
         * the 1.92 kW a battery covers).
         */
        val MicroinvertersPowerOnTypes: HashMap<String, Float> = hashMapOf(
            "IQ6" to 0.24f, "IQ6+" to 0.29f, "IQ7" to 0.24f, "IQ7+" to 0.295f, "IQ7X" to 0.315f,
            "IQ7A" to 0.349f, "IQ8" to 0.245f, "IQ8+" to 0.29f, "IQ8M" to 0.325f, "IQ8A" to 0.349f,
            "IQ8H-3P" to 0.38f, "IQ8D" to 0.54f,
        )

        /**
         * The gateway's DER type of each device kind named in the DER mapping (the names of
         * R.array.der_mapping_values and "IQ8 PV").
         */
        val derMapping: HashMap<String, String> = hashMapOf(
            "None" to "DER_TYPE_NONE",
            "PV" to "DER_TYPE_PV",
            "IQ8 PV" to "DER_TYPE_PV_IQ8",
            "Generator" to "DER_TYPE_GENERATOR",
            "Encharge" to "DER_TYPE_ENCHARGE",
        )

        /** Names of the Solrovo part numbers. */
        val enpowers: HashMap<String, Any?> = hashMapOf(
            "860-00276" to "Solrovo R1",
            "880-00376" to "Solrovo R2",
            "860-00376" to "Solrovo R2",
        )

        /**
         * The micro-inverter type (e.g. "IQ8") of a short part number: from the micro list of the
         * app config, else from [microinvertersTypes]; null when neither knows it.
         */
        fun getMicroinverterTypeFromPartNumber(context: Context?, partNumber: String?): String? {
            if (partNumber == null) return null
            val fromConfig = ITKAppConfig.createInstance(context)?.scanInfo
                ?.getDeviceList(DeviceType.MICRO_INVERTERS)
                ?.firstOrNull { it?.partNumber == partNumber }?.product
            return fromConfig?.takeIf { it.isNotBlank() } ?: microinvertersTypes[partNumber]
        }

        private fun envoysOfFamily(context: Context?, family: String, default: List<String>): List<String> {
            val fromConfig = ITKAppConfig.createInstance(context)?.scanInfo?.envoy.orEmpty()
                .filter { it?.family.equals(family, ignoreCase = true) }.mapNotNull { it?.partNumber }
            return fromConfig.ifEmpty { default }
        }

        private fun microsOfType(context: Context?, types: List<String>, default: List<String>): List<String> {
            val fromConfig = ITKAppConfig.createInstance(context)?.scanInfo?.micro.orEmpty()
                .filter { types.any { type -> it?.product.equals(type, ignoreCase = true) } }.mapNotNull { it?.partNumber }
            return fromConfig.ifEmpty { default }
        }
    }
}
