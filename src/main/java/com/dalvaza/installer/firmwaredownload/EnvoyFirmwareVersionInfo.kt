/*
 * Maps each firmware package family to its local download directory, its package XML file names,
 * its preference keys and a fallback minimum version, and works out which family applies.
 * getDirectoryFromSuffix turns a firmware version string into a directory by prefix matching.
 * fromDirectory turns a stored directory name back into an entry. The minimum required version for
 * a key comes from ITKAppConfig.envoyInfoMap when present, otherwise from a hard-coded table keyed
 * by that same key, and last from the entry's baseVersion. helpTextRes, firebaseEnvoyDetailsKey
 * and baseVersion are var, so a change to one of them on an entry is seen by every user of that
 * enum constant in the process.
 */
package com.dalvaza.installer.firmwaredownload

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import timber.log.Timber

/* This holds the directory, pkg xml, package type and mapping between ProdConfigKeys and directory */
enum class EnvoyFirmwareVersionInfo(val directory: String,
                                    val preConfigType: String,
                                    val firmwareVersionSuffix: String,
                                    val packageInfo: String,
                                    val packageVersion: String,
                                    val pkgPreferenceKey: String,
                                    val buildTimeKey: String,
                                    val totalFilesToDownloadKey: String,
                                    var helpTextRes: Int,
                                    var firebaseEnvoyDetailsKey: String,
                                    var baseVersion: String) {

    /**
     * fromDirectory returns this entry for a null or unknown directory. Its "04." prefix is shared
     * with MASTER_PACKAGE, which getDirectoryFromSuffix skips, so a "04.x" version resolves here.
     */
    ENVOY_DEFAULT("envoy", "default", "04.", "mobile_pkg_info.xml",
            "pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO", "ENVOY_SOFTWARE_BUILD_TIME", "ENVOY_TOTAL_FILES",
            R.string.envoy_version_help, "pv_only", "4.10.35"),

    ENVOY_5_0("envoy_5_0",
            "non_ensemble_5_0_x",
            "05.",
            "5_0_mobile_pkg_info.xml",
            "5_0_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_5_0",
            "ENVOY_SOFTWARE_BUILD_TIME_5_0",
            "ENVOY_5_TOTAL_FILES",
            R.string.envoy_5_0_version_help,
            "emea_pv_only",
            "7.6.169"),

    /**
     * Shares both package XML file names with ENVOY_5_0 but keeps its own directory and preference
     * keys. Its "07." prefix loses to any longer "07.0x" prefix, so a version such as "07.00.5"
     * lands here but "07.03.1" does not.
     */
    IQ7AM_5_0("iq7am_5_0",
            "iq7am_5_0_x",
            "07.",
            "5_0_mobile_pkg_info.xml",
            "5_0_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_IQ7AM",
            "ENVOY_SOFTWARE_BUILD_TIME_IQ7AM",
            "IQ7AM_TOTAL_FILES",
            R.string.iq7am_5_0_version_help,
            "iq7am",
            "5.0.63"),

    /**
     * Only versions starting "06.00" match this entry; a "06.01.2" version matches no entry at
     * all, and getDirectoryFromSuffix then returns an empty string.
     */
    ENVOY_ENSEMBLE("ensemble",
            "ensemble",
            "06.00",
            "ensemble_mobile_pkg_info.xml",
            "ensemble_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_ENSEMBLE",
            "ENVOY_SOFTWARE_BUILD_TIME_ENSEMBLE",
            "ENSEMBLE_TOTAL_FILES",
            R.string.ensemble_version_help_1_0_1_5_2_0,
            "ensemble_1_0",
            "7.3.120"),

    ENVOY_ENSEMBLE_7_1("ensemble_7_1",
            "ensemble_7_1_x",
            "07.01",
            "ensemble_7_1_mobile_pkg_info.xml",
            "ensemble_7_1_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_ENSEMBLE_7_1",
            "ENVOY_SOFTWARE_BUILD_TIME_ENSEMBLE_7_1",
            "ENSEMBLE_7_1_TOTAL_FILES",
            R.string.ensemble_7_1_version_help,
            "iq8d",
            "7.1.61"),

    ENVOY_ENSEMBLE_7_2("ensemble_7_2",
            "ensemble_7_2_x",
            "07.02",
            "ensemble_7_2_mobile_pkg_info.xml",
            "ensemble_7_2_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_ENSEMBLE_7_2",
            "ENVOY_SOFTWARE_BUILD_TIME_ENSEMBLE_7_2",
            "ENSEMBLE_7_2_TOTAL_FILES",
            R.string.ensemble_7_2_version_help,
            "grid_tied_emea_support",
            "7.6.0"),

    IEEE_COMPLIANCE_7_3("ieee_compliance_7_3",
            "ieee_compliance",
            "07.03",
            "ieee_compliance_7_3_mobile_pkg_info.xml",
            "ieee_compliance_7_3_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_IEEE_COMPLIANCE_7_3",
            "ENVOY_SOFTWARE_BUILD_TIME_IEEE_COMPLIANCE_7_3",
            "IEEE_COMPLIANCE_7_3_TOTAL_FILES",
            R.string.ieee_compliance_7_3_version_help,
            "ieee_compatible",
            "7.3.463"),

    ENVOY_ENSEMBLE_8_0("ensemble_8_0",
            "ensemble_3_0_NA",
            "08.00",
            "ensemble_8_0_mobile_pkg_info.xml",
            "ensemble_8_0_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_ENSEMBLE_8_0",
            "ENVOY_SOFTWARE_BUILD_TIME_ENSEMBLE_8_0",
            "ENSEMBLE_8_0_TOTAL_FILES",
            R.string.ensemble_8_0_version_help,
            "ensemble_3_0_NA",
            "8.0.23"),

    /**
     * Shares the "08.02" prefix with ENVOY_ENSEMBLE_3_ROW, and equal lengths keep the earlier
     * entry. Prefix matching therefore yields ensemble_3_emea for "08.02.75" and never the ROW
     * directory.
     */
    ENVOY_ENSEMBLE_3_EMEA("ensemble_3_emea",
            "ensemble_3_0_EMEA",
            "08.02",
            "ensemble_8_2_mobile_pkg_info.xml",
            "ensemble_8_2_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_ENSEMBLE_8_2",
            "ENVOY_SOFTWARE_BUILD_TIME_ENSEMBLE_3_EMEA",
            "ENSEMBLE_8_2_TOTAL_FILES",
            R.string.ensemble_3_emea_version_help,
            "ens3_emea",
            "8.2.75"),

    ENVOY_ENSEMBLE_3_ROW("ensemble_3_0_row",
            "ensemble_3_0_ROW",
            "08.02",
            "ensemble_8_2_row_mobile_pkg_info.xml",
            "ensemble_8_2_row_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_ENSEMBLE_8_2_ROW",
            "ENVOY_SOFTWARE_BUILD_TIME_ENSEMBLE_3_ROW",
            "ENSEMBLE_8_2_ROW_TOTAL_FILES",
            R.string.ensemble_3_0_row_version_help,
            "ens3_row_others",
            "8.2.75"),

    /**
     * getDirectoryFromSuffix picks this entry only through the overrideMasterUrl developer
     * preference. It reuses ENVOY_DEFAULT's build-time and total-files preference keys.
     */
    MASTER_PACKAGE("master_package",
            "master",
            "04.",
            "master_mobile_pkg_info.xml",
            "master_pkg_versions.xml",
            "PREFERENCE_PACKAGE_INFO_MASTER",
            "ENVOY_SOFTWARE_BUILD_TIME",
            "ENVOY_TOTAL_FILES",
            R.string.envoy_version_help,
            "",
            "4.0.0");

    companion object {
        /**
         * No entry uses these directory names, so fromDirectory maps either of them to
         * ENVOY_DEFAULT.
         */
        private val directoriesToDelete: ArrayList<String> = arrayListOf("ensemble_6_1", "ensemble_7_0")
        /**
         * Returns the shared mutable list itself, so anything a caller adds or removes is seen by
         * every later caller.
         */
        fun getDirectoriesToDelete(): ArrayList<String> {
            return directoriesToDelete
        }

        /**
         * Scans the entries in declaration order with exact, case-sensitive comparison, and a null
         * or unmatched value yields ENVOY_DEFAULT, so the result is never null. For example,
         * "ensemble_7_2" gives ENVOY_ENSEMBLE_7_2, while "Ensemble_7_2" gives ENVOY_DEFAULT.
         */
        fun fromDirectory(value: String?): EnvoyFirmwareVersionInfo {
            EnvoyFirmwareVersionInfo.values().forEach { versionInfo ->
                if (value == versionInfo.directory) {
                    return versionInfo
                }
            }
            return ENVOY_DEFAULT
        }

        fun getDirectoryFromSuffix(context: Context, version: String): String {
            // The developer override is checked first and skips prefix matching, so version is
            // ignored while it is set. A null manager counts as not set.
            if (DevPreferencesManager.getInstance(context)?.overrideMasterUrl == true) {
                return MASTER_PACKAGE.directory
            }
            // Entries are checked in declaration order and the longest prefix match wins; among
            // equal prefixes the earlier entry wins, so ENVOY_DEFAULT ("04.") is picked before
            // MASTER_PACKAGE, which shares that prefix and is also excluded explicitly. Example:
            // "07.01.12" matches both "07." and "07.01", so it maps to ensemble_7_1 rather than
            // iq7am_5_0.
            var bestMatch: EnvoyFirmwareVersionInfo? = null
            EnvoyFirmwareVersionInfo.values().forEach { packageInfo ->
                if ((version.startsWith(packageInfo.firmwareVersionSuffix)) &&
                        (packageInfo != MASTER_PACKAGE ) &&
                        (bestMatch == null || packageInfo.firmwareVersionSuffix.length >
                                bestMatch!!.firmwareVersionSuffix.length)) {
                    bestMatch = packageInfo
                }
            }
            // No matching prefix gives an empty string, for example "09.00.1", or "4.10.35", which
            // lacks the leading zero.
            return bestMatch?.directory ?: ""
        }

        /**
         * Holds hard-coded fallback minimum versions, keyed by the same key used for
         * ITKAppConfig.envoyInfoMap. envoyVersionInfo is used only for unlisted keys, which get
         * its baseVersion. For example, "emea_pv_only" gives "7.6.168" whatever entry is passed,
         * while an unlisted key with ENVOY_5_0 gives that entry's "7.6.169".
         */
        fun getDefaultFirebaseMinimumVersion(envoyVersionInfo: EnvoyFirmwareVersionInfo,
                                             minimumVersionKey : String) : String {
            return when (minimumVersionKey) {
                "emea_pv_only" -> "7.6.168"
                "non_ensemble_5_0_no_storage" -> "7.6.172"
                "iq8_model_m_no_solrovo" -> "7.3.120"
                "iq8_no_solrovo_new" -> "7.3.120"
                "iq8_solrovo_encharge" -> "7.3.120"
                "iq8_solrovo" -> "7.3.120"
                "iq8p_emea_other_contries" -> "7.6.172"
                "ensemble_7_2_no_storage" -> "7.6.168"
                "iq8p_na" -> "7.3.619"
                "iq8p_emea" -> "7.6.172"
                "iq8_emea" -> "7.6.172"
                "iq8d" -> "7.1.61"
                "ieee_compatible" -> "7.3.466"
                "combiner_5_iq8x" -> "8.2.62"
                "combiner_5_pv_208" -> "8.2.62"
                "pv_only" -> "4.10.35"
                "combiner_5_storage" -> "8.2.106"
                "pcs" -> "8.2.18"
                "iq7_pel_italy" -> "5.0.62"
                "ens3_row_others" -> "8.1.41"
                "ens3_emea" -> "8.2.75"
                "ens3_na_others" -> "8.1.41"
                "ens3_AU" -> "8.1.41"
                "ens3_ZA" -> "8.2.152"
                "ens3_IN" -> "8.2.114"
                "NEM_3_0" -> "8.2.115"
                "iq8_brazil" -> "7.3.700"
                "iq7am" -> "5.0.63"
                "row_3_phase" -> "8.2.152"
                "ensemble_1_5" -> "7.3.120"
                "ensemble_1_0" -> "7.3.120"
                "iq8_au" -> "7.6.168"
                "R2_grid_tied_PCS" -> "8.2.106"
                "ensemble_3_0_NA" -> "8.1.41"
                "grid_tied_emea_support" -> "7.6.168"
                else -> envoyVersionInfo.baseVersion
            }
        }

        /**
         * The default is computed first but used only when envoyInfoMap has no entry for the key
         * or that entry's parsedVersion is null. A configured value wins even when it is lower
         * than the default, since the two are never compared.
         */
        fun getMinimumVersionFromFirebase(envoyFirmwareVersionInfo : EnvoyFirmwareVersionInfo
                                          , minimumVersionKey : String) : Version {
            val defaultVersion = getDefaultFirebaseMinimumVersion(envoyFirmwareVersionInfo,
                    minimumVersionKey)
            val firebaseVersion: Version = ITKAppConfig.envoyInfoMap[minimumVersionKey]?.parsedVersion
                    ?: Version(defaultVersion)
            // Logs the chosen version, the key and the entry's directory on each lookup.
            Timber.i("firebaseVersion: ${firebaseVersion} " +
                    "firebaseKey: ${minimumVersionKey} " +
                    "for ${envoyFirmwareVersionInfo.directory}")
            return firebaseVersion
        }
    }
}
