/*
 * Holds the installer app's remote configuration as a Gson-mapped object and keeps one
 * process-wide copy of it in the companion object. createInstance loads that copy once from a JSON
 * file in the config folder, and persistData replaces it and writes it back to the same file. Both
 * paths then rebuild envoyInfoMap, a lookup from envoy type to its minimum-version details, which
 * depends on INSTANCE being set first. getEnvoyList serves scan mappings from the loaded config,
 * or builds them from two enums when no config is available. The instance methods pick localized
 * document data by device locale and by the user's region.
 */
package com.dalvaza.installer.model.data

import android.content.Context

import com.dalvaza.installer.core.data.model.auth.EnlOauthProviderUrl
import com.dalvaza.installer.core.data.support.DocumentCountry
import com.dalvaza.installer.core.data.support.DocumentData
import com.dalvaza.installer.core.data.support.DocumentGuide
import com.dalvaza.installer.core.data.support.DocumentRegion
import com.dalvaza.installer.hems.data.model.HemsFirebaseConfig
import com.dalvaza.installer.model.data.state.EnvoyDetails
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.view.support.videolibrary.model.VideoLibraryDataModel
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoFirebaseConfig
import com.google.gson.annotations.SerializedName

import java.util.Locale

import timber.log.Timber

/**
 * Each property is filled from the JSON key in its SerializedName, so renaming a property is safe
 * but changing a key breaks reading of existing files.
 */
class ITKAppConfig(
    @SerializedName("ensemble_countries")
    var ensembleCountries: List<String>,
    @SerializedName("mseries_max_encharge_capacity")
    var mSeriesMaxEnchargeCapacity: Float,
    @SerializedName("no_nsr_countries")
    var noNsrCountries: List<String>,
    @SerializedName("temporary_grid_profiles")
    var temporaryGridProfiles: List<TemporaryZalleRio>,
    @SerializedName("ess-envoy-software")
    var essUpdateEnvoyVersion: String,
    @SerializedName("permit_dates_is_mandatory")
    var isPermitDetailsMandatory: Boolean,
    @SerializedName("iq8d_countries")
    var iq8dCountries: List<String>,
    @SerializedName("emea_countries")
    var emeaCountries: List<String>,
    @SerializedName("meter_timer_duration")
    var meterTimerDuration: List<MeterTimerDuration>,
    @SerializedName("ess_upgrade_versions")
    var essUpgradeVersions: List<EssUpgradeVersion>,
    @SerializedName("enlighten_public_key")
    var enlightenPublicKeys: List<EnlightenPublicKey>,
    @SerializedName("off_grid_functional_validation_timer")
    var offGridFunctionalValidationTimer: Int,
    @SerializedName("envoy_success_update_timeout_time_second")
    var envoySuccessUpdateTimeouTimeSecond: Int,
    @SerializedName("envoy_update_enlighten_time")
    var envoyUpdateEnlightenTime: Int,
    @SerializedName("envoy_update_itk_time")
    var envoyUpdateItkTime: Int,
    @SerializedName("solrovo_r3_countries")
    var solrovoR3Countries: List<String>,
    @SerializedName("solrovo_r3_3_phase_countries")
    var rowCountries: List<String>,
    @SerializedName("itk_log_upload_interval_seconds")
    var itkLogUploadIntervalInSec: Int,
    @SerializedName("min_cell_modem_strength")
    var minCellModemStrength: Int,
    @SerializedName("third_party_skus")
    var thirdPartySkus: List<String>,
    @SerializedName("grid_profile_signature_availability_date")
    var zalleRioSignatureAvailabilityDate: Long? = 0L,
    @SerializedName("grid_profile_third_party_PV")
    var zalleRioThirdPartyPv: List<GridProfilesResponse.ZalleRio>,
    @SerializedName("ieee_compatible_envoy")
    var ieeeCompatibleEnvoy: List<String>?,
    @SerializedName("bmu_update_version")
    var bmuUpdateVersion: String,
    @SerializedName("ensemble_minimum_versions")
    var ensembleMinVersions: List<EnsembleMinVersion>,
    @SerializedName("scan_info")
    var scanInfo: ScanInfo,
    @SerializedName("restrict_offline_scan")
    var restrict_offline_scan: RestrictOfflineScanResponse,
    @SerializedName("minimum_versions")
    var details: List<EnvoyDetails>,
    @SerializedName("microinverter_config")
    var microInverterConfig: List<MicroInverterConfig>,
    @SerializedName("maximum_pv_ess_ratio")
    var maxPvEssRatio: Double = 1.92,
    @SerializedName("wiring_check_config")
    var wiringCheckConfig: WiringCheckConfig,
    @SerializedName("token_enstore_IQ_LC")
    var tokenEnstoreIqLc: String,
    @SerializedName("itk_in_api_source_url")
    var itkInApiSourceUrl: String,
    @SerializedName("enfluri_initial_discharge_threshold_in_watts")
    var enfluri_initial_threshold: Int = 100,
    @SerializedName("enfluri_final_discharge_threshold_in_watts")
    var enfluri_final_threshold: Int = 40,
    @SerializedName("notes_image_labels")
    var notesImageLabelsList: List<String>,
    @SerializedName("envoy_download_fail_message")
    var envoyDownloadFailMessage: Int = 30,
    @SerializedName("iq8_emea_countries")
    var iq8Countries: List<String>,
    @SerializedName("iq8_model_m_micro")
    var iq8mMicros: List<String>,
    @SerializedName("sites_generator_payment_not_required")
    var sitesGeneratorPaymentNotRequired: List<Long>,
    @SerializedName("blackstart_discovery_time_seconds")
    var blackstartDiscoveryTimeSeconds: Int = 120,
    @SerializedName("enl_oauth_provider_url")
    var enlOauthProviderUrl: EnlOauthProviderUrl,
    @SerializedName("document_guide")
    var documentGuide: DocumentGuide,

    @SerializedName("ble_gateway_discovery_timeout_in_sec")
    var bleDiscoveryTimeSeconds: Int = 60,

    @SerializedName("ble_gateway_connection_timeout_in_sec")
    var bleConnectionTimeoutSeconds: Int = 60,

    @SerializedName("HEMS")
    var hems: HemsFirebaseConfig,

    @SerializedName("ieee_compliance_region")
    var ieeeComplianceRegion: List<IEEEComplianceRegionConfig>,

    @SerializedName("video_library")
    var videoLibrary: VideoLibraryDataModel,

    @SerializedName("Show_IQBatteries")
    val showIQBatteries: List<String>,

    @SerializedName("iq8_other_countries")
    var iq8OtherCountries: List<String>,

    @SerializedName("pel_countries")
    val pelCountries: List<String>? = null,

    @SerializedName("belritra_app_key")
    val belritraAppKey: BelritraAppKey? = null,

    @SerializedName("replacement")
    val replacementEnsembleEnvoys: ReplacementEnsembleEnvoys,

    @SerializedName("iq7_update_countries")
    val iq7UpdateCountries: List<String>,

    @SerializedName("PCS_min_versions")
    var pcsMinVersions: List<PCSMinVersion>,

    @SerializedName("clear_enlm_cookie")
    var clearEnlmCookie: Boolean? = false,

    @SerializedName("ck2_time_out")
    var ck2TimeOut: Int = 480,

    @SerializedName("IQ_EV_Charger")
    var iqSelreRoConfig: SelreRoFirebaseConfig,

    @SerializedName("ipama_countries")
    val ipamaCountries: List<String>,

    @SerializedName("GP_selection_countries")
    val gpSelectionCountries: List<String>?,

    @SerializedName("ess_restart_duration_R3_in_mins")
    val essRestartDurationR3InMins: Int = 30,

    @SerializedName("ess_restart_duration_zigbee_in_mins")
    val essRestartDurationZigbeeInMins: Int = 60,

    @SerializedName("ens3_emea_countries")
    val ens3EmeaCountries: List<String>,

    @SerializedName("Dynamic_tariff_countries")
    val dynamicTariffCountries: DynamicTariffCountries?,

    @SerializedName("iq8_grid_tied_countries")
    val iq8GridTiedCountries: List<String>,

    @SerializedName("third_party_pv")
    val thirdPartyPvs: List<ThirdPartyPv>?,

    @SerializedName("sunpower_sku")
    val sunpowerSku: List<SunpowerSKUItem>?,

    @SerializedName("mil_countries")
    val milCountries: List<String>,

    @SerializedName("solrovo_r3_3_phase_other_countries")
    val rowOtherCountries: List<String>?,

    @SerializedName("dci_retry_duration")
    val dciRetryDuration: Int?,

    @SerializedName("phase_validation_timeout_in_sec")
    val phaseValidationTimeout: Int = 300

) {

    // Chooses the translation by the default locale's language, with Portuguese split by country.
    // For example, pt_BR gives pt_br, pt_PT gives pt, fr_CA gives fr, and ja_JP falls back to en.
    // A null country gives null in every branch.
    fun getDataBasedOnCountry(country: DocumentCountry?): DocumentData? {
        return when (Locale.getDefault().language) {
            "en" -> country?.en
            "es" -> country?.es
            "de" -> country?.de
            "nl" -> country?.nl
            "fr" -> country?.fr
            "pl" -> country?.pl
            "it" -> country?.it
            "pt" -> {
                // ignoreCase is true, so a country code of "BR" or "br" both select the Brazilian
                // variant.
                if (Locale.getDefault().country.equals("br", true)) {
                    country?.pt_br
                } else {
                    country?.pt
                }
            }

            else -> {
                country?.en
            }
        }
    }

    // The region checks run in order and the first match wins, so a profile that passes both the
    // EMEA and NA checks gets EMEA data. It returns null when no profile can be created or no
    // region matches.
    fun getDocumentDataBasedOnRegion(
        context: Context?,
        documentRegion: DocumentRegion?
    ): DocumentData? {
        // The result is null-checked below, so a profile that can't be created yields null rather
        // than an exception.
        val profile = Profile.createInstance(context)
        return if (profile != null) {
            when {
                profile.isEmeaSupportedCountry(context) -> {
                    getDataBasedOnCountry(documentRegion?.emea)
                }

                profile.isNASupportedCountry -> {
                    getDataBasedOnCountry(documentRegion?.na)
                }

                profile.isRowSupportedCountry(context) -> {
                    getDataBasedOnCountry(documentRegion?.row)
                }

                else -> null
            }
        } else null
    }


    // This state is shared by all callers and is public and mutable, so any code may replace
    // INSTANCE or the map directly.
    companion object {
        /**
         * The same name is used for reading in createInstance and for writing in persistData, so
         * both always touch one file under Constants.FilePath.CONFIG.
         */
        private var FILE_NAME = "itk_app_config.json"
        var INSTANCE: ITKAppConfig? = null
        /**
         * Keyed by EnvoyDetails.type and rebuilt from INSTANCE.details whenever the config is
         * loaded or persisted.
         */
        var envoyInfoMap: HashMap<String, EnvoyDetails> = hashMapOf()

        /**
         * Does nothing while INSTANCE is null. If two details share a type, the later one in the
         * list overwrites the earlier one. The safe call on details covers a list left null by
         * deserialization.
         */
        private fun createEnvoyDetailsMap() {
            Timber.e("Creating minimum Envoy version")
            if (INSTANCE == null) {
                return
            }
            try {
                // Clearing first stops types that existed only in the previous config from
                // surviving a persist.
                envoyInfoMap.clear()
                INSTANCE?.details?.forEach {
                    Timber.i("Minimum version for ${it.type} is ${it.minimumVersion}")
                    envoyInfoMap[it.type] = it
                }
            } catch (e: NullPointerException) {
                Timber.e("NPE occurred while creating map")
            }

        }


        /**
         * Loads the config at most once per process. Later calls return the cached object whatever
         * context they pass. If the read or parse throws, or the context is null, INSTANCE stays
         * null and the next call tries again.
         */
        fun createInstance(context: Context?): ITKAppConfig? {
            if (INSTANCE == null) {
                Timber.i("App config with context ${context != null}")
                INSTANCE = try {
                    context?.let {
                        val appConfig = FileUtils.readFile(
                            it,
                            Constants.FilePath.CONFIG, FILE_NAME
                        )
                        // The parse uses the shared ServerHelper Gson, the same one persistData
                        // writes with, so saved files read back with the same mapping.
                        ServerHelper.gson.fromJson(appConfig, ITKAppConfig::class.java)
                    }
                } catch (e: Exception) {
                    Timber.e("Exception while getting app config")
                    null
                }
                createEnvoyDetailsMap()
            }
            // Rebuilds the map when a config exists but the map is empty. When details is empty,
            // this repeats on every call, with no other effect.
            if (envoyInfoMap.isEmpty()) {
                createEnvoyDetailsMap()
            }
            return INSTANCE
        }

        /**
         * A null context gives an empty list. A loaded config supplies scanInfo.envoy, or an empty
         * list if it is null or empty. Only when no config could be loaded does it build fallback
         * mappings from the enums.
         */
        fun getEnvoyList(context: Context?): List<ScanInfo.Mapping> {
            if (context == null)
                return emptyList()
            val itkAppConfig = createInstance(context)
            if (itkAppConfig != null) {
                // isNullOrEmpty also guards a null list coming from JSON, despite the non-null
                // type.
                if (itkAppConfig.scanInfo.envoy.isNullOrEmpty()) {
                    return emptyList()
                }
                return itkAppConfig.scanInfo.envoy
            }
            // Keying by part number makes the second enum merge into the first rather than add
            // duplicates. Because mutableMapOf keeps insertion order, the result lists the first
            // enum's parts in order, then parts found only in the second.
            val envoyList = mutableMapOf<String, ScanInfo.Mapping>()
            Constants.EnvoyType.entries.forEach {
                // Entries from the first enum take their phase settings and envName from that
                // enum, with family and region left blank until the next loop.
                envoyList[it.partNumber] = ScanInfo.Mapping(
                    "", it.partNumber, "", "", "",
                    it.canChangePhase, it.defaultPhase.phaseCount, it.envName, "", "", "", 0
                )
            }
            // A part found only in this enum is added with canChangePhase false, a phase count of
            // 4 and an empty name, and then gets its family and region from the copy below.
            EnvoyHelper.EnvoyType.entries.forEach {
                if (!envoyList.containsKey(it.partNumber)) {
                    envoyList[it.partNumber] = ScanInfo.Mapping(
                        "", it.partNumber, "", "", "",
                        false, 4, "", "", it.family, it.region, 0
                    )
                }
                // The copy takes the second enum's family and region, so an entry from the first
                // enum gains them.
                envoyList[it.partNumber]?.let { oldObj ->
                    envoyList[oldObj.partNumber] = oldObj.copy(family = it.family, region = it.region)
                }
            }
            return envoyList.values.toList()
        }

        /**
         * Does nothing when either argument is null. Otherwise it makes appConfig the cached
         * instance, writes it as JSON over the config file and rebuilds envoyInfoMap.
         */
        fun persistData(context: Context?, appConfig: ITKAppConfig?) {
           context?.let {
                if (appConfig == null) {
                    // This return is non-local, so it exits persistData itself, not just the let
                    // block.
                    return
                }
                // INSTANCE must be set before createEnvoyDetailsMap runs, because that method
                // reads details from INSTANCE.
                INSTANCE = appConfig
                val jsonStr = ServerHelper.gson.toJson(appConfig, ITKAppConfig::class.java)
                FileUtils.writeToFile(
                    it, jsonStr, Constants.FilePath.CONFIG,
                    FILE_NAME
                )
                createEnvoyDetailsMap()
            }
        }

    }

}
