/*
 * Keeps developer and test switches for the installer in the private SharedPreferences file
 * "dev_pref", reached through one process-wide instance from getInstance. Every getter reads the
 * file on each access, so no value is cached in a field and a write is seen by the next read.
 * Boolean setters write with edit().apply(), while string setters pass the file and key to
 * SystemHelpers.saveStringPreference. Some defaults are worked out at read time from
 * isDevOrRndMode or TESTING_IP, and the two API-specific Stetho switches also depend on
 * enableStetho, so their result comes from two keys.
 */
package com.dalvaza.installer.model.local.preference

import android.content.Context
import android.content.SharedPreferences
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DateUtils
import java.util.Date

class DevPreferencesManager private constructor(context: Context) {

    private val _6_0_VERSION = "6.0"
    private val _6_1_VERSION = "6.1"
    private val _7_0_VERSION = "7.0"
    private val _7_1_VERSION = "7.1"
    private val _7_2_VERSION = "7.2"
    private val _5_0_VERSION = "5.0"
    private val DEFAULT = "default"

    private val mPreferences: SharedPreferences
    /**
     * Feeds the defaults of the cellular, auto-fill and Stetho switches; it starts false and
     * nothing in this class changes it, so those keys default to off except the cellular check,
     * which defaults to on.
     */
    private var isDevOrRndMode = false

    /*
     * Defaults for the envoy IP and serial number; when TESTING_IP is set,
     * the IP override defaults to enabled.
     */
    private var TESTING_IP: Void? = null
    private var TESTING_SN: Void? = null

    init {
        // MODE_PRIVATE limits the file to this app; the constructor is private, so this runs only
        // when getInstance builds the single instance.
        mPreferences = context.getSharedPreferences("dev_pref", Context.MODE_PRIVATE)
    }

    companion object {
        private const val OVERRIDE_IP = "override_ip"
        private const val ENVOY_IP = "envoy_ip"
        private const val ENVOY_SERIAL = "envoy_serial"
        private const val DEV_FLAG_1 = "dev_flag_1"
        private const val FORCE_COMMUNICATIONS_FAILURE = "force_communications_failure"
        private const val FORCE_RANGE_TEST_FAILURE = "force_range_test_failure"
        private const val OVERRIDE_UPDATE_TIME = "override_update_time"
        private const val UPDATE_TIME = "update_time"
        private const val ENABLE_ENSEMBLE = "enable_ensemble"
        private const val DISABLE_PCS = "disable_pcs"
        private const val ENABLE_CELLULAR_CHECK = "enable_cellular_check"
        private const val ENABLE_AUTO_FILL = "enable_auto_fill"
        private const val ENABLE_CONNECT_TO_ENVOY = "enable_connect_to_envoy"
        private const val MASTER_OVERRIDE_URL = "master_override_url"
        private const val ENABLE_MASTER_OVERRIDE_URL = "enable_master_override_url"
        private const val OVERRIDE_MIN_SOFTWARE = "min_software"
        private const val ENABLE_OVERRIDE_MIN_SOFTWARE = "enable_min_software"
        private const val VIEW_ADMIN_SYSTEM = "view_admin_systems"
        private const val SERVER_LOCALIZATION_ENABLED = "server_localization_enabled"
        private const val REDUCE_TIMEOUT = "reduce_timeout"
        private const val ENABLE_STETHO = "enable_stetho"
        private const val ENABLE_ENVOY_STETHO = "enable_envoy_stetho"
        private const val ENABLE_ENLIGHTEN_STETHO = "enable_enlighten_stetho"
        private const val FORCE_ENSEMBLE_2_DOWNLOAD_FAILURE =
            "FORCE_ENSEMBLE_2_DOWNLOAD_FAILURE"
        private const val ENABLE_GRAPHIC_OVERLAY = "enable_graphic_overlay"
        private const val ENABLE_ENSEMBLE_BLE_PROVISION = "enable_ensemble_ble_provision"
        private const val SHOW_STAGE_INFO = "show_stage_info"
        private const val USE_OAUTH_2 = "use_oauth_2"
        private const val ENABLE_ENVOY_FIRMWARE_UPDATE = "enable_envoy_firmware_update"
        private const val OVERRIDE_ENVOY_FIRMWARE_URl = "override_envoy_firmware_url"
        private const val ENABLE_SCREENSHOT_PROTECTION = "enable_screenshot_protection"
        private const val LOG_COMPOSABLE_RECOMPOSITIONS = "log_composable_recompositions"
        private const val SHOW_ENSEMBLE_FIRMWARE = "show_ensemble_firmware"

        private var mInstance: DevPreferencesManager? = null

        /**
         * Synchronized on the companion so two threads cannot both see null and build two
         * instances. A null context returns the existing instance, or null if none was built yet;
         * only the first non-null context is used and later ones are ignored.
         */
        @Synchronized
        fun getInstance(context: Context?): DevPreferencesManager? {
            if (context != null) {
                if (mInstance == null) {
                    mInstance = DevPreferencesManager(context)
                }
            }
            return mInstance
        }
    }

    /**
     * A missing key falls back to TESTING_IP as text, so while TESTING_IP is null an unset IP
     * reads as null.
     */
    var envoyIp: String?
        get() = mPreferences.getString(ENVOY_IP, TESTING_IP?.toString())
        set(updatedIp) {
            // Like every string property in this class, writes go through
            // SystemHelpers.saveStringPreference rather than edit().
            SystemHelpers.saveStringPreference(
                mPreferences,
                ENVOY_IP,
                updatedIp
            )
        }

    /**
     * The default is true only when TESTING_IP is non-null, so with it null a missing key reads as
     * false.
     */
    var overrideIp: Boolean
        get() = mPreferences.getBoolean(OVERRIDE_IP, TESTING_IP != null)
        set(override) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right after this sees the new value.
            mPreferences.edit().putBoolean(OVERRIDE_IP, override).apply()
        }

    var envoySerialNumber: String?
        get() = mPreferences.getString(ENVOY_SERIAL, TESTING_SN?.toString())
        set(updatedSn) {
            SystemHelpers.saveStringPreference(
                mPreferences,
                ENVOY_SERIAL,
                updatedSn
            )
        }

    var devFlag1: Boolean
        get() = mPreferences.getBoolean(DEV_FLAG_1, false)
        set(flag1) {
            mPreferences.edit().putBoolean(DEV_FLAG_1, flag1).apply()
        }

    var forceCommFailure: Boolean
        get() = mPreferences.getBoolean(FORCE_COMMUNICATIONS_FAILURE, false)
        set(enabled) {
            mPreferences.edit().putBoolean(FORCE_COMMUNICATIONS_FAILURE, enabled).apply()
        }

    var forceRangeTestFailure: Boolean
        get() = mPreferences.getBoolean(FORCE_RANGE_TEST_FAILURE, false)
        set(enabled) {
            mPreferences.edit().putBoolean(FORCE_RANGE_TEST_FAILURE, enabled).apply()
        }

    var overrideAutoUpdateTime: Boolean
        get() = mPreferences.getBoolean(OVERRIDE_UPDATE_TIME, false)
        set(overrideTime) {
            mPreferences.edit().putBoolean(OVERRIDE_UPDATE_TIME, overrideTime).apply()
        }

    /**
     * Stored as text, not as a time; a missing key, or a null from getString, gives "02:00 AM".
     */
    var debugAutoUpdateTime: String
        get() = mPreferences.getString(UPDATE_TIME, "02:00 AM") ?: "02:00 AM"
        set(time) {
            SystemHelpers.saveStringPreference(
                mPreferences,
                UPDATE_TIME,
                time
            )
        }

    /**
     * Formats the date with the "hh:mm a" pattern and stores it through debugAutoUpdateTime; any
     * exception while getting or using the formatter stores "02:00 AM", the same value the getter
     * returns when nothing is saved.
     */
    fun setUpdateTime(time: Date) {
        debugAutoUpdateTime = try {
            DateUtils.DateFormat.get("hh:mm a").format(time)
        } catch (ex: Exception) {
            "02:00 AM"
        }
    }

    /**
     * Unlike most flags here this defaults to true, so ensemble devices stay enabled until false
     * is written.
     */
    var enableEnsembleDevices: Boolean
        get() = mPreferences.getBoolean(ENABLE_ENSEMBLE, true)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_ENSEMBLE, enabled).apply()
        }

    var disablePcs: Boolean
        get() = mPreferences.getBoolean(DISABLE_PCS, false)
        set(disable) {
            mPreferences.edit().putBoolean(DISABLE_PCS, disable).apply()
        }

    /**
     * The default is the inverse of isDevOrRndMode: with it false, the check is on until a value
     * is written.
     */
    var enableCellularModemCheck: Boolean
        get() = mPreferences.getBoolean(ENABLE_CELLULAR_CHECK, !isDevOrRndMode)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_CELLULAR_CHECK, enabled).apply()
        }

    /**
     * The default equals isDevOrRndMode, so auto fill stays off until written true.
     */
    var enableAutoFill: Boolean
        get() = mPreferences.getBoolean(ENABLE_AUTO_FILL, isDevOrRndMode)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_AUTO_FILL, enabled).apply()
        }

    var enableScreenShotProtection: Boolean
        get() = mPreferences.getBoolean(ENABLE_SCREENSHOT_PROTECTION, false)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_SCREENSHOT_PROTECTION, enabled).apply()
        }

    var enableConnectToEnvoy: Boolean
        get() = mPreferences.getBoolean(ENABLE_CONNECT_TO_ENVOY, false)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_CONNECT_TO_ENVOY, enabled).apply()
        }

    var overrideMasterUrl: Boolean
        get() = mPreferences.getBoolean(ENABLE_MASTER_OVERRIDE_URL, false)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_MASTER_OVERRIDE_URL, enabled).apply()
        }

    /**
     * Separate key from the overrideMasterUrl switch; this returns null when nothing is stored,
     * whatever the switch holds.
     */
    var masterOverrideUrl: String?
        get() = mPreferences.getString(MASTER_OVERRIDE_URL, null)
        set(url) {
            SystemHelpers.saveStringPreference(mPreferences,
                MASTER_OVERRIDE_URL,
                url
            )
        }

    var overrideMinSoftwareEnable: Boolean
        get() = mPreferences.getBoolean(ENABLE_OVERRIDE_MIN_SOFTWARE, false)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_OVERRIDE_MIN_SOFTWARE, enabled).apply()
        }

    /**
     * Kept apart from overrideMinSoftwareEnable; reads null when unset, independent of that
     * switch.
     */
    var minSoftwareOverride: String?
        get() = mPreferences.getString(OVERRIDE_MIN_SOFTWARE, null)
        set(version) {
            SystemHelpers.saveStringPreference(
                mPreferences,
                OVERRIDE_MIN_SOFTWARE,
                version
            )
        }

    var viewAdminSystems: Boolean
        get() = mPreferences.getBoolean(VIEW_ADMIN_SYSTEM, false)
        set(view) {
            mPreferences.edit().putBoolean(VIEW_ADMIN_SYSTEM, view).apply()
        }

    var serverLocalisation: Boolean
        get() = mPreferences.getBoolean(SERVER_LOCALIZATION_ENABLED, true)
        set(view) {
            mPreferences.edit().putBoolean(SERVER_LOCALIZATION_ENABLED, view).apply()
        }

    var reduceTimeout: Boolean
        get() = mPreferences.getBoolean(REDUCE_TIMEOUT, false)
        set(enabled) {
            mPreferences.edit().putBoolean(REDUCE_TIMEOUT, enabled).apply()
        }

    /**
     * Master switch for the two API-specific Stetho flags below; its default follows
     * isDevOrRndMode.
     */
    var enableStetho: Boolean
        get() = mPreferences.getBoolean(ENABLE_STETHO, isDevOrRndMode)
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_STETHO, enabled).apply()
        }

    /**
     * The result is the stored key ANDed with enableStetho. Example: after setting this to true
     * while enableStetho is false it still reads false, and setting enableStetho to true later
     * makes it read true without writing this key again.
     */
    var enableStethoForEnvoyApis: Boolean
        get() = mPreferences.getBoolean(ENABLE_ENVOY_STETHO, isDevOrRndMode) && enableStetho
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_ENVOY_STETHO, enabled)
                .apply()
        }

    /**
     * Same gating as the Envoy flag: true only when both its own key and enableStetho are true.
     */
    var enableStethoForEnlightenApis: Boolean
        get() = mPreferences.getBoolean(ENABLE_ENLIGHTEN_STETHO, isDevOrRndMode) && enableStetho
        set(enabled) {
            mPreferences.edit().putBoolean(ENABLE_ENLIGHTEN_STETHO, enabled)
                .apply()
        }

    var forceEnsemble2DownloadFailure: Boolean
        get() = mPreferences.getBoolean(FORCE_ENSEMBLE_2_DOWNLOAD_FAILURE, false)
        set(forceFailure) {
            mPreferences.edit()
                .putBoolean(FORCE_ENSEMBLE_2_DOWNLOAD_FAILURE, forceFailure)
                .apply()
        }

    var enableCameraOverlay: Boolean
        get() = mPreferences.getBoolean(ENABLE_GRAPHIC_OVERLAY, true)
        set(enable) {
            mPreferences.edit().putBoolean(ENABLE_GRAPHIC_OVERLAY, enable)
                .apply()
        }

    var logComposableRecompositions: Boolean
        get() = mPreferences.getBoolean(LOG_COMPOSABLE_RECOMPOSITIONS, true)
        set(enabled) {
            mPreferences.edit().putBoolean(LOG_COMPOSABLE_RECOMPOSITIONS, enabled).apply()
        }

    var isForceEnvoyFirmwareUpdateEnabledInDevOptions: Boolean
        get() = mPreferences.getBoolean(ENABLE_ENVOY_FIRMWARE_UPDATE, false)
        set(enable) {
            mPreferences.edit().putBoolean(ENABLE_ENVOY_FIRMWARE_UPDATE, enable)
                .apply()
        }

    /**
     * Only a Boolean switch; no URL text is stored under this key.
     */
    var overrideEnvoyFirmwareUrl: Boolean
        get() = mPreferences.getBoolean(OVERRIDE_ENVOY_FIRMWARE_URl, false)
        set(enable) {
            mPreferences.edit().putBoolean(OVERRIDE_ENVOY_FIRMWARE_URl, enable)
                .apply()
        }

    var showEnsembleFirmwareVersion: Boolean
        get() = mPreferences.getBoolean(SHOW_ENSEMBLE_FIRMWARE, true)
        set(show) {
            mPreferences.edit().putBoolean(SHOW_ENSEMBLE_FIRMWARE, show)
                .apply()
        }

}
