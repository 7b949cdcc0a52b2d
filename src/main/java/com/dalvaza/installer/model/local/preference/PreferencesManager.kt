/*
 * Stores the installer app's settings and per-site state in the default SharedPreferences, one
 * instance per process, obtained through getInstance. Most entries are plain key/value pairs.
 * Per-site and per-serial data is kept as a Gson-serialised map or list under a single key and
 * updated by reading, modifying and writing back the whole string. Tokens, credentials and the web
 * session go through EncryptedPrefManager, and getOrMigrateEncryptedValue moves any legacy plain
 * copy (decrypted with AESEncryption) into that store on first read. logout snapshots the values
 * it keeps, wipes both stores, writes the snapshot back, then cancels download work and resets the
 * API client helpers.
 */
package com.dalvaza.installer.model.local.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.EnvoyFirmware
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.data.ABGatedFeatures
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.data.FileInfo
import com.dalvaza.installer.model.data.FirmwarePkgInfo
import com.dalvaza.installer.model.remote.EntrezAuthApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.synchronization.DailySyncBaseJob
import com.dalvaza.installer.utils.AESEncryption
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnsembleCertificateType
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.login.InvalidateSessionOnLogoutUseCase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.belritra.datacapture.core.source.CameraPosition
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The constructor is private, so instances come only from getInstance. The context passed on first
 * creation is kept and used for the encrypted store, for file deletion and for the resource string
 * read at creation.
 */
class PreferencesManager private constructor(val context: Context) {
    /**
     * Holds the JsonObject form of the last value passed to setAbGatedFeatures. It stays null in a
     * fresh instance until that setter runs, because the abGatedFeatures getter reads storage
     * without touching it.
     */
    var abGatedFeatureJsonObject : JsonObject? = null
        private set
    /**
     * Filled once, with the localized in-progress string, when getInstance creates the instance.
     */
    private var essUpdateStatus: String? = null

    /**
     * Every plain key in this class lives in this default preferences file. Secret values go to
     * EncryptedPrefManager instead, through setEncryptedValue and getOrMigrateEncryptedValue.
     */
    private val mPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Defaults to true, so cellular use counts as allowed until false is written.
     */
    var cellularData: Boolean
        get() = mPreferences.getBoolean("CELLULAR_DATA", true)
        set(cellularData) {
            // apply() persists asynchronously, but reads through the same SharedPreferences see
            // the new value at once; this holds for every setter in the class.
            mPreferences.edit().putBoolean("CELLULAR_DATA", cellularData).apply()
        }

    /**
     * Stored as an opaque string. Passing null removes the key, because putString with null acts
     * as remove.
     */
    fun setMultiEnvoyMeterList(value: String?) {
        mPreferences.edit().putString("MULTI_ENVOY_METER_LIST", value).apply()
    }

    fun getMultiEnvoyMeterList(): String? {
        return mPreferences.getString("MULTI_ENVOY_METER_LIST", null)
    }

    /**
     * Defaults to false, so automatic firmware download is off until it is enabled.
     */
    var isFirmwareAutoDownload: Boolean
        get() = mPreferences.getBoolean("FIRMWARE_AUTO_DOWNLOAD", false)
        set(isAuto) {
            mPreferences.edit().putBoolean("FIRMWARE_AUTO_DOWNLOAD", isAuto).apply()
        }

    /**
     * Shares the key ENVOY_UPGRADE_STATUS_TIMEOUT with the getter below, which reads false until
     * this is called.
     */
    fun setFirmwareUpdateStepsDialogShownStatus(value: Boolean) {
        mPreferences.edit().putBoolean("ENVOY_UPGRADE_STATUS_TIMEOUT", value).apply()
    }
    fun getFirmwareUpdateStepsDialogShownStatus(): Boolean {
        return mPreferences.getBoolean("ENVOY_UPGRADE_STATUS_TIMEOUT", false)
    }

    /**
     * Kept as the enum ordinal through putEnum and getEnum. An unset key, or a null that was
     * saved, reads back as WORLD_FACING.
     */
    var cameraPosition: CameraPosition?
        get() = getEnum(mPreferences, "PREFERENCE_CAMERA_POSITION", CameraPosition.WORLD_FACING)
        set(position) {
            val editor = mPreferences.edit()
            // putEnum only stages the int on the editor, and apply() commits it. A null position
            // is staged as -1, which getEnum treats as unset.
            putEnum(editor, "PREFERENCE_CAMERA_POSITION", position).apply()
        }

    /**
     * Returns the raw string written by setRecentPlacesData under the same key, or null when
     * nothing is stored.
     */
    val recentSearchedPlaces: String?
        get() = mPreferences.getString("recentPlacesSearch", null)

    fun setRecentPlacesData(data: String?) {
        mPreferences.edit().putString("recentPlacesSearch", data).apply()
    }

    fun setTariffBatteryModeReservedSoc(value: Float) {
        mPreferences.edit().putFloat("battery_soc", value).apply()
    }

    /**
     * Returns 30.0f when no value has been saved.
     */
    fun getTariffBatteryModeReservedSoc(): Float {
        return mPreferences.getFloat("battery_soc", 30.0f)
    }

    fun setTariffBatteryMode(value: String?) {
        mPreferences.edit().putString("TARIFF", value).apply()
    }

    /**
     * Falls back to "self-consumption" when TARIFF is missing. Setting null removes the key, so
     * the fallback applies again.
     */
    val tariffBatteryMode: String?
        get() = mPreferences.getString(
            "TARIFF",
            "self-consumption"
        )

    /**
     * The stages are one comma-separated string. It reads "1,2,3,4,5" until setStages writes
     * something else.
     */
    val stages: String?
        get() = mPreferences.getString("CURRENT_STAGES", "1,2,3,4,5")

    fun setStages(value: String?) {
        mPreferences.edit().putString("CURRENT_STAGES", value).apply()
    }

    /**
     * Cleared by setConnectedEnvoy whenever a different serial is connected.
     */
    val provisionedEnvoy: String?
        get() = mPreferences.getString("PROVISIONED_ENVOY", null)

    fun setProvisionedEnvoy(value: String?) {
        mPreferences.edit().putString("PROVISIONED_ENVOY", value).apply()
    }

    val connectedEnvoyIp: String?
        get() = mPreferences.getString("CONNECTED_ENVOY_IP", null)

    val connectedEnvoySerialNumber: String?
        get() = mPreferences.getString("CONNECTED_ENVOY_SERIAL_NUMBER", null)

    fun setConnectedEnvoySerialNumber(value: String?) {
        mPreferences.edit().putString("CONNECTED_ENVOY_SERIAL_NUMBER", value).apply()
    }

    /**
     * Connecting a different serial removes the provisioned envoy first, so a provisioned value
     * survives only a reconnect to the same serial. Example: with "A" provisioned, connecting "B"
     * removes PROVISIONED_ENVOY, while connecting "A" again leaves it in place.
     */
    fun setConnectedEnvoy(serialNumber: String?, ip: String?) {
        if (serialNumber != provisionedEnvoy) {
            setProvisionedEnvoy(null)
        }
        // Serial and IP are staged on one editor, so they are applied together.
        mPreferences.edit().putString("CONNECTED_ENVOY_SERIAL_NUMBER", serialNumber)
                .putString("CONNECTED_ENVOY_IP", ip).apply()
    }

    fun disconnectEnvoy() {
        // Removes both connection keys and leaves PROVISIONED_ENVOY as it is.
        mPreferences.edit().remove("CONNECTED_ENVOY_IP").remove("CONNECTED_ENVOY_SERIAL_NUMBER").apply()
    }

    /**
     * A stored name has to match a Constants.Environment constant, or valueOf throws
     * IllegalArgumentException.
     */
    val environment: Constants.Environment
        get() {
            val environment = mPreferences.getString("ENVIRONMENT", null)
            // With no stored value, the membership test compares fixed literals: "production" is
            // not in ["dev", "rnd"], so the getter returns PRODUCTION.
            return environment?.let { Constants.Environment.valueOf(it) } ?: if ("production" in arrayOf(
                    "dev", "rnd"
                )
            ) Constants.Environment.QA2 else Constants.Environment.PRODUCTION
        }

    /**
     * Stores toString(), which the getter reads back with valueOf. The round trip holds as long as
     * toString yields the constant name.
     */
    fun setEnvironment(environment: Constants.Environment) {
        mPreferences.edit().putString("ENVIRONMENT", environment.toString()).apply()
    }

    fun setEnvoySoftwareDownloadFrequency(periodic: DailySyncBaseJob.Frequency) {
        mPreferences.edit().putString("ENVOY_SOFTWARE_DOWNLOAD_FREQUENCY", periodic.name)
                .apply()
    }

    /**
     * Returns DAILY when unset. A stored name that no Frequency constant has makes valueOf throw.
     */
    fun getEnvoySoftwareDownloadFrequency(): DailySyncBaseJob.Frequency {
        val download_frequency = mPreferences.getString("ENVOY_SOFTWARE_DOWNLOAD_FREQUENCY", null)
        return if (download_frequency != null) DailySyncBaseJob.Frequency.valueOf(download_frequency) else DailySyncBaseJob.Frequency.DAILY
    }

    /**
     * Same storage scheme as the envoy software frequency, under its own key, and read back the
     * same way.
     */
    fun setProfilesDownloadFrequency(periodic: DailySyncBaseJob.Frequency) {
        mPreferences.edit().putString("PROFILES_DOWNLOAD_FREQUENCY", periodic.name).apply()
    }

    fun getProfilesDownloadFrequency(): DailySyncBaseJob.Frequency {
        val download_frequency = mPreferences.getString("PROFILES_DOWNLOAD_FREQUENCY", null)
        return if (download_frequency != null) DailySyncBaseJob.Frequency.valueOf(download_frequency) else DailySyncBaseJob.Frequency.DAILY
    }

    /**
     * Returns the map keyed by file name that saveFirmwareChecksumInfo wrote under the same caller
     * key, or an empty map when the key is absent.
     */
    fun getFirmwareChecksumInfo(preferenceKey: String): HashMap<String, FileInfo> {
        //Load The FileInfoWithChecksum from the preferences
        val jsonPreferences : String? = mPreferences.getString(preferenceKey, null)
        val firmwarePreferences : HashMap<String, FileInfo> = if(jsonPreferences != null) {
            // The anonymous TypeToken subclass captures the generic map type, so Gson builds
            // FileInfo values instead of generic maps.
            val type: Type = object : TypeToken<HashMap<String?, FileInfo?>?>() {}.type!!
            ServerHelper.gson.fromJson<HashMap<String, FileInfo>>(jsonPreferences, type)
        } else {
            HashMap()
        }
        return firmwarePreferences
    }

    /**
     * Replaces whatever map was already stored under preferenceKey; entries are not merged.
     */
    fun saveFirmwareChecksumInfo(firmwarePkgInfo: FirmwarePkgInfo, preferenceKey: String){
        //Store The FileInfoWithChecksum in the preferences
        val firmwareInfo = HashMap<String, FileInfo>()
        val fileInfoWithChecksumList = firmwarePkgInfo.fileInfo
        if (fileInfoWithChecksumList != null) {
            for (fileInfoWithChecksum in fileInfoWithChecksumList) {
                // Entries are keyed by fileName, so with duplicate names the later entry wins. A
                // null or empty fileInfo list stores an empty JSON object.
                firmwareInfo[fileInfoWithChecksum.fileName] = fileInfoWithChecksum
            }
        }
        val jsonPreferencesToStore = ServerHelper.gson.toJson(firmwareInfo)
        mPreferences.edit().putString(preferenceKey, jsonPreferencesToStore).apply()
    }

    /**
     * Kept apart from environment. It returns PRODUCTION when unset, and logout writes it from the
     * environment that was current before the wipe.
     */
    val environmentToRemember: Constants.Environment
        get() {
            val environment = mPreferences.getString("ENVORINMENT_TO_REMEMBER", null)
            return if (environment != null) Constants.Environment.valueOf(environment) else Constants.Environment.PRODUCTION
        }

    fun setEnvironmentToRemember(environment: Constants.Environment) {
        mPreferences.edit().putString("ENVORINMENT_TO_REMEMBER", environment.toString()).apply()
    }

    /**
     * Reads false until setSplashScreenCompleted runs; logout writes the value back after
     * clearing.
     */
    fun splashScreenCompleted(): Boolean {
        return mPreferences.getBoolean("SPLASH_SCREEN_SHOWN", false)
    }

    fun setSplashScreenCompleted() {
        mPreferences.edit().putBoolean("SPLASH_SCREEN_SHOWN", true).apply()
    }

    /**
     * Each key holds one JSON object that maps site-id strings to booleans. Example: with
     * {"42":true} stored, siteId 42 returns true. A missing site, a null siteId or JSON that fails
     * to parse all return defaultValue.
     */
    fun getBooleanFromSite(siteId: Long?, key: String, defaultValue: Boolean = false): Boolean {
        if (siteId != null) {
            try {
                val value = mPreferences.getString(key, null)
                // Gson returns null for the JSON literal null, which is why the map is nullable
                // here.
                val hashMap: HashMap<String?, Boolean?>? = if (value != null) ServerHelper.gson.fromJson<HashMap<String?, Boolean?>>(
                    value,
                    object : TypeToken<HashMap<String?, Boolean?>?>() {}.type
                ) else HashMap<String?, Boolean?>()

                // The id is looked up as siteId.toString(). A missing entry or a null value falls
                // back to defaultValue.
                return hashMap?.get(siteId.toString()) ?: defaultValue
            } catch (ignored: Exception) {

            }
        }
        return defaultValue
    }

    /**
     * Reads, modifies and writes the whole map, so the other sites' entries are kept. A null
     * siteId does nothing. Unlike the getter, a parse failure here is not caught.
     */
    fun setBooleanToSite(siteId: Long?, key: String, value: Boolean) {
        if (siteId != null) {
            val siteDetails = mPreferences.getString(key, null)
            val siteDetailsHashMap: HashMap<String?, Boolean?> = if (siteDetails != null) {
                val type: Type =
                    object : TypeToken<HashMap<String?, Boolean?>?>() {}.type!!
                ServerHelper.gson.fromJson(siteDetails, type)
            } else {
                HashMap()
            }
            siteDetailsHashMap[siteId.toString()] = value
            val updatedSiteDetails = ServerHelper.gson.toJson(siteDetailsHashMap)
            val editor = mPreferences.edit()
            editor.putString(key, updatedSiteDetails)
            editor.apply()
        }
    }

    /**
     * Removes only this site's entry and rewrites the map. The key stays present as "{}" even when
     * the map ends up empty.
     */
    fun removeBooleanFromSite(siteId: Long?, key: String) {
        if (siteId != null) {
            val siteDetails = mPreferences.getString(key, null)
            val siteDetailsHashMap: HashMap<String?, Boolean?> = if (siteDetails != null) {
                val type: Type =
                    object : TypeToken<HashMap<String?, Boolean?>?>() {}.type!!
                ServerHelper.gson.fromJson(siteDetails, type)
            } else {
                HashMap()
            }
            siteDetailsHashMap.remove(siteId.toString())
            val updatedSiteDetails = ServerHelper.gson.toJson(siteDetailsHashMap)
            val editor = mPreferences.edit()
            editor.putString(key, updatedSiteDetails)
            editor.apply()
        }
    }

    /**
     * This is the password getDecrypted hands to AESEncryption when it decrypts legacy
     * plain-stored values.
     */
    val aesPassword: String
        get() = mPreferences.getString("AES_PASSWORD", "") ?: "AES_PASSWORD"

    /**
     * Uses an empty-string default rather than null when unset.
     */
    var jwtToken: String?
        get() = mPreferences.getString("JWT_HEMS_TOKEN", "")
        set(jwtToken) {
            mPreferences.edit().putString("JWT_HEMS_TOKEN", jwtToken).apply()
        }

    fun setEssSolrovoVersionFromInventoryApi(value: String?) {
        mPreferences.edit().putString("ESS_SOLROVO_VERSION_FROM_INVENTORY", value).apply()
    }

    /**
     * Reads through the same key that setEssSolrovoVersionFromInventoryApi writes; the default is
     * an empty string.
     */
    val essSolrovoVersionFromInventoryApi: String?
        get() = mPreferences.getString("ESS_SOLROVO_VERSION_FROM_INVENTORY", "")

    /**
     * The getter never returns null: it returns an empty string when the key is absent.
     */
    var serviceManagerToken: String
        get() = mPreferences.getString("SERVICE_MANAGER_TOKEN", "") ?: ""
        set(token) {
            mPreferences.edit().putString("SERVICE_MANAGER_TOKEN", token).apply()
        }

    fun setHasAllEnvoyR(value: Boolean) {
        mPreferences.edit().putBoolean("IS_ENVOY_R", value).apply()
    }

    /**
     * Reads false until setHasAllEnvoyR(true) is called.
     */
    fun getHasAllEnvoyR(): Boolean {
        return mPreferences.getBoolean("IS_ENVOY_R", false)
    }

    fun setScannerToolTipDisplayed(isDisplayed: Boolean) {
        mPreferences.edit().putBoolean("SCANNER_TOOL_TIP", isDisplayed).apply()
    }

    val isScannerToolTipDisplayed: Boolean
        get() = mPreferences.getBoolean("SCANNER_TOOL_TIP", false)

    fun setDontShowRangeTestInfoAgain(value: Boolean) {
        mPreferences.edit().putBoolean("DONT_SHOW_RANGE_TEST_INFO", value).apply()
    }

    val dontShowRangeTestInfoAgain: Boolean
        get() = mPreferences.getBoolean("DONT_SHOW_RANGE_TEST_INFO", false)

    var rememberUser: Boolean
        get() = mPreferences.getBoolean("REMEMBER_USER", false)
        set(value) {
            mPreferences.edit().putBoolean("REMEMBER_USER", value).apply()
        }

    fun saveBuildTime(buildTime: Long, preferenceKey: String) {
        mPreferences.edit().putLong(preferenceKey, buildTime).apply()
    }

    /**
     * Returns null for 0 or any non-positive count, so callers can tell an unset count apart from
     * a real one.
     */
    fun getEnvoyFirmwareTotalFiles(preferenceKey: String): Int? {
        val fileCount = mPreferences.getInt(preferenceKey, 0)
        return if(fileCount > 0){
            fileCount
        } else {
            null
        }
    }

    fun saveEnvoyFirmwareTotalFiles(count: Int, preferenceKey: String) {
        mPreferences.edit().putInt(preferenceKey, count).apply()
    }

    /**
     * The caller supplies the key; an absent key reads false.
     */
    fun getSecurityFileDownloadStatus(preferenceKey: String): Boolean{
        return mPreferences.getBoolean(preferenceKey, false)
    }

    fun saveSecurityFileDownloadStatus(status: Boolean, preferenceKey: String){
        mPreferences.edit().putBoolean(preferenceKey, status).apply()
    }

    /**
     * Tests whether this system's id, as a string, is in the saved set. A null id or an empty set
     * means the popup has not been shown.
     */
    fun isMicroInverterPopupForSystemShown(systemId: Long?): Boolean {
        if (systemId != null) {
            val microInverterPopupForSystemIdSet = mPreferences.getStringSet(
                "MICRO_INVERTER_SCAN_POPUP_STATUS_IDS",
                HashSet()
            )
            return if (microInverterPopupForSystemIdSet != null && microInverterPopupForSystemIdSet.isNotEmpty()) {
                microInverterPopupForSystemIdSet.contains(systemId.toString())
            } else {
                false
            }
        }
        return false
    }

    /**
     * Adds the id at most once; an id that is already present causes no write.
     */
    fun updateMicroInverterPopupForSystemShown(systemId: Long?) {
        if (systemId != null) {
            val microInverterPopupForSystemIdSet = mPreferences.getStringSet(
                "MICRO_INVERTER_SCAN_POPUP_STATUS_IDS",
                HashSet()
            )
            if (microInverterPopupForSystemIdSet != null && microInverterPopupForSystemIdSet.isNotEmpty()) {
                if (!microInverterPopupForSystemIdSet.contains(systemId.toString())) {
                    // SharedPreferences requires that the set returned by getStringSet is not
                    // modified in place, so a copy is edited and written back.
                    val microInverterPopupForSystemIdSetUpdated: MutableSet<String> = HashSet(microInverterPopupForSystemIdSet)
                    microInverterPopupForSystemIdSetUpdated.add(systemId.toString())
                    mPreferences.edit().putStringSet("MICRO_INVERTER_SCAN_POPUP_STATUS_IDS", microInverterPopupForSystemIdSetUpdated).apply()
                }
            } else {
                // The first id saved under this key goes into a new one-element set.
                val microInverterPopupForSystemIdSetNew: MutableSet<String> = HashSet()
                microInverterPopupForSystemIdSetNew.add(systemId.toString())
                mPreferences.edit().putStringSet("MICRO_INVERTER_SCAN_POPUP_STATUS_IDS", microInverterPopupForSystemIdSetNew).apply()
            }
        }
    }

    /**
     * Same membership test as the micro-inverter popup check, against
     * ENCHARGE_SCAN_POPUP_STATUS_IDS.
     */
    fun isEnchargePopupForSystemShown(systemId: Long?): Boolean {
        if (systemId != null) {
            val enchargePopupForSystemIdSet =
                mPreferences.getStringSet("ENCHARGE_SCAN_POPUP_STATUS_IDS", HashSet())
            return if (enchargePopupForSystemIdSet != null && enchargePopupForSystemIdSet.isNotEmpty()) {
                enchargePopupForSystemIdSet.contains(systemId.toString())
            } else {
                false
            }
        }
        return false
    }

    /**
     * Same add-once logic as updateMicroInverterPopupForSystemShown, under the Encharge key.
     */
    fun updateEnchargePopupForSystemShown(systemId: Long?) {
        if (systemId != null) {
            val enchargePopupForSystemIdSet =
                mPreferences.getStringSet("ENCHARGE_SCAN_POPUP_STATUS_IDS", HashSet())
            if (enchargePopupForSystemIdSet != null && enchargePopupForSystemIdSet.isNotEmpty()) {
                if (!enchargePopupForSystemIdSet.contains(systemId.toString())) {

                    // Copied for the same reason as above: the set returned by getStringSet must
                    // not be changed.
                    val enchargePopupForSystemIdSetUpdated: MutableSet<String> =
                        HashSet(enchargePopupForSystemIdSet)
                    enchargePopupForSystemIdSetUpdated.add(systemId.toString())
                    mPreferences.edit()
                        .putStringSet(
                            "ENCHARGE_SCAN_POPUP_STATUS_IDS",
                            enchargePopupForSystemIdSetUpdated
                        ).apply()
                }
            } else {
                val enchargePopupForSystemIdSetNew: MutableSet<String> =
                    HashSet()
                enchargePopupForSystemIdSetNew.add(systemId.toString())
                mPreferences.edit()
                    .putStringSet(
                        "ENCHARGE_SCAN_POPUP_STATUS_IDS",
                        enchargePopupForSystemIdSetNew
                    ).apply()
            }
        }
    }

    /**
     * Returns (hasIQ7GPlusPartNumber, atLeastOneIncompleteIQ7GScanned), and only inverters with
     * createdOffline count. Example: offline inverter A has a QR part number in the IQ7GHelper
     * list and offline inverter B was QR-scanned with another part number, giving (true, true). A
     * null system or inverter list gives (false, false).
     */
    fun microsLocalDataQRCodeScan(system: EnSystem?): Pair<Boolean, Boolean> {

        var hasIQ7GPlusPartNumber = false
        var atLeastOneIncompleteIQ7GScanned = false

        val inverterList = system?.inverters
        if (system != null && inverterList != null) {

            inverterList.forEach { inverter ->

                if (inverter.createdOffline) {

                    // getQRCodePartNumber re-reads and re-parses QR_PART_NUMBERS each time, so
                    // this costs one parse per offline inverter.
                    val partNumber = getQRCodePartNumber(inverter.serialNumber)
                    if (IQ7GHelper.getIQ7GPlusPartNumber().contains(partNumber)) {
                        hasIQ7GPlusPartNumber = true

                    } else {

                        // Reached only for part numbers outside the IQ7G Plus list. Any serial
                        // present in QR_PART_NUMBERS sets the second flag.
                        if (isScannedByQRCode(inverter.serialNumber)) {
                            atLeastOneIncompleteIQ7GScanned = true
                        }
                    }

                }

            }
        }

        return Pair(hasIQ7GPlusPartNumber, atLeastOneIncompleteIQ7GScanned)
    }

    /**
     * Reads 0 until setBatterySettingsDataDownloadTimeStamp stores a value.
     */
    val batterySettingsDataDownloadTimeStamp: Long
        get() = mPreferences.getLong("BATTERY_SETTINGS_DATA_DOWNLOAD_TIMESTAMP", 0)

    fun setBatterySettingsDataDownloadTimeStamp(value: Long) {
        mPreferences.edit().putLong("BATTERY_SETTINGS_DATA_DOWNLOAD_TIMESTAMP", value)
            .apply()
    }

    /**
     * Returns null when the map for this certificate type has no entry for the site, true or false
     * when one is stored, and false for a null siteId or a parse exception.
     */
    fun isTrainingCertificationCompleted(
        siteId: String?,
        ensembleCertificateType: EnsembleCertificateType
    ): Boolean? {
        if (siteId == null) return false
        try {
            var hashMap: HashMap<String?, Boolean?>?
            val savedDataString = when (ensembleCertificateType) {
                EnsembleCertificateType.PCS -> mPreferences.getString(
                    "TRAINING_CERTIFICATE_PCS",
                    null
                )

                EnsembleCertificateType.GENERATOR -> mPreferences.getString(
                    "TRAINING_CERTIFICATE_GENERATOR",
                    null
                )

                EnsembleCertificateType.LOAD_CONTROL -> mPreferences.getString(
                    "TRAINING_CERTIFICATE_LOAD_CONTROL",
                    null
                )

                EnsembleCertificateType.IQ8_PV -> mPreferences.getString(
                    "TRAINING_CERTIFICATE_IQ8",
                    null
                )

                EnsembleCertificateType.ENS_R3 -> mPreferences.getString(
                    "TRAINING_CERTIFICATE_ENS3",
                    null
                )

                EnsembleCertificateType.IQ_ER -> mPreferences.getString(
                    "TRAINING_CERTIFICATE_IQ_ER",
                    null
                )

                else -> null
            }
            hashMap = if (savedDataString != null) ServerHelper.gson.fromJson(
                savedDataString,
                object : TypeToken<HashMap<String?, Boolean?>>() {}.type
            ) else HashMap<String?, Boolean?>()
            // The map value is returned directly, so an absent site yields null rather than false.
            return hashMap?.get(siteId)
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        return false
    }

    /**
     * Reads, modifies and writes the type's map, keeping the other sites' entries. A null siteId
     * returns without changes.
     */
    fun setTrainingCertificateCompleted(
        siteId: String?,
        ensembleCertificateType: EnsembleCertificateType,
        isCompleted: Boolean
    ) {
        if (siteId == null) return
        val savedDataString = when (ensembleCertificateType) {
            EnsembleCertificateType.PCS -> mPreferences.getString(
                "TRAINING_CERTIFICATE_PCS",
                null
            )

            EnsembleCertificateType.GENERATOR -> mPreferences.getString(
                "TRAINING_CERTIFICATE_GENERATOR",
                null
            )

            EnsembleCertificateType.LOAD_CONTROL -> mPreferences.getString(
                "TRAINING_CERTIFICATE_LOAD_CONTROL",
                null
            )

            EnsembleCertificateType.IQ8_PV -> mPreferences.getString(
                "TRAINING_CERTIFICATE_IQ8",
                null
            )

            EnsembleCertificateType.ENS_R3 -> mPreferences.getString(
                "TRAINING_CERTIFICATE_ENS3",
                null
            )

            EnsembleCertificateType.IQ_ER -> mPreferences.getString(
                "TRAINING_CERTIFICATE_IQ_ER",
                null
            )

            else -> null
        }
        // For a type outside the listed branches, the map is built and updated here, but the
        // second when writes nothing, so the call has no lasting effect.
        val hashMap: HashMap<String?, Boolean?> =
            if (savedDataString != null) ServerHelper.gson.fromJson(
                savedDataString,
                object : TypeToken<HashMap<String?, Boolean?>>() {}.type
            ) else HashMap<String?, Boolean?>()
        hashMap[siteId] = isCompleted
        val hashMapString = ServerHelper.gson.toJson(hashMap)
        // The key written for each type has to equal the key read for it in the first when, or
        // values saved here are never read back.
        when (ensembleCertificateType) {
            EnsembleCertificateType.PCS -> mPreferences.edit().putString(
                "TRAINING_CERTIFICATE_PCS",
                hashMapString
            ).apply()

            EnsembleCertificateType.GENERATOR -> mPreferences.edit().putString(
                "TRAINING_CERTIFICATE_GENERATOR",
                hashMapString
            ).apply()

            EnsembleCertificateType.LOAD_CONTROL -> mPreferences.edit().putString(
                "TRAINING_CERTIFICATE_LOAD_CONTROL",
                hashMapString
            ).apply()

            EnsembleCertificateType.IQ8_PV -> mPreferences.edit().putString(
                "TRAINING_CERTIFICATE_IQ8",
                hashMapString
            ).apply()

            EnsembleCertificateType.ENS_R3 -> mPreferences.edit().putString(
                "TRAINING_CERTIFICATE_ENS3",
                hashMapString
            ).apply()

            EnsembleCertificateType.IQ_ER -> mPreferences.edit().putString(
                "TRAINING_CERTIFICATE_IQ_ER",
                hashMapString
            ).apply()

            else -> {}
        }

    }

    /**
     * Reads false until setGAEventSentForFirmwareDownloadSuccess(true) runs.
     */
    fun isGAEventSentForFirmwareDownloadSuccess(): Boolean {
        return mPreferences.getBoolean("firmware_download_success_event", false)
    }

    fun setGAEventSentForFirmwareDownloadSuccess(value: Boolean) {
        mPreferences.edit().putBoolean("firmware_download_success_event", value).apply()
    }

    /**
     * A raw string under DOWNLOAD_ID_LIST; null when unset, and setting null removes the key.
     */
    var downloadIdList: String?
        get() = mPreferences.getString("DOWNLOAD_ID_LIST", null)
        set(value) {
            mPreferences.edit().putString("DOWNLOAD_ID_LIST", value).apply()
        }

    /**
     * Resolved through getOrMigrateEncryptedValue, so the first read can move a legacy plain value
     * into the encrypted store.
     */
    val userId: String
        get() = getOrMigrateEncryptedValue("USER_ID")

    //Encryption is performed in this function, it needs to be called with  plain text tokens
    fun setOAuth2hToken(tokenType: String?, token: String?, refreshToken: String?, userId: String?) {
        // Each of the four values goes through setEncryptedValue, which also removes any plain
        // copy under the same key. Null values are passed through as they are.
        Timber.i("setting details in preferences")
        setEncryptedValue("OAUTH_TOKEN_TYPE", tokenType)
        setEncryptedValue("OAUTH2_TOKEN", token)
        setEncryptedValue("OAUTH2_REFRESH_TOKEN", refreshToken)
        setEncryptedValue("USER_ID", userId)
    }

    /*accessor function for encrypted value*/
    private fun setEncryptedValue(key: String, value: String?) {
        // Writes to the encrypted store first, then removes the legacy plain copy under the same
        // key, so a later fallback read in getOrMigrateEncryptedValue does not pick up an old
        // plain value.
        EncryptedPrefManager.getInstance(context).setValue(key, value)
        mPreferences.edit().remove(key).apply()
    }

    /**
     * Reads per-serial start times in milliseconds from a JSON map. Returns 0 for a missing
     * serial, for a null value, or when any exception is caught.
     */
    fun getFirmwareUpdateViaEnlightenStartTime(envoySerialNumber: String): Long {
        try {

            Timber.i("getFirmwareUpdateViaEnlightenStartTime - %s", envoySerialNumber)
            val jsonPreferences: String? =
                mPreferences.getString("UPDATE_VIA_ENLIGHTEN_START_TIME", null)
            val preferences: HashMap<String, Long?> = if (jsonPreferences != null) {
                val type: Type = object : TypeToken<HashMap<String?, Long?>?>() {}.type!!
                ServerHelper.gson.fromJson<HashMap<String, Long?>>(jsonPreferences, type)
            } else {
                HashMap()
            }

            if (preferences.isNotEmpty() && preferences.containsKey(envoySerialNumber)) {

                return preferences[envoySerialNumber] ?: 0

            } else {

                return 0

            }

        } catch (e: Exception) {

            Timber.e(e.localizedMessage)
            return 0

        }

    }

    /**
     * Builds a new map holding only this serial with the current time in milliseconds. Afterwards
     * the stored JSON contains this serial alone.
     */
    fun saveFirmwareUpdateViaEnlightenStartTime(envoySerialNumber: String) {

        Timber.i("saveFirmwareUpdateViaEnlightenStartTime for - %s", envoySerialNumber)

        var firmwareUpdateViaEnlightenStartTime = HashMap<String, Long?>()

        firmwareUpdateViaEnlightenStartTime[envoySerialNumber] =  System.currentTimeMillis()

        val hashMapString = ServerHelper.gson.toJson(firmwareUpdateViaEnlightenStartTime)

        mPreferences.edit().putString(
            "UPDATE_VIA_ENLIGHTEN_START_TIME",
            hashMapString
        ).apply()
    }

    /**
     * Stores 0 for this serial, which the getter treats like a missing entry. The stored map again
     * holds only this serial.
     */
    fun clearFirmwareUpdateViaEnlightenStartTime(envoySerialNumber: String) {

        Timber.i("clearFirmwareUpdateViaEnlightenStartTime for - %s", envoySerialNumber)

        var firmwareUpdateViaEnlightenStartTime = HashMap<String, Long?>()

        firmwareUpdateViaEnlightenStartTime[envoySerialNumber] = 0

        val hashMapString = ServerHelper.gson.toJson(firmwareUpdateViaEnlightenStartTime)

        mPreferences.edit().putString(
            "UPDATE_VIA_ENLIGHTEN_START_TIME",
            hashMapString
        ).apply()
    }
    /**
     * The list under ESS_UPDATE_REQUEST holds the serials added by updateEssUpdateSentFlag, and
     * this returns whether the serial is in it. Parse failures are not caught.
     */
    fun isEssUpdateSent(envoySerialNumber: String): Boolean {
        var essUpdateFlagSentEnvoyList = ArrayList<String>()
        val jsonPreferences: String? = mPreferences.getString("ESS_UPDATE_REQUEST", null)
        if (jsonPreferences != null) {
            val type: Type =
                object : TypeToken<ArrayList<String?>?>() {}.type!!
            essUpdateFlagSentEnvoyList = ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {
            essUpdateFlagSentEnvoyList = ArrayList()
        }
        Timber.i("Envoy Sn: $envoySerialNumber")
        Utility.asyncLog("Envoys that finished ESS update: ${Gson().toJson(essUpdateFlagSentEnvoyList)}")

        return essUpdateFlagSentEnvoyList.contains(envoySerialNumber)
    }
    /**
     * With isDelete true, the serial is removed if present and the list is rewritten. With
     * isDelete false, it is appended once. Example: ["S1"] plus "S1" returns without writing,
     * adding "S2" gives ["S1","S2"], then deleting "S1" gives ["S2"].
     */
    fun updateEssUpdateSentFlag(envoySN: String, isDelete: Boolean) {

        Timber.i("updateEssUpdateSentFlag for - %s", "$envoySN isDelete $isDelete")


        var ssUpdateSentEnvoyList = ArrayList<String>()
        val jsonPreferences: String? = mPreferences.getString("ESS_UPDATE_REQUEST", null)
        if (jsonPreferences != null) {
            val type: Type =
                object : TypeToken<ArrayList<String?>?>() {}.type!!
            ssUpdateSentEnvoyList = ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {
            ssUpdateSentEnvoyList = ArrayList()
        }

        if (isDelete) {
            if (ssUpdateSentEnvoyList.contains(envoySN))
                ssUpdateSentEnvoyList.remove(envoySN)
        } else {
            if (ssUpdateSentEnvoyList.contains(envoySN))
                // An existing serial returns early, so no write happens when adding a duplicate.
                return
            else
                ssUpdateSentEnvoyList.add(envoySN)
        }
        val hashMapString = ServerHelper.gson.toJson(ssUpdateSentEnvoyList)
        Timber.i("Ess update flag: $hashMapString")

        mPreferences.edit().putString("ESS_UPDATE_REQUEST", hashMapString).apply()

    }

    /**
     * Same lookup rules as getFirmwareUpdateViaEnlightenStartTime, against
     * UPDATE_VIA_ITK_START_TIME.
     */
    fun getFirmwareUpdateViaITKStartTime(envoySerialNumber: String): Long {
        try {

            Timber.i("getFirmwareUpdateViaITKStartTime - %s", envoySerialNumber)
            val jsonPreferences: String? =
                mPreferences.getString("UPDATE_VIA_ITK_START_TIME", null)
            val preferences: HashMap<String, Long?> = if (jsonPreferences != null) {
                val type: Type = object : TypeToken<HashMap<String?, Long?>?>() {}.type!!
                ServerHelper.gson.fromJson<HashMap<String, Long?>>(jsonPreferences, type)
            } else {
                HashMap()
            }

            if (preferences.isNotEmpty() && preferences.containsKey(envoySerialNumber)) {

                return preferences[envoySerialNumber] ?: 0

            } else {

                return 0

            }

        } catch (e: Exception) {

            Timber.e(e.localizedMessage)
            return 0

        }

    }

    /**
     * Unlike the Enlighten save, this merges into the existing map, so other serials' start times
     * are kept. Example: {"A":100} plus a save for "B" gives {"A":100,"B":now}.
     */
    fun saveFirmwareUpdateViaITKStartTime(envoySerialNumber: String) {

        Timber.i("saveFirmwareUpdateViaITKStartTime for - %s", envoySerialNumber)

        var firmwareUpdateViaITKStartTime = HashMap<String, Long>()

        val jsonPreferences: String? =
            mPreferences.getString("UPDATE_VIA_ITK_START_TIME", null)

        firmwareUpdateViaITKStartTime = if (jsonPreferences != null) {
            val type: Type =
                object : TypeToken<HashMap<String?, Long?>?>() {}.type!!
            ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {

            HashMap()
        }

        firmwareUpdateViaITKStartTime[envoySerialNumber] = System.currentTimeMillis()

        val hashMapString = ServerHelper.gson.toJson(firmwareUpdateViaITKStartTime)

        mPreferences.edit().putString(
            "UPDATE_VIA_ITK_START_TIME",
            hashMapString
        ).apply()
    }

    /**
     * Replaces the whole stored map with one entry set to 0, so other serials' start times are
     * dropped and then read back as 0.
     */
    fun clearFirmwareUpdateViaITKStartTime(envoySerialNumber: String) {

        Timber.i("clearFirmwareUpdateViaITKStartTime for - %s", envoySerialNumber)

        var firmwareUpdateViaITKStartTime = HashMap<String, Long?>()

        firmwareUpdateViaITKStartTime[envoySerialNumber] = 0

        val hashMapString = ServerHelper.gson.toJson(firmwareUpdateViaITKStartTime)

        mPreferences.edit().putString(
            "UPDATE_VIA_ITK_START_TIME",
            hashMapString
        ).apply()
    }

    /**
     * Looks up the part number saved by saveQRCodePartNumbers. A serial with no entry, or a null
     * serial, gives "NA".
     */
    fun getQRCodePartNumber(serialNumber: String?): String {

        var qrData = HashMap<String?, String>()

        val jsonPreferences: String? = mPreferences.getString("QR_PART_NUMBERS", null)

        qrData = if (jsonPreferences != null) {
            val type: Type = object : TypeToken<HashMap<String?, String>?>() {}.type!!
            ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {
            HashMap()
        }

        // containsKey is checked before the non-null assertion on the lookup.
        val partNumber = if (qrData.isNotEmpty() && qrData.containsKey(serialNumber)) qrData[serialNumber]!! else "NA"

        Timber.i(" looking part number for serialNumber : %s Part Number : %s", serialNumber, partNumber)
        return partNumber
    }

    /**
     * Adds or replaces this serial's part number and keeps all other entries.
     */
    fun saveQRCodePartNumbers(serialNumber: String, partNumber: String) {
        Timber.i(" Saving serialNumber : %s Part Number : %s", serialNumber, partNumber)

        var qrData = HashMap<String, String>()
        val jsonPreferences: String? = mPreferences.getString("QR_PART_NUMBERS", null)
        qrData = if (jsonPreferences != null) {
            val type: Type =
                object : TypeToken<HashMap<String?, String?>?>() {}.type!!
            ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {
            HashMap()
        }

        qrData[serialNumber] = partNumber

        val hashMapString = ServerHelper.gson.toJson(qrData)

        mPreferences.edit().putString("QR_PART_NUMBERS", hashMapString).apply()

    }

    /**
     * Removes the entry when it is present. The map is written back even when nothing changed.
     */
    fun deleteQRCodePartNumbers(serialNumber: String?) {
        Timber.i("Deleting part number [QR] for serialNumber : %s", serialNumber)
        var qrData = HashMap<String?, String>()
        val jsonPreferences: String? = mPreferences.getString("QR_PART_NUMBERS", null)
        qrData = if (jsonPreferences != null) {
            val type: Type = object : TypeToken<HashMap<String?, String>?>() {}.type!!
            ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {
            HashMap()
        }
        if (qrData.containsKey(serialNumber))
            qrData.remove(serialNumber)
        val hashMapString = ServerHelper.gson.toJson(qrData)

        mPreferences.edit().putString("QR_PART_NUMBERS", hashMapString).apply()

    }

    /**
     * True only when QR_PART_NUMBERS has an entry for this serial, whatever its part number is.
     */
    fun isScannedByQRCode(serialNumber: String?): Boolean {

        var qrData = HashMap<String?, String>()

        val jsonPreferences: String? = mPreferences.getString("QR_PART_NUMBERS", null)

        qrData = if (jsonPreferences != null) {
            val type: Type = object : TypeToken<HashMap<String?, String>?>() {}.type!!
            ServerHelper.gson.fromJson(jsonPreferences, type)
        } else {
            HashMap()
        }

        return if(qrData.isNotEmpty() && qrData.containsKey(serialNumber)){
            true
        } else{
            false
        }
    }

    /**
     * Reads 0 until setLogUploadTime stores a value.
     */
    val logUploadTime: Long
        get() = mPreferences.getLong("LOG_UPLOAD_TIME", 0)

    fun setLogUploadTime(value: Long) {
        mPreferences.edit().putLong("LOG_UPLOAD_TIME", value).apply()
    }

    fun saveRootUserStatus(agreedToRootUserTerms: Boolean) {
        mPreferences.edit().putBoolean("root_user_terms", agreedToRootUserTerms).apply()
    }

    val isAgreedToRootUserTerms: Boolean
        get() = mPreferences.getBoolean("root_user_terms", false)

    /**
     * Kept under its own key and separate from the terms flag above; nothing in this class reads
     * it back.
     */
    fun saveRootUserTimeStamp(timeStamp: Long) {
        mPreferences.edit().putLong("root_user_timestamp", timeStamp).apply()
    }

    fun saveACBInstallationStatus(status : Boolean){
        mPreferences.edit().putBoolean("acb_installation_status", status).apply()
    }

    val isACBInstallationEnabled: Boolean
        get() = mPreferences.getBoolean("acb_installation_status", false)

    /**
     * Returns -1 when never set. The same AUTO_DOWNLOAD_TYPE key is written by
     * setAutoDownloadFrequency.
     */
    fun getAutoDownloadConnectionType(): Int {
        return mPreferences.getInt("AUTO_DOWNLOAD_TYPE", -1)
    }

    fun setAutoDownloadFrequency(autoDownloadPref: Int) {
        mPreferences.edit().putInt("AUTO_DOWNLOAD_TYPE", autoDownloadPref).apply()
    }

    /**
     * An empty input comes back empty without calling AESEncryption; anything else is decrypted
     * with aesPassword.
     */
    private fun getDecrypted(it: String): String {
        return if(it.isNotEmpty()) AESEncryption.decryptData(it, aesPassword) else ""
    }

    /**
     * Returns the topics saved by saveFAQTopics, or an empty list when none are stored.
     */
    fun getFAQTopics(): ArrayList<FaqTopic> {
        var hashMap: ArrayList<FaqTopic>
        val jsonPreferences: String? = mPreferences.getString("FAQ_TOPICS", null)
        val type: Type = object : TypeToken<ArrayList<FaqTopic>>() {}.type!!
        hashMap =
            if (jsonPreferences != null) ServerHelper.gson.fromJson(jsonPreferences, type)
            else ArrayList()
        return hashMap
    }

    /**
     * Migrates once, lazily. GENERATOR_LIST_DECRYPTED is used when present; otherwise the legacy
     * GENERATOR_LIST value is decrypted, saved under the decrypted key, and removed.
     */
    fun getGeneratorList(): String {
        var generatorList: String? = mPreferences.getString("GENERATOR_LIST_DECRYPTED", null)
        if(generatorList == null){
            val encryptedList = mPreferences.getString("GENERATOR_LIST", "")
            generatorList = encryptedList?.let{
                getDecrypted(it)
            }
            // Both edits go into one apply, so after the first call the decrypted key is set and
            // later calls skip decryption.
            mPreferences.edit().putString("GENERATOR_LIST_DECRYPTED", generatorList).remove("GENERATOR_LIST").apply()
        }
        return generatorList ?: ""
    }

    /**
     * Writes plain text straight to the decrypted key, which getGeneratorList then returns without
     * touching the legacy key.
     */
    fun setGeneratorList(generatorList: String?) {
        mPreferences.edit().putString("GENERATOR_LIST_DECRYPTED", generatorList).apply()
    }

    /**
     * The caller supplies the key; an absent key reads false.
     */
    fun isGeneratorTokenActivated(key: String): Boolean {
        return mPreferences.getBoolean(key, false)
    }

    fun storeGeneratorTokenActivationState(key: String, value: Boolean) {
        mPreferences.edit().putBoolean(key, value).apply()
    }

    fun retrieveValueBoolean(key: String): Boolean {
        return mPreferences.getBoolean(key, false)
    }

    fun retrieveLongValue(key: String): Long {
        return mPreferences.getLong(key, 0)
    }
    /**
     * A null string removes the key, because putString with null is treated as remove.
     */
    fun storeValue(key: String, value: String?) {
        mPreferences.edit().putString(key, value).apply()
    }
    /**
     * A null Boolean or Long leaves the stored value unchanged, unlike the String overload, which
     * removes the key.
     */
    fun storeValue(key: String, value: Boolean?) {
        if (value != null) {
            mPreferences.edit().putBoolean(key, value).apply()
        }
    }
    fun storeValue(key: String, value: Long?) {
        if (value != null) {
            mPreferences.edit().putLong(key, value).apply()
        }
    }

    fun setFileAccessPermissionNeverAskSelected(value: Boolean) {
        mPreferences.edit().putBoolean("FILE_ACCESS_PERMISSON_DENIED", value).apply()
    }

    fun isFileAccessPermissionNeverAskSelected(): Boolean {
        return mPreferences.getBoolean("FILE_ACCESS_PERMISSON_DENIED", false)
    }

    fun saveFAQTopics(topics: ArrayList<FaqTopic>) {
        val hashMapString = ServerHelper.gson.toJson(topics)
        mPreferences.edit().putString("FAQ_TOPICS", hashMapString).apply()
    }

    /**
     * Returns null when nothing is stored, because Gson returns null for a null string, and also
     * when parsing throws.
     */
    val abGatedFeatures: ABGatedFeatures?
        get() {
            var value : ABGatedFeatures? = null
            try {
                value = ServerHelper.gson.fromJson(
                    mPreferences.getString("a_b_gated_features", null),
                    ABGatedFeatures::class.java
                )
            } catch (e: Exception) {
            }
            return value
        }
    /**
     * Updates the cached JsonObject before persisting. A null value stores the JSON "null", which
     * the getter reads back as null. Exceptions are logged and not rethrown.
     */
    fun setAbGatedFeatures(value: ABGatedFeatures?): Unit {
        try {
            abGatedFeatureJsonObject = value?.toJsonObject()
            mPreferences.edit().putString(
                "a_b_gated_features",
                ServerHelper.gson.toJson(value)
            ).apply()
        } catch (e: Exception) {
            Timber.e(e, "Exception while saving AB Gated flags in Preferences")
        }
    }
    /**
     * Removes the stored flags but leaves abGatedFeatureJsonObject as it is. On an environment
     * switch it also deletes "itk_app_config.json" under Constants.FilePath.CONFIG.
     */
    fun clearAbFlag(isEnvironmentSwitched: Boolean){
        mPreferences.edit().remove("a_b_gated_features").apply()
        if(isEnvironmentSwitched) {
            FileUtils.deleteFile(
                context,
                Constants.FilePath.CONFIG,
                "itk_app_config.json"
            )
        }
    }

    /**
     * Drops the shared reference. The next getInstance call with a non-null context builds a new
     * instance, while holders of this object can keep using it.
     */
    fun nullify() {
        mInstance = null
    }

    /**
     * Stores the ordinal, or -1 for null. Reordering the enum's constants changes what saved
     * values map to.
     */
    private fun <T : Enum<T>> putEnum(
        editor: SharedPreferences.Editor,
        key: String,
        value: T?
    ): SharedPreferences.Editor {
        return editor.putInt(key, value?.ordinal ?: -1)
    }

    /**
     * reified lets enumValues<T>() run here. A stored -1 or a missing key returns defaultValue.
     * Example: a stored 1 returns enumValues<T>()[1].
     */
    private inline fun <reified T : Enum<T>> getEnum(
        preferences: SharedPreferences,
        key: String,
        defaultValue: T
    ): T {
        val index = preferences.getInt(key, -1)
        return if (index >= 0) enumValues<T>()[index] else defaultValue
    }

    /**
     * A generic accessor used by the grid-profile properties below and by callers that supply
     * their own keys. It returns null when the key is absent.
     */
    fun retrieveValue(key: String): String? {
        return mPreferences.getString(key, null)
    }

    fun removeValue(key: String) {
        mPreferences.edit().remove(key).apply()
    }

    companion object {
        /**
         * The single shared instance. It is created only inside the synchronized getInstance and
         * reset by nullify.
         */
        private var mInstance: PreferencesManager? = null

        @Synchronized
        fun getInstance(context: Context?): PreferencesManager? {
            // A null context never creates the instance, but it still returns the existing one,
            // which can be null.
            if (context != null && mInstance == null) {
                mInstance = PreferencesManager(context)
                mInstance?.essUpdateStatus = context.getString(R.string.in_progress)
            }
            return mInstance
        }
    }



    /**
     * A user-supplied value takes precedence. The Firebase value is used only when no user value
     * is stored.
     */
    val nonEnsembleZalleRio: String?
        get() {
            val data = retrieveValue("NON_ENSEMBLE_USER_GRID_PROFILE")
            return data ?: retrieveValue("NON_ENSEMBLE_FIREBASE_GRID_PROFILE")
        }

    /**
     * Writes go through storeValue(String), so assigning null removes the key.
     */
    var nonEnsembleFirebaseZalleRio: String?
        get() = retrieveValue("NON_ENSEMBLE_FIREBASE_GRID_PROFILE")
        set(data) {
            storeValue("NON_ENSEMBLE_FIREBASE_GRID_PROFILE", data)
        }

    var nonEnsembleUserZalleRio: String?
        get() = retrieveValue("NON_ENSEMBLE_USER_GRID_PROFILE")
        set(data) {
            storeValue("NON_ENSEMBLE_USER_GRID_PROFILE", data)
        }

    /**
     * Same precedence as the non-ensemble value: the user profile first, then the Firebase
     * profile.
     */
    val ensembleZalleRio: String?
        get() {
            val data = retrieveValue("ENSEMBLE_USER_GRID_PROFILE")
            return data ?: retrieveValue("ENSEMBLE_FIREBASE_GRID_PROFILE")
        }

    fun setEnsembleFirebaseZalleRio(data: String?) {
        storeValue("ENSEMBLE_FIREBASE_GRID_PROFILE", data)
    }

    /**
     * Private; in this class only clearZalleRioPreferences calls it, to remove the user ensemble
     * value.
     */
    private fun setEnsembleUserZalleRio(data: String?) {
        storeValue("ENSEMBLE_USER_GRID_PROFILE", data)
    }

    val oAuth2TokenType: String
        get() = getOrMigrateEncryptedValue("OAUTH_TOKEN_TYPE")

    /**
     * Returns the encrypted store's value when it is non-null. Otherwise it reads the legacy plain
     * value, decrypts it with aesPassword if it is non-empty, writes the result into the encrypted
     * store, removes the plain key, and returns the result, or an empty string if there is none.
     */
    fun getOrMigrateEncryptedValue(key: String): String {
        return EncryptedPrefManager.getInstance(context).getValue(key) ?:
        mPreferences.getString(key, "")?.let {
            getDecrypted(it)
        }.also {
            // The also block runs on every fallback read, including when no plain value exists, so
            // setValue is called with whatever the fallback produced.
            EncryptedPrefManager.getInstance(context).setValue(key, it ?: "")
            mPreferences.edit().remove(key).apply()
        } ?: ""
    }

    val oAuth2Token: String
        get() = getOrMigrateEncryptedValue("OAUTH2_TOKEN")

    val oAuth2RefreshToken: String
        get() = getOrMigrateEncryptedValue("OAUTH2_REFRESH_TOKEN")

    /**
     * Restored across logout from the snapshot taken before the stores are wiped, together with
     * userPassword.
     */
    val userEmail: String
        get() = getOrMigrateEncryptedValue("USER_EMAIL")

    val userPassword: String
        get() = getOrMigrateEncryptedValue("USER_PASSWORD")

    /**
     * The key is formed by appending siteId to "ess_update_status_", for example
     * "ess_update_status_12" for site "12". Returns null when unset.
     */
    fun getESSUpdateStatusForSite(siteId: String) : String?{
        return mPreferences.getString("ess_update_status_"+siteId, null)
    }

    fun setESSUpdateStatusForSite(siteId: String, value: String) {
        mPreferences.edit().putString("ess_update_status_"+siteId, value).apply()
    }

    fun getBuildTime(preferenceKey: String): Long {
        return mPreferences.getLong(preferenceKey, 0)
    }

    /**
     * A null value leaves any stored start time untouched.
     */
    fun setSystemCreationStartTime(value: Long?) {
        if (value != null) {
            mPreferences.edit().putLong("SYSTEM_CREATION_START_TIME", value).apply()
        }
    }

    fun getSystemCreationStartTime(): Long? {
        // contains() separates never set, which returns null, from a stored 0.
        return if (mPreferences.contains("SYSTEM_CREATION_START_TIME"))
            mPreferences.getLong("SYSTEM_CREATION_START_TIME", 0)
        else null
    }

    /**
     * The whole object is serialised with Gson; getEnvoyFirmwareVersions reads it back and returns
     * null when nothing is stored.
     */
    fun saveEnvoyFirmwareVersions(envoyFirmware: FirmwareVersions) {
        val jsonString = ServerHelper.gson.toJson(envoyFirmware)

        mPreferences.edit().putString(
            "envoy_firmware_versions",
            jsonString
        ).apply()

    }

    fun getEnvoyFirmwareVersions(): FirmwareVersions? {
        val stringValue = mPreferences.getString("envoy_firmware_versions", null)

        return if(stringValue != null) ServerHelper.gson.fromJson(stringValue, FirmwareVersions::class.java)
        else null
    }

    /**
     * Same Gson round trip as saveEnvoyFirmwareVersions, under its own key for the EnvoyFirmware
     * type.
     */
    fun saveEnlightenEnvoyFirmwareVersions(envoyFirmware: EnvoyFirmware) {
        val jsonString = ServerHelper.gson.toJson(envoyFirmware)
        mPreferences.edit().putString(
            "enlighten_envoy_firmware_version",
            jsonString
        ).apply()
    }

    fun getEnlightenEnvoyFirmwareVersions(): EnvoyFirmware? {
        val stringValue = mPreferences.getString("enlighten_envoy_firmware_version", null)

        return if(stringValue != null) ServerHelper.gson.fromJson(stringValue, EnvoyFirmware::class.java)
        else null
    }

    /**
     * Reads 0 until setTotalFirmareFilesCountToUpgrade stores a count.
     */
    fun getTotalFirmareFilesCountToUpgrade(): Int {
        return mPreferences.getInt("firmware_files_count", 0)
    }

    fun setTotalFirmareFilesCountToUpgrade(value: Int) {
        mPreferences.edit().putInt("firmware_files_count", value).apply()
    }

    fun setTotalZalleRioAfterDownload(value: Int) {
        mPreferences.edit().putInt("TOTAL_GRID_PROFILE_AFTER_DOWNLOAD", value).apply()
    }

    fun getTotalZalleRioAfterDownload(): Int {
        return mPreferences.getInt("TOTAL_GRID_PROFILE_AFTER_DOWNLOAD", 0)
    }

    /**
     * Logged in means the OAuth2 token is non-empty. Reading it goes through the migration path,
     * so this check can move a legacy token into the encrypted store.
     */
    val isLoggedIn: Boolean
        get() = getOrMigrateEncryptedValue("OAUTH2_TOKEN").isNotEmpty()

    val isCoachMarkSeen: Boolean
        get() = mPreferences.getBoolean("COACH_MARK_SHOWN", false)

    fun setCoachMarkStatus(isSeen: Boolean) {
        mPreferences.edit().putBoolean("COACH_MARK_SHOWN", isSeen).apply()
    }

    /**
     * Boolean per-site map under a caller key. It uses the same read-modify-write as
     * setBooleanToSite, but takes a String id and has no null guard.
     */
    fun setSiteDetailsInPreferences(siteId: String, preferenceKey: String, value: Boolean) {

        val siteDetails = mPreferences.getString(preferenceKey, null)

        val siteDetailsHashMap : HashMap<String?, Boolean?> = if (siteDetails != null) {
            val type: Type =
                object : TypeToken<HashMap<String?, Boolean?>?>() {}.type!!
            ServerHelper.gson.fromJson(siteDetails, type)
        } else {
            HashMap()
        }

        siteDetailsHashMap[siteId] = value
        val updatedDetails = ServerHelper.gson.toJson(siteDetailsHashMap)

        mPreferences.edit().putString(preferenceKey, updatedDetails).apply()

    }

    /**
     * Returns false for a missing site, a null value or any exception thrown while parsing.
     */
    fun getSiteDetailsFromPreferences(siteId: String, preferenceKey: String) : Boolean {

        try {

            val siteDetails = mPreferences.getString(preferenceKey, null)

            val siteDetailsHashMap : HashMap<String?, Boolean?> = if (siteDetails != null) {
                val type: Type =
                    object : TypeToken<HashMap<String?, Boolean?>?>() {}.type!!
                ServerHelper.gson.fromJson(siteDetails, type)
            } else {
                HashMap()
            }

            if(siteDetailsHashMap.isNotEmpty() && siteDetailsHashMap.containsKey(siteId)) {

                val invokeWorker = siteDetailsHashMap[siteId]

                return invokeWorker ?: false}
            else return false
        } catch (e: Exception) {

            Timber.e(e.localizedMessage)
            return false

        }

    }

    /**
     * Long variant of the per-site map. LIVE_STATUS_FT is one key it is used with, through
     * setLiveStatusFTCompleteStatus.
     */
    fun setSiteDetailsInPreferences(siteId: String, preferenceKey: String, value: Long) {

        val siteDetails = mPreferences.getString(preferenceKey, null)

        val siteDetailsLongHashMap : HashMap<String?, Long?> = if (siteDetails != null) {
            val type: Type =
                object : TypeToken<HashMap<String?, Long?>?>() {}.type!!
            ServerHelper.gson.fromJson(siteDetails, type)
        } else {
            HashMap()
        }

        siteDetailsLongHashMap[siteId] = value

        val updatedDetails = ServerHelper.gson.toJson(siteDetailsLongHashMap)

        mPreferences.edit().putString(preferenceKey, updatedDetails).apply()

    }

    /**
     * Returns 0 for a missing site, a null value or any caught exception, matching what
     * isLiveStatusFTCompleted reports as not completed.
     */
    fun getSiteDetailsFromPreferencesInteger(siteId: String, preferenceKey: String): Long {

        try {

            val siteDetails = mPreferences.getString(preferenceKey, null)

            val siteDetailsLongHashMap : HashMap<String?, Long?> = if (siteDetails != null) {
                val type: Type = object : TypeToken<HashMap<String?, Long?>?>() {}.type!!
                ServerHelper.gson.fromJson(siteDetails, type)
            } else {
                HashMap()
            }

            if(siteDetailsLongHashMap.isNotEmpty() && siteDetailsLongHashMap.containsKey(siteId)) {

                val time = siteDetailsLongHashMap[siteId]

                return time ?: 0} else return 0
        } catch (e: Exception) {

            Timber.e(e.localizedMessage)
            return 0

        }

    }

    /** The site's functional validation completion time (seconds), kept under "LIVE_STATUS_FT" as ITKSyncPush reads it. */
    fun setLiveStatusFTCompleteStatus(siteId: String, time: Long) = setSiteDetailsInPreferences(siteId, "LIVE_STATUS_FT", time)

    /** The stored completion time, 0 when functional validation is not completed. */
    fun isLiveStatusFTCompleted(siteId: String): Long = getSiteDetailsFromPreferencesInteger(siteId, "LIVE_STATUS_FT")

    /**
     * Reads false after logout, because the clear removes the key and the default is false.
     */
    val isSecondaryAccountLoggedIn: Boolean
        get() = mPreferences.getBoolean("secondary_account_logged_in", false)

    val secondaryUserEmail: String
        get() = getOrMigrateEncryptedValue("SECONDARY_USER_EMAIL")

    /**
     * Launches on a new scope on the IO dispatcher and returns at once. The clearing runs
     * alongside whatever the caller does next, such as logout's preference wipe.
     */
    fun clearDatabase(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            clearDatabaseCoroutine(context)
        }
    }

    /**
     * Runs in phases: mark the secondary account off, start the async database clear only when
     * online, snapshot the kept values, wipe both stores, restore the snapshot, then cancel
     * download work and reset the session and API client helpers. It always returns true.
     */
    fun logout(context: Context): Boolean {
        setSecondaryAccountLoggedIn(false)
        //If connected to INTERNET, clear the DB
        if (NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("On Logout: Connected to internet: START DB_CLEAR")
            clearDatabase(context)
        }
        // Values kept across the logout
        val environment = environment
        // The snapshot has to be taken before clear(); reading these getters afterwards would
        // return defaults.
        val email = userEmail
        // Sign-in credentials from LoginPreferencesManager are kept as well. If that manager
        // returns null, null is written back for them.
        val spUsername = LoginPreferencesManager.getInstance(context)?.loginUserEmail
        val spPassword = LoginPreferencesManager.getInstance(context)?.loginUserPassword
        val password = userPassword
        val rememberUser = rememberUser
        val isSplashScreenShownValue = splashScreenCompleted()
        val isCoachMarkShownValue = isCoachMarkSeen
        val abGatedFeatures = this.abGatedFeatures
        // The values returned here are passed back to the matching FirmwareVersions reset calls
        // after the wipe.
        val previousEnlightenFirmwareBuildTimes = FirmwareVersions.saveBuildTimesTemporarily(context)
        val previousDownloadTotalFilesCount = FirmwareVersions.saveTotalFilesDownloadCountTemporarily(context)
        // Removes every plain key, including the connected envoy, tokens' plain copies and
        // per-site maps.
        mPreferences.edit().clear().apply()
        // Clears the encrypted store. Only the four values written back below survive the logout,
        // so the OAuth tokens and user id do not.
        EncryptedPrefManager.getInstance(context).clear()
        setEncryptedValue("USER_EMAIL", email)
        setEncryptedValue("USER_PASSWORD", password)
        setEncryptedValue("SP_LOGIN_USERNAME", spUsername)
        setEncryptedValue("SP_LOGIN_PASSWORD", spPassword)

        mPreferences.edit().putBoolean("COACH_MARK_SHOWN", isCoachMarkShownValue)
            .putBoolean("SPLASH_SCREEN_SHOWN", isSplashScreenShownValue).apply()
        // Goes through getInstance, which returns this same instance unless nullify has run.
        PreferencesManager.getInstance(context)?.setEnvironmentToRemember(environment)

        FirmwareVersions.resetBuildTimesInPreferences(context, previousEnlightenFirmwareBuildTimes)
        FirmwareVersions.resetTotalFilesDownloadCountInPreferences(context, previousDownloadTotalFilesCount)
        // The this qualifier is needed because the local val rememberUser shadows the property.
        this.rememberUser = rememberUser
        setEnvironment(environment)
        setAbGatedFeatures(abGatedFeatures)
        // Cancels every WorkManager job tagged "file_download_worker".
        WorkManager.getInstance(context).cancelAllWorkByTag("file_download_worker")
        // Invalidates the session, then resets the API client helpers one after another.
        InvalidateSessionOnLogoutUseCase(context, SessionAndTokenManager).invoke()
        OAuthApiClientHelper.reset()
        OAuth2ApiClientHelper.reset()
        OAuth2ApiClientKtxHelper.reset()
        EntrezAuthApiClientHelper.reset()
        FirmwareVersions.reset()
        return true
    }

    /**
     * Clears the database asynchronously and removes the four grid-profile keys. It then marks the
     * secondary account active, stores its email encrypted, and resets the API client helpers.
     */
    fun secondaryLogin(context: Context, email: String) {
        clearDatabase(context)
        clearZalleRioPreferences()
        setSecondaryAccountLoggedIn(true)
        setEncryptedValue("SECONDARY_USER_EMAIL", email)
        OAuthApiClientHelper.reset()
        OAuth2ApiClientHelper.reset()
        OAuth2ApiClientKtxHelper.reset()
        EntrezAuthApiClientHelper.reset()
    }

    /**
     * The reverse of secondaryLogin: the same clears, the flag set to false, a null email passed
     * to the encrypted store, the secondary profile set to null, and the helpers reset.
     */
    fun secondaryLogout(context: Context) {
        clearDatabase(context)
        clearZalleRioPreferences()
        setSecondaryAccountLoggedIn(false)
        setEncryptedValue("SECONDARY_USER_EMAIL", null)
        ProfilePrefManager.getInstance(context)?.setProfileSecondary(null)
        OAuthApiClientHelper.reset()
        OAuth2ApiClientHelper.reset()
        OAuth2ApiClientKtxHelper.reset()
        EntrezAuthApiClientHelper.reset()
    }

    /**
     * Marks the primary account active, then stores email, password, tokens and user id through
     * the encrypted store.
     */
    fun login(
        email: String, password: String, oauth2TokenType: String?,
        oauth2Token: String?, oauth2RefreshToken: String?, userId: String?
    ) {

        setSecondaryAccountLoggedIn(false)
        setEncryptedValue("USER_EMAIL", email)
        setEncryptedValue("USER_PASSWORD", password)
        setOAuth2hToken(oauth2TokenType, oauth2Token, oauth2RefreshToken, userId)
    }

    /**
     * Setting null removes each of the four grid-profile keys through storeValue(String).
     */
    private fun clearZalleRioPreferences() {
        nonEnsembleUserZalleRio = null
        nonEnsembleFirebaseZalleRio = null
        setEnsembleUserZalleRio(null)
        setEnsembleFirebaseZalleRio(null)
    }

    fun setSecondaryAccountLoggedIn(value: Boolean) {
        mPreferences.edit().putBoolean("secondary_account_logged_in", value).apply()
    }

    fun setPermissionAndAutoDownload(value: Boolean) {
        mPreferences.edit().putBoolean("PERMISSION_AND_AUTO_DOWNLOAD", value).apply()
    }

    val permissionAndAutoDownload: Boolean
        get() = mPreferences.getBoolean("PERMISSION_AND_AUTO_DOWNLOAD", false)

    fun setSshcrl(value: String?) {
        mPreferences.edit().putString("ssh_crl", value).apply()
    }

    /**
     * Returns the string set by setSshcrl, or null when it has not been set.
     */
    fun getSshcrl(): String? {
        return mPreferences.getString("ssh_crl", null)
    }

    fun setSytemsFilterComplete(active: Boolean) {
        mPreferences.edit().putBoolean("SYSTEMS_FILTER_COMPLETE", active).apply()
    }

    fun setSytemsFilterDownloaded(active: Boolean) {
        mPreferences.edit().putBoolean("SYSTEMS_FILTER_DOWNLOADED", active).apply()
    }

    fun setEntrezSupported(value: Boolean) {
        mPreferences.edit().putBoolean("entrez_support", value).apply()
    }

    /**
     * Reads false until setEntrezSupported(true) runs.
     */
    val isEntrezSupported: Boolean
        get() = mPreferences.getBoolean("entrez_support", false)

    /**
     * A plain string under ENTREZ_SESSION_ID; setting null removes the key.
     */
    var sessionIdEntrez: String?
        get() = mPreferences.getString("ENTREZ_SESSION_ID", null)
        set(value) {
            mPreferences.edit().putString("ENTREZ_SESSION_ID", value).apply()
        }

    /**
     * The cloud web session from sign-in, kept in the encrypted store (NetworkConstants.ENLIGHTEN_SESSION
     * is in the migration list).
     */
    var enlightenSession: String?
        get() = getOrMigrateEncryptedValue("ENLIGHTEN_SESSION")
        set(value) {
            // A null value is passed to the encrypted store as it is, and any plain copy is
            // removed.
            setEncryptedValue("ENLIGHTEN_SESSION", value)
        }

    /**
     * Backed by the "site_id" key, which is separate from CONNECTED_ENVOY_SERIAL_NUMBER used by
     * setConnectedEnvoy.
     */
    var currentEnvoySerialNumber : String?
        get() =  mPreferences.getString("site_id", null)
        set(value) {
            mPreferences.edit().putString("site_id", value).apply()
        }



}
