/*
 * Models one site as a Room row of envoySystem, a Gson JSON object and a Parcelable, and derives
 * the installer's checks from it. Most checks join two sources. One is the scanned device lists,
 * which are @Ignore and loaded from other tables. The other is the expected counts, kept both as
 * site-level expected_* fields and as exp_* fields that updateDeviceCountsWithMultiEnvoyCounts
 * sums from the per-envoy multiEnvoyDeviceCount. Every region check goes through getSystemCategory
 * and DeviceUtils with the site's country. Per-envoy helpers select devices by serial number or by
 * envoy index (envoyRefId), and a null key means the whole site. After a database read, tariff
 * stays null until calibrateTariff parses tariffInternal.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.model.SerialAndPartNumber
import com.dalvaza.installer.core.data.system.Address
import com.dalvaza.installer.core.data.system.EnvoyCircuitPhase
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.core.data.system.PermitDetails
import com.dalvaza.installer.core.data.system.ProvisionedEnvoy
import com.dalvaza.installer.core.data.tariffandstorage.Currency
import com.dalvaza.installer.core.data.tariffandstorage.StorageMode
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.hems.data.model.HemsDeviceCount
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.ExtendersEnlighten
import com.dalvaza.installer.model.data.devices.HemsGateway
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.state.enchargeR35PCount
import com.dalvaza.installer.model.data.state.enchargeR35RCount
import com.dalvaza.installer.model.data.state.getEnvoyIndexFromSerialNumber
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.ixrolia.BatteryDataModel
import com.dalvaza.installer.view.systems.ixrolia.ProfileDataModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber
import java.util.Date

/**
 * One site (system) as stored in the envoySystem table, sent to and read from the cloud as JSON
 * and handed between screens as a Parcelable. The columns match DatabaseHelper_Impl's
 * envoySystem table; the device lists below them are loaded from their own tables and are not
 * columns of this one.
 */
@Parcelize
@Entity(tableName = "envoySystem")
data class EnSystem(
    @PrimaryKey @SerializedName("system_id") var systemId: Long = 0,
    @SerializedName("address") var address: Address? = null,
    @SerializedName("arrays") var arrays: ArrayList<EnArray>? = null,
    @SerializedName("battery_arrays") var batteryArrays: ArrayList<EnArray>? = null,
    @SerializedName("provisioned_envoys") var provisionedEnvoys: List<ProvisionedEnvoy>? = null,
    @SerializedName("is_generator_meter_enabled") var isGeneratorMeterEnabled: Boolean = false,
    @SerializedName("generator_detected") var generatorDetected: Boolean = false,
    @SerializedName("provisioned_encharges") var provisionedEncharges: List<EnsembleDevice>? = null,
    @SerializedName("provisioned_enpowers") var provisionedEnpowers: List<EnsembleDevice>? = null,
    @SerializedName("expected_acb_count") var expectedAcbCount: Int = 0,
    @SerializedName("expected_envoy_count") var expectedEnvoyCount: Int = 0,
    @SerializedName("expected_meter_count") var expectedMeterCount: Int = 0,
    @SerializedName("expected_nsr_count") var expectedNsrCount: Int = 0,
    @SerializedName("expected_pcu_count") var expectedPcuCount: Int = 0,
    @SerializedName("expected_encharge_count") var expectedEnchargeCount: Int = 0,
    @SerializedName("expected_solrovo_count") var expectedSolrovoCount: Int = 0,
    @SerializedName("expected_generator_count") var expectedGeneratorCount: Int = 0,
    @SerializedName("expected_extender_count") var expectedExtenderCount: Int = 0,
    @SerializedName("expected_non_dalvaza_pv_count") var expectedNonDalvazaPvCount: Int = 0,
    @SerializedName("expected_quavilio_count") var expectedQuaviLioCount: Int = 0,
    @SerializedName("tariff_import_structure") var tariffImportStructure: String? = null,
    @SerializedName("storage_mode") var storageMode: StorageMode = StorageMode(),
    @SerializedName("revert_battery_config") var revertBatteryConfig: Boolean? = null,
    @SerializedName("host") var host: Owner? = null,
    @SerializedName("internet_connection") var internetConnection: String? = null,
    @SerializedName("is_lease") var isLease: Boolean = false,
    @SerializedName("owner") var owner: Owner? = null,
    @SerializedName("nmi") var nmi: String? = null,
    @SerializedName("production_mode") var productionMode: String? = null,
    @SerializedName("reference") var reference: String? = null,
    @SerializedName("requested_profile") var requestedProfile: String? = null,
    @SerializedName("requested_profile_name") var requestedProfileName: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("stage") var stage: Int? = null,
    @SerializedName("system_name") var systemName: String? = null,
    @SerializedName("system_type") var systemType: String? = null,
    @LocalField var tariffInternal: String? = null,
    @SerializedName("updated_at") var updatedAt: Date? = null,
    @SerializedName("uri") var uri: String? = null,
    @SerializedName("backup_type") var backupType: Int = 0,
    @LocalField var isLocallyStored: Boolean = false,
    @LocalField var createdOffline: Boolean = false,
    @LocalField var updatedOffline: Boolean = false,
    @LocalField var reEnableProduction: Boolean = false,
    @LocalField var reportGenerated: Boolean = false,
    @LocalField var synchronizing: Boolean = false,
    @SerializedName("is_privileged") var isPrivileged: Boolean? = true,
    @SerializedName("main_panel_compatibility") var mainPanelCompatibility: Boolean? = null,
    @SerializedName("brive_lin_complete") var briveLinComplete: Boolean = false,
    @SerializedName("pv_oversubscription") var pvOversubscription: Boolean? = null,
    @SerializedName("encharge_oversubscription") var enchargeOversubscription: Boolean? = null,
    @SerializedName("partial_backup_type") var partialBackupType: Int? = null,
    @SerializedName("m_series_firmware_not_updated") var mSeriesFirmwareNotUpdated: Boolean? = null,
    @SerializedName("permit_details") var permitDetails: PermitDetails? = null,
    @SerializedName("iq8_pcus") var isIQ8PVSystem: Boolean? = null,
    @SerializedName("der") var der: DER? = null,
    @SerializedName("battery_pcs_settings") var batteryPcsSettings: NamePlateRating? = null,
    @SerializedName("battery_mode") var batteryMode: BatteryMode? = null,
    @SerializedName("system_voltage") var systemVoltage: String? = null,
    @SerializedName("ensemble_envoy") var ensembleEnvoy: String? = null,
    @LocalField var previousBatterySocSavings: Int = 0,
    @LocalField var previousBatterySocSelfConsumption: Int = 0,
    @LocalField var previousBatterySocFullBackup: Int = 0,
    @SerializedName("pv_manufacturer") var pvManufacturer: Int? = null,
    @SerializedName("pv_model") var pvModel: Int? = null,
    @SerializedName("pv_module_power_rating") var pvModulePowerRating: Float? = null,
    @SerializedName("pv_module_power_rating_double") var pvModulePowerRatingDouble: Double? = null,
    @SerializedName("pv_module_type") var pvModuleType: Int? = null,
    @SerializedName("pv_manufacturer_name") var pvManufacturerName: String? = null,
    @SerializedName("pv_model_name") var pvModelName: String? = null,
    @SerializedName("micro_inverter_ac_voltage") var microInverterAcVoltage: Double? = null,
    @SerializedName("production_meter_enabled") var dorveRaEnabled: Boolean = false,
    @SerializedName("consumption_meter_enabled") var consumptionMeterEnabled: Boolean = false,
    @SerializedName("home_walkthrough_complete") var homeWalkthroughComplete: Boolean = false,
    @SerializedName("envoy_circuit_phase") var envoyCircuitPhase: List<EnvoyCircuitPhase>? = null,
    @SerializedName("limit_encharge_power") var limitEnchargePower: Boolean = false,
    @LocalField var previousBatteryMode: String? = null,
    @LocalField var previousBatterySoc: Double? = null,
    @LocalField var dcSwitchPopUpShown: Boolean = false,
    @SerializedName("installing_non_dalvaza_pv") var installingNonDalvazaPv: Boolean = false,
    @SerializedName("non_dalvaza_pvs") var nonDalvazaPvs: List<NonDalvazaLanveDex>? = null,
    @SerializedName("load_control_kit") var quaviLio: QuaviLio? = null,
    @LocalField var isDCSwitchOffPopUpShownBeforeOffGrid: Boolean = false,
    @LocalField var ensembleEnvoyReplacementRequested: Boolean = false,
    @LocalField var ensembleEnvoyReplacementDialogSkippedAt: Long? = null,
    @SerializedName("reprov_required") var reprovRequired: Boolean = false,
    @SerializedName("encharge_wiring_check_status") var enchargeWiringCheckStatus: Int? = null,
    @SerializedName("summary_report_complete") var isSummaryReportComplete: Boolean = false,
    @SerializedName("home_owner_access_complete") var isHomeOwnerAccessComplete: Boolean = false,
    @SerializedName("multi_envoy_device_counts") var multiEnvoyDeviceCount: List<DeviceCountEnvoy>? = null,
    @SerializedName("exp_pcu_count") var expPcuCount: Int = 0,
    @SerializedName("exp_nsr_count") var expNsrCount: Int = 0,
    @SerializedName("exp_non_dalvaza_pv_count") var expNonDalvazaPvCount: Int = 0,
    @SerializedName("exp_encharge_count") var expEnchargeCount: Int = 0,
    @SerializedName("exp_solrovo_count") var expSolrovoCount: Int = 0,
    @SerializedName("exp_quavilio_count") var expQuaviLioCount: Int = 0,
    @SerializedName("exp_generator_count") var expGeneratorCount: Int = 0,
    @SerializedName("exp_acb_count") var expAcbCount: Int = 0,
    @SerializedName("exp_extender_count") var expExtenderCount: Int = 0,
    @SerializedName("exp_meter_count") var expMeterCount: Int = 0,
    @SerializedName("swap_envoy_ref_ids") var swapEnvoyRefIds: EnvoyRefIds? = null,
    @SerializedName("hems_device_count") var hemsDeviceCount: List<HemsDeviceCount>? = null,
    @SerializedName("hems_gateways") var hemsGateways: List<HemsGateway>? = null,
    @SerializedName("expected_ig_count") var expectedIGCount: Int = 0,
    @SerializedName("expected_ev_charger_count") var expectedSelreRoCount: Int = 0,
    @SerializedName("integrator_gateway_validation_completed_time") var integratorGatewayValidationCompletedTime: Long = 0,
    @SerializedName("has_third_party_storage") var hasThirdPartyStorage: Boolean = false,
    @SerializedName("third_party_storage") var hasThirdPartyStorageSystem: Boolean? = null,
    @SerializedName("third_party_storage_manufacturer_name") var thirdPartyStorageManufacturerName: String? = null,
    @SerializedName("gateway_wiring_check_completed") var isGatewayWiringCheckCompleted: Boolean? = null,
    @SerializedName("new_iqsc_added") var newIqscAdded: Boolean = false,
    @SerializedName("grid_connection_type") var gridConnectionType: GridConnectionType? = null,
    @SerializedName("have_permission_to_operate") var havePermissionToOperate: Boolean? = null,
    @SerializedName("battery_phase_validation_completed") var isBatteryPhaseValidationCompleted: Boolean? = null,

    // Not columns: devices and settings that live in their own tables or are fetched on demand.
    @Ignore @SerializedName("country") private var countryCode: String? = null,
    @Ignore @SerializedName("envoys") var envoys: List<Envoy>? = null,
    @Ignore @SerializedName("inverters") var inverters: List<Inverter>? = null,
    @Ignore @SerializedName("retired_inverters") var retiredInverters: List<Inverter>? = null,
    @Ignore @SerializedName("batteries") var batteries: List<Battery>? = null,
    @Ignore @SerializedName("nsrs") var nsrs: List<TorriLia>? = null,
    @Ignore @SerializedName("meters") var meters: List<Meter>? = null,
    @Ignore @SerializedName("encharges") var encharges: List<EnsembleDevice>? = null,
    @Ignore @SerializedName("solrovos") var solroVo: List<EnsembleDevice>? = null,
    @Ignore @SerializedName("extenders") var extenders: List<Extender>? = null,
    @Ignore @SerializedName("integrator_gateways") var integratorGateways: List<IntegratorGateway>? = null,
    @Ignore @SerializedName("generators") var generators: GeneratorSettings? = null,
    @Ignore @SerializedName("dry_contacts") var obteRen: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>? = null,
    @Ignore @SerializedName("tariff") var tariff: Tariff? = null,
    @Ignore @LocalField var envoyInventory: EnvoyInventory? = null,
    @Ignore @LocalField var changeZalleRioParams: ChangeZalleRioParams? = null,
    @Ignore @LocalField var generatorDetectedAPMode: Boolean? = null,
    @Ignore @SerializedName("functional_testing_completed_time") var functionalTestingCompletedTime: Long = 0,
    @Ignore @SerializedName("functional_validation_completed_time") var functionalValidationCompletedTime: Long = 0,
) : Parcelable {

    /*
     * Values kept with the system while a screen works on it; they are neither columns, JSON nor
     * parcelled.
     */
    @Ignore @IgnoredOnParcel @Transient var batteryDataModel: BatteryDataModel? = null
    // Because of these annotations, an instance rebuilt from a parcel, a Room row or JSON has
    // these as null or false. copy() also drops them, since a data class copies only its
    // constructor properties.
    @Ignore @IgnoredOnParcel @Transient var profileDataModel: ProfileDataModel? = null
    @Ignore @IgnoredOnParcel @Transient var envoySerialNumbers: List<String>? = null

    /** The grid profile (id, name) the connected envoy reports. */
    @Ignore @IgnoredOnParcel @Transient var envoyZalleRio: Pair<String?, String?>? = null

    /** The signed-in user and the user's release config, and whether an online edit awaits sync (SystemsRepo). */
    @Ignore @IgnoredOnParcel @Transient var userId: String? = null
    @Ignore @IgnoredOnParcel @Transient var softwareReleaseConfig: com.google.gson.JsonElement? = null
    // Defaults to false on every new object, including one rebuilt from the database or a parcel,
    // so a pending sync flagged here lasts only as long as this instance.
    @Ignore @IgnoredOnParcel @Transient var isSyncRequired: Boolean = false

    /** The system as the cloud's JSON, without its local fields: the callers send it as the body of system updates. */
    override fun toString(): String =
        GsonBuilder().setExclusionStrategies(EnSystemToStringExclusionStrategy()).create().toJson(this)

    /*
     * The same values under the names some screens and services read and write them by.
     */
    /** The batteries and system controllers grouped by envoy, as the activation sends them. */
    @Ignore @IgnoredOnParcel @SerializedName("encharge") var encharge: List<Encharge?>? = null
    // Body properties like this one are outside the data class's equals, hashCode and copy. Room
    // skips them through @Ignore and Parcelize through @IgnoredOnParcel. Gson can still fill them
    // from JSON under their serialized names, because they are not transient.
    @Ignore @IgnoredOnParcel @SerializedName("solrovo") var solrovo: List<Solrovo?>? = null
    /** The message the activation update returns when its ensemble devices could not be saved. */
    @Ignore @IgnoredOnParcel @SerializedName("ensemble_error") var ensembleDeviceError: String? = null
    /** The site's range extenders in the cloud's form; SiteDataRepoOnSuccess maps them into the local extender table. */
    @Ignore @IgnoredOnParcel @SerializedName("zigbee_extenders") var zigbeeExtenders: List<ExtendersEnlighten?>? = null
    /** The cloud's active and retired microinverter counts (SiteDataRepo's paged inverter fetch). */
    @Ignore @IgnoredOnParcel @SerializedName("inverters_count") var expectedInvertersCount: ExpectedInvertersCount? = null
    // Read-only alias that always returns the current ensembleEnvoy, so any write must go to
    // ensembleEnvoy itself.
    val ensembleEnvoySN: String? get() = ensembleEnvoy
    // Both this alias and isHomeOwnerAccessComplete would compile to a JVM setter named
    // setHomeOwnerAccessComplete. The @set:JvmName gives the alias setter a distinct name so the
    // class compiles. Reads and writes through the alias go straight to the constructor property,
    // so both names always agree.
    @set:JvmName("setHomeOwnerAccessCompleteAlias")
    var homeOwnerAccessComplete: Boolean
        get() = isHomeOwnerAccessComplete
        set(value) { isHomeOwnerAccessComplete = value }
    // Same setter clash, here with isSummaryReportComplete, which already compiles to
    // setSummaryReportComplete.
    @set:JvmName("setSummaryReportCompleteAlias")
    var summaryReportComplete: Boolean
        get() = isSummaryReportComplete
        set(value) { isSummaryReportComplete = value }
    // Setter renamed for the same reason, since isGeneratorMeterEnabled already owns
    // setGeneratorMeterEnabled.
    @set:JvmName("setGeneratorMeterEnabledAlias")
    var generatorMeterEnabled: Boolean
        get() = isGeneratorMeterEnabled
        set(value) { isGeneratorMeterEnabled = value }
    // isLocallyStored already compiles to setLocallyStored, hence the renamed alias setter.
    @set:JvmName("setLocallyStoredAlias")
    var locallyStored: Boolean
        get() = isLocallyStored
        set(value) { isLocallyStored = value }
    // Here the clash runs the other way: the is-prefixed alias would compile to setSynchronizing,
    // which is already the setter of the synchronizing column.
    @set:JvmName("setIsSynchronizingAlias")
    var isSynchronizing: Boolean
        get() = synchronizing
        set(value) { synchronizing = value }
    // The alias setter would be setCreatedOffline, a name already taken by createdOffline.
    @set:JvmName("setIsCreatedOfflineAlias")
    var isCreatedOffline: Boolean
        get() = createdOffline
        set(value) { createdOffline = value }
    // The alias setter would be setUpdatedOffline, a name already taken by updatedOffline;
    // shouldBeSynchronized reads the underlying flag.
    @set:JvmName("setIsUpdatedOfflineAlias")
    var isUpdatedOffline: Boolean
        get() = updatedOffline
        set(value) { updatedOffline = value }

    /** Grid-tied: no system controller (Solrovo) in the site. */
    val isGridTiedSite: Boolean
        get() = !isSystemHasSolrovo

    /** The currency of the site's tariff. */
    val currency: Currency?
        get() = tariff?.currency

    /** How many range extenders the site has. */
    val extenderPresentCount: Int
        get() = extenders?.size ?: 0

    /** An Encharge is part of the system once one is scanned or ordered. */
    val isSystemHasEncharge: Boolean
        get() = !encharges.isNullOrEmpty() || expEnchargeCount > 0

    /** An Solrovo (system controller) is part of the system once one is scanned or ordered. */
    val isSystemHasSolrovo: Boolean
        get() = !solroVo.isNullOrEmpty() || expSolrovoCount > 0

    /** The Encharges of the site, read under the name some screens use. */
    val enCharge: List<EnsembleDevice>?
        get() = encharges

    // True when the load control kit holds any scanned or ordered entry, or when
    // exp_quavilio_count is above zero. A null quaviLio counts as two empty lists, so the count
    // alone decides then.
    val isSystemHasQuaviLio: Boolean
        get() = !quaviLio?.scanned.isNullOrEmpty() || !quaviLio?.ordered.isNullOrEmpty() || expQuaviLioCount > 0

    /** The scanned load control kits, not deleted offline, that report normally (Device.isNormal). */
    val loadControlKitsNormalCount: Int
        get() = quaviLio?.scanned?.count { it.deletedOfflineFrom == null && it.isNormal(false) } ?: 0

    /** The site's country; a stored system keeps no country of its own, only its address's. */
    var country: String?
        get() = countryCode ?: address?.country
        set(value) { countryCode = value }

    /** The name ITKCommonUseCase reads consumptionMeterEnabled under. */
    val isConsumptionMeterConfigured: Boolean
        get() = consumptionMeterEnabled

    /** The Ensemble 3.0 North America rules apply to sites in the North American countries. */
    val isEnsemble3NaByCountry: Boolean
        get() = country in Constants.DeviceCountry.NORTH_AMERICAN_COUNTRIES

    /** A site without microinverters or non-Dalvaza PV, scanned or expected. */
    val isNoPVSystem: Boolean
        get() = inverters.isNullOrEmpty() && expPcuCount <= 0 && expectedPcuCount <= 0 &&
                nonDalvazaPvs.isNullOrEmpty() && expNonDalvazaPvCount <= 0

    /** revertBatteryConfig as the 0/1 value sent to the cloud, null when never set. */
    val revertBatteryConfigValue: Int?
        get() = revertBatteryConfig?.let { if (it) 1 else 0 }

    // The context is not read, and the answer is the property's: scanned Encharges or a positive
    // exp_encharge_count. Because this takes a Context argument, its JVM signature does not clash
    // with the property's getter.
    fun isSystemHasEncharge(context: Context? = null): Boolean = isSystemHasEncharge

    // The context is not read; returns the isSystemHasSolrovo property, which also counts a system
    // controller that is only ordered.
    fun isSystemHasSolrovo(context: Context? = null): Boolean = isSystemHasSolrovo

    // The property getter compiles to isEnsemble3NaByCountry() with no arguments, the same JVM
    // signature as this function, so the function is renamed for Java. Kotlin callers may use
    // either the property or the call.
    @JvmName("isEnsemble3NaByCountryValue")
    fun isEnsemble3NaByCountry(): Boolean = isEnsemble3NaByCountry

    // Renamed on the JVM because it clashes in the same way with the isNoPVSystem getter.
    @JvmName("isNoPVSystemValue")
    fun isNoPVSystem(): Boolean = isNoPVSystem

    // Returns the nullable column as it stands. Without is_privileged in the JSON, the constructor
    // default true applies; an explicit null stays null.
    @JvmName("isPrivilegedValue")
    fun isPrivileged(): Boolean? = isPrivileged

    // Renamed on the JVM like the others; null means iq8_pcus was neither received nor set.
    @JvmName("isIQ8PVSystemValue")
    fun isIQ8PVSystem(): Boolean? = isIQ8PVSystem

    // Same JvmName rename, for the isSummaryReportComplete getter.
    @JvmName("isSummaryReportCompleteValue")
    fun isSummaryReportComplete(): Boolean = isSummaryReportComplete

    // Same JvmName rename, for the isHomeOwnerAccessComplete getter.
    @JvmName("isHomeOwnerAccessCompleteValue")
    fun isHomeOwnerAccessComplete(): Boolean = isHomeOwnerAccessComplete

    // Keeps null apart from false, so callers must handle three states.
    @JvmName("isGatewayWiringCheckCompletedValue")
    fun isGatewayWiringCheckCompleted(): Boolean? = isGatewayWiringCheckCompleted

    // Same JvmName rename, for the isGeneratorMeterEnabled getter.
    @JvmName("isGeneratorMeterEnabledValue")
    fun isGeneratorMeterEnabled(): Boolean = isGeneratorMeterEnabled

    // With the default systemId of 0, this yields "0".
    fun getSystemIdString(): String = systemId.toString()

    /**
     * ENSEMBLE where the country takes Ensemble devices, ROW where the rest-of-world rules apply,
     * ENCHARGE_ONLY for an EMEA site, NONE otherwise.
     */
    fun getSystemCategory(context: Context?): SystemCategory = when {
        // The checks run in order and the first match wins. A country for which DeviceUtils
        // enables both Ensemble and RoW is therefore ENSEMBLE, never ROW.
        DeviceUtils.shouldEnableEnsemble(context, country) -> SystemCategory.ENSEMBLE
        // Reached only when Ensemble is off for the country.
        DeviceUtils.shouldEnableRow(context, country) -> SystemCategory.ROW
        // EMEA countries map to ENCHARGE_ONLY, the category that isEmeaSystem tests for.
        DeviceUtils.shouldEnableEmea(context, country) -> SystemCategory.ENCHARGE_ONLY
        else -> SystemCategory.NONE
    }

    // Each of these calls runs getSystemCategory again, so every call asks DeviceUtils anew.
    fun isEnsembleRegion(context: Context?): Boolean = getSystemCategory(context) == SystemCategory.ENSEMBLE

    // True only when the country is not an Ensemble one and RoW is enabled for it.
    fun isRoWSystem(context: Context?): Boolean = getSystemCategory(context) == SystemCategory.ROW

    // ENCHARGE_ONLY is the EMEA category; an Ensemble or RoW country never reaches it.
    fun isEmeaSystem(context: Context?): Boolean = getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY

    /** An Ensemble site with Ensemble devices (Encharge or Solrovo) added. */
    fun isEnsembleSystem(context: Context?): Boolean =
        isEnsembleRegion(context) && isSystemHasAnyEnsembleDevices(context)

    // Any region but NONE counts. So a RoW or EMEA site with a scanned or expected Encharge is an
    // Encharge system, as is an Ensemble site with one.
    fun isEnchargeSystem(context: Context?): Boolean =
        getSystemCategory(context) != SystemCategory.NONE && isSystemHasEncharge

    /**
     * Which sites get the additional production (DorveRa) and consumption meter reading checks
     * (MeterUtils): sites without Ensemble devices when the A/B gate is on; Ensemble sites, and EMEA
     * sites with Encharges where includeEMEA, always.
     */
    fun isNonEnsembleCheckForDorveRa(context: Context?): Boolean = !isEnsembleSystem(context)

    // True for an Ensemble-region site with at least one Encharge or Solrovo, scanned or expected.
    fun isEnsembleCheckForDorveRa(context: Context?): Boolean = isEnsembleSystem(context)

    // With includeEMEA false, only Ensemble systems pass; with true, an EMEA site also passes once
    // it has an Encharge. Example: an EMEA country with exp_encharge_count 2 gives true, and false
    // when includeEMEA is false.
    fun isEnsembleEmeaCheckForDorveRa(context: Context?, includeEMEA: Boolean = true): Boolean =
        isEnsembleSystem(context) || (includeEMEA && isEmeaSystem(context) && isSystemHasEncharge)

    // Uses the DorveRa rule with includeEMEA at its default of true.
    fun isEnsembleEmeaCheckForConsumptionMeter(context: Context?): Boolean = isEnsembleEmeaCheckForDorveRa(context)

    // The context is not read. Expected units count too, so an ordered but unscanned Encharge
    // already makes this true.
    fun isSystemHasAnyEnsembleDevices(context: Context?): Boolean = isSystemHasEncharge || isSystemHasSolrovo

    // Unlike isSystemHasAnyEnsembleDevices, only the scanned lists count here; expected counts are
    // ignored.
    fun hasEnsembleDevice(): Boolean = !encharges.isNullOrEmpty() || !solroVo.isNullOrEmpty()

    /** A site with PV only: no Ensemble device, battery or generator. */
    fun isSolarOnlySystem(context: Context?): Boolean =
        !isSystemHasAnyEnsembleDevices(context) && batteries.isNullOrEmpty() && expectedAcbCount <= 0 &&
                !isGeneratorPresent(context)

    // The context is not read. A configured generator manufacturer, or a positive exp_ or
    // expected_ generator count, makes a generator present.
    fun isGeneratorPresent(context: Context?): Boolean =
        generators?.manufacturer != null || expGeneratorCount > 0 || expectedGeneratorCount > 0

    /** Non-Dalvaza (third-party) PV is offered where the feature is on, outside EMEA. */
    fun isNonDalvazaPvEnabled(context: Context?): Boolean =
        PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.supportNonDalvazaPv == true && !isEmeaSystem(context)

    /** The EMEA variant of isNonDalvazaPvEnabled. */
    fun isNonDalvazaPvEnabledEMEA(context: Context?): Boolean =
        PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.supportNonDalvazaPv == true && isEmeaSystem(context)

    // DeviceUtils takes the country first here, unlike the category checks above, which pass the
    // context first.
    fun isTorriLiaEnabled(context: Context?): Boolean = DeviceUtils.shouldEnableTorriLia(country, context)

    /** AC batteries are offered where IQ batteries are not. */
    fun toAddAcbs(context: Context?): Boolean = !DeviceUtils.shouldEnableIqBatteries(country, context)

    // Computes the category once. RoW and EMEA sites get the Encharge phase setting; Ensemble and
    // NONE sites do not.
    fun isEnchargePhaseEnabledBasedOnSystemCategory(context: Context?): Boolean {
        val category = getSystemCategory(context)
        return category == SystemCategory.ROW || category == SystemCategory.ENCHARGE_ONLY
    }

    // The decision rests entirely on DeviceUtils for this site's country.
    fun isPELPercentForPVEnabled(context: Context?): Boolean = DeviceUtils.isPelConfigurationEnabledByCountry(context, country)

    // True for EMEA or RoW; each of the two checks recomputes the category.
    fun isMaximumImportLimitAvailableByCountry(context: Context?): Boolean = isEmeaSystem(context) || isRoWSystem(context)

    // An exact, case-sensitive match on the country, which falls back to the address's country; a
    // null country gives false.
    fun isDCISupportByCountry(): Boolean = country == "GB"

    // True only when SystemUtils answers true. It looks at the whole site, unlike hasMicrosOfType,
    // which can narrow the check to one envoy.
    fun hasIQ8Pvs(context: Context?): Boolean = SystemUtils.hasMicroInverterOfType(context, "IQ8", this) == true

    // A site-wide check like hasIQ8Pvs, for IQ7 types.
    fun hasIQ7Pvs(context: Context?): Boolean = SystemUtils.hasMicroInverterOfType(context, "IQ7", this) == true

    // Matching is by substring, so any resolved type containing "IQ7AM" counts. The envoy is
    // chosen as in invertersOfEnvoy.
    fun hasIQ7AMPvs(context: Context?, connectedEnvoySerialNumber: String?, envoyIndex: Int? = null): Boolean =
        hasMicrosOfType(context, "IQ7AM", connectedEnvoySerialNumber, envoyIndex)

    // Same substring matching, with "IQ8P". The envoy is picked by envoyIndex first, then by the
    // serial number.
    fun hasIQ8PPvs(
        context: Context?,
        connectedEnvoySerialNumber: String?,
        envoyIndex: Int? = null,
        shouldEnableEnsemble: Boolean = false
    ): Boolean = hasMicrosOfType(context, "IQ8P", connectedEnvoySerialNumber, envoyIndex)

    /** True when an inverter of the envoy is not an IQ8. */
    fun hasNonIQ8Pvs(context: Context?, connectedEnvoySerialNumber: String?, envoyIndex: Int? = null): Boolean =
        invertersOfEnvoy(connectedEnvoySerialNumber, envoyIndex).any {
            // A part number whose type cannot be resolved gives null, and null != true, so such an
            // inverter counts as non-IQ8. A null part number is looked up as an empty string. With
            // no inverters at all, the result is false.
            Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber.orEmpty()))
                ?.contains("IQ8") != true
        }

    // Both must hold: a Solrovo R3 on the connected envoy and an IQ8-type micro on it. With a null
    // serial, the micro check spans the whole site.
    fun hasIQSCR3AndIq8Micros(context: Context?, connectedEnvoySerialNumber: String?): Boolean =
        hasSolrovoR3(context, connectedEnvoySerialNumber) &&
                hasMicrosOfType(context, "IQ8", connectedEnvoySerialNumber, null)

    // Selects inverters with invertersOfEnvoy and asks whether any has a resolved type containing
    // type.
    fun hasMicrosOfType(context: Context?, type: String, connectedEnvoySerialNumber: String?, envoyIndex: Int?): Boolean =
        invertersOfEnvoy(connectedEnvoySerialNumber, envoyIndex).any {
            // contains is a substring test. If a resolved type were "IQ8P", a check for "IQ8"
            // would match it too.
            Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber.orEmpty()))
                ?.contains(type) == true
        }

    // Inverters are tied to envoys here by envoyRefId, not by serial number.
    private fun invertersOfEnvoy(connectedEnvoySerialNumber: String?, envoyIndex: Int?): List<Inverter> {
        // An explicit envoyIndex wins; the serial number is converted to an index only when
        // envoyIndex is null.
        val index = envoyIndex ?: connectedEnvoySerialNumber?.let { getEnvoyIndexFromSerialNumber(it) }
        // A null index lets every inverter through, so a call with neither key covers the whole
        // site. A missing inverters list gives an empty result.
        return inverters.orEmpty().filter { index == null || it.envoyRefId == index }
    }

    // The inverters property already compiles to getInverters(), so this function of the same name
    // is renamed on the JVM. It returns the list itself, null included.
    @JvmName("getInvertersValue")
    fun getInverters(): List<Inverter>? = inverters

    // Matches on each inverter's envoySerialNumber, not on envoyRefId as invertersOfEnvoy does; a
    // null serial returns every inverter.
    fun getInvertersOfEnvoy(envoySerialNumber: String?): List<Inverter> =
        inverters.orEmpty().filter { envoySerialNumber == null || it.envoySerialNumber == envoySerialNumber }

    // Same serial-number filter for AC batteries; a null serial returns all of them.
    fun getBatteriesOfEnvoy(envoySerialNumber: String?): List<Battery> =
        batteries.orEmpty().filter { envoySerialNumber == null || it.envoySerialNumber == envoySerialNumber }

    // Same filter, over the nsrs list.
    fun getQrelaysOfConnectedEnvoy(envoySerialNumber: String?): List<TorriLia> =
        nsrs.orEmpty().filter { envoySerialNumber == null || it.envoySerialNumber == envoySerialNumber }

    // Encharges are matched by reportingEnvoy rather than by an envoySerialNumber field.
    fun getEnchargesOfEnvoy(envoySerialNumber: String?): List<EnsembleDevice> =
        encharges.orEmpty().filter { envoySerialNumber == null || it.reportingEnvoy == envoySerialNumber }

    // System controllers live in solroVo and are matched by reportingEnvoy, like the Encharges.
    fun getEnpowersOfEnvoy(envoySerialNumber: String?): List<EnsembleDevice> =
        solroVo.orEmpty().filter { envoySerialNumber == null || it.reportingEnvoy == envoySerialNumber }

    /** Encharges reported by the connected envoy; every Encharge when no envoy is given. */
    fun getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber: String?): List<EnsembleDevice> =
        getEnchargesOfEnvoy(connectedEnvoySerialNumber)

    // Pure delegation. A null serial makes every connected-envoy check below site-wide.
    fun getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber: String?): List<EnsembleDevice> =
        getEnpowersOfEnvoy(connectedEnvoySerialNumber)

    // Extenders are matched by reportingEnvoy too; a null serial returns all extenders.
    fun getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber: String?): List<Extender> =
        extenders.orEmpty().filter { connectedEnvoySerialNumber == null || it.reportingEnvoy == connectedEnvoySerialNumber }

    // Returns the same list as getEnpowersOfConnectedEnvoy: the Solrovo units are the solroVo
    // entries.
    fun getSolrovoOfConnectedEnvoy(connectedEnvoySerialNumber: String?): List<EnsembleDevice> =
        getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)

    // Delegates to isConnectedEnvoyHasSolrovo, so a null serial asks whether the site has any
    // scanned Solrovo.
    fun isSolrovoAssociatedWithEnvoy(envoySerialNumber: String?): Boolean = isConnectedEnvoyHasSolrovo(envoySerialNumber)

    // Scanned Encharges only; expected counts do not make this true.
    fun isConnectedEnvoyHasEncharge(connectedEnvoySerialNumber: String?): Boolean =
        getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber).isNotEmpty()

    // Scanned Solrovo units only, matched by reportingEnvoy.
    fun isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber: String?): Boolean =
        getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber).isNotEmpty()

    // Extenders are not counted here; isConnectedEnvoyHasAnyEnsembleDevices adds them.
    fun isConnectedEnvoyHasEnsembleDevices(connectedEnvoySerialNumber: String?): Boolean =
        isConnectedEnvoyHasEncharge(connectedEnvoySerialNumber) || isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber)

    /** Ensemble devices, range extenders included, on the connected envoy. */
    fun isConnectedEnvoyHasAnyEnsembleDevices(connectedEnvoySerialNumber: String?): Boolean =
        isConnectedEnvoyHasEnsembleDevices(connectedEnvoySerialNumber) ||
                getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber).isNotEmpty()

    // True for an envoy with extenders but no Encharge and no Solrovo.
    fun isConnectedEnvoyHasExtenderOnly(connectedEnvoySerialNumber: String?): Boolean =
        getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber).isNotEmpty() &&
                !isConnectedEnvoyHasEnsembleDevices(connectedEnvoySerialNumber)

    // Requires Encharges and excludes both Solrovo units and extenders on the same envoy.
    fun isConnectedEnvoyHasEnchargeOnly(connectedEnvoySerialNumber: String?): Boolean =
        isConnectedEnvoyHasEncharge(connectedEnvoySerialNumber) && !isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber) &&
                getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber).isEmpty()

    // Differs from the Encharge-only check only in requiring at least one extender.
    fun isConnectedEnvoyHasEnchargeAndExtenderOnly(connectedEnvoySerialNumber: String?): Boolean =
        isConnectedEnvoyHasEncharge(connectedEnvoySerialNumber) && !isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber) &&
                getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber).isNotEmpty()

    // Counts scanned nsrs entries on that envoy, or anywhere in the site when the serial is null.
    fun isConnectedEnvoyHasQRelays(connectedEnvoySerialNumber: String?): Boolean =
        getQrelaysOfConnectedEnvoy(connectedEnvoySerialNumber).isNotEmpty()

    // Matches inverters by envoySerialNumber; a null serial means any inverter in the site.
    fun isConnectedEnvoyHasMIs(connectedEnvoySerialNumber: String?): Boolean =
        getInvertersOfEnvoy(connectedEnvoySerialNumber).isNotEmpty()

    /**
     * The envoy that the Ensemble devices report to: the one named in ensembleEnvoy, or, with one
     * envoy, that envoy.
     */
    fun isConnectedEnvoyEnsembleEnvoy(connectedEnvoySerialNumber: String?, context: Context? = null): Boolean =
        connectedEnvoySerialNumber != null &&
                (ensembleEnvoy?.let { it == connectedEnvoySerialNumber } ?: ((envoys?.size ?: 0) <= 1))

    // Looks up the envoy whose envoyRefId equals envoyIndex. When none matches, the serial passed
    // on is null and the result is false.
    fun isAssociatedEnvoyEnsembleEnvoy(context: Context?, envoyIndex: Int?): Boolean =
        isConnectedEnvoyEnsembleEnvoy(envoys?.firstOrNull { it.envoyRefId == envoyIndex }?.serialNumber, context)

    // The extender must be listed and reported by the envoy that SiteDataManager holds as the
    // AP-mode envoy. A null serial or a missing extender list gives false.
    fun isExtenderDetectedInApMode(serialNumber: String?): Boolean =
        serialNumber != null && extenders?.any { it.serialNumber == serialNumber && it.reportingEnvoy == SiteDataManager.instance.apModeEnvoySN } == true

    /** Ensemble site that has any Ensemble 3 device. */
    fun isSystem30AndEnsemble(context: Context?): Boolean =
        isEnsembleRegion(context) && hasAnyR3Device(context, null)

    /** Ensemble 2.0: an Ensemble site whose Ensemble devices are all older than the R3 ones. */
    fun is2_0Site(context: Context?): Boolean =
        isEnsembleRegion(context) && isSystemHasAnyEnsembleDevices(context) && !hasAnyR3Device(context, null)

    // Unlike isSystem30AndEnsemble, there is no region check: any R3 device anywhere in the site
    // is enough.
    fun shouldConsiderAs30Site(context: Context?): Boolean = hasAnyR3Device(context, null)

    /** Live battery values are hidden when the connected envoy reports no Encharge. */
    fun shouldHideBatteryInLiveStatus(context: Context?, connectedEnvoySerialNumber: String?): Boolean =
        !isConnectedEnvoyHasEncharge(connectedEnvoySerialNumber)

    /** Meter screens show live status from envoy firmware 7 on. */
    fun shouldShowLiveStatusInMeters(envoyFirmwareVersion: String?): Boolean =
        envoyFirmwareVersion?.trimStart('D', 'R', 'v', 'V')?.substringBefore('.')?.toIntOrNull()?.let { it >= 7 } ?: false

    // True if either meter flag is on.
    fun areMetersConfigured(): Boolean = dorveRaEnabled || consumptionMeterEnabled

    // Adds only the site-level expected_* counts, not the exp_* ones. For example, 1 expected
    // envoy and 12 expected micros give 13 > 0, which is true; all zeros give false.
    fun hasExpectedCounts(): Boolean =
        expectedEnvoyCount + expectedPcuCount + expectedAcbCount + expectedNsrCount + expectedMeterCount +
                expectedEnchargeCount + expectedSolrovoCount + expectedGeneratorCount + expectedExtenderCount +
                expectedNonDalvazaPvCount + expectedQuaviLioCount + expectedIGCount + expectedSelreRoCount > 0

    // Renamed on the JVM because the expectedEnchargeCount property already has a
    // getExpectedEnchargeCount() getter. This returns expected_encharge_count, not
    // exp_encharge_count.
    @JvmName("getExpectedEnchargeCountValue")
    fun getExpectedEnchargeCount(): Int = expectedEnchargeCount

    // Only the grid connection type is checked; null means it has not been chosen.
    fun areGridConnectionDetailsUnfilled(): Boolean = gridConnectionType == null

    /** Third-party storage answered yes needs a manufacturer name. */
    fun areThirdPartyStorageDetailsUnfilled(context: Context?, thirdPartyStorageDevices: List<*>?): Boolean =
        hasThirdPartyStorageSystem == null ||
                (hasThirdPartyStorageSystem == true && thirdPartyStorageManufacturerName.isNullOrEmpty() && thirdPartyStorageDevices.isNullOrEmpty())

    // Without a context, this returns null and never touches the database. Otherwise it runs the
    // dry-contact DAO query for this system id on the calling thread.
    fun getSystemDryContacts(context: Context?): ObteRenConfigDataResponse? =
        context?.let { DatabaseHelper.getInstance(it).dryContactdao().fetchObteRenDetails(systemId.toString()) }

    /** The DER3 Encharge list of the site's DER settings, empty when none. */
    fun getDer3EnchargeList(): List<String> = der?.der3Encharges.orEmpty()

    /** The Encharges that were not deleted offline (the device list shows these). */
    fun filterDeletedEncharges(): List<EnsembleDevice>? = encharges?.filter { it.deletedOfflineFrom == null }

    // Solrovo counterpart of filterDeletedEncharges; a null list stays null.
    fun filterDeletedEnpowers(): List<EnsembleDevice>? = solroVo?.filter { it.deletedOfflineFrom == null }

    /** Reads the stored tariff JSON into tariff. */
    fun calibrateTariff() {
        // Replaces tariff on every call. A null tariffInternal, or JSON that Gson cannot parse
        // (runCatching swallows the exception), leaves tariff null, and currency with it.
        tariff = tariffInternal?.let { runCatching { Gson().fromJson(it, Tariff::class.java) }.getOrNull() }
    }

    /** The site-level expected counts are the sums of the per-envoy counts. */
    fun updateDeviceCountsWithMultiEnvoyCounts() {
        // A null list leaves every exp_* count as it was.
        val counts = multiEnvoyDeviceCount ?: return
        // An empty list also keeps the old counts rather than zeroing them.
        if (counts.isEmpty()) return
        // Each count becomes the sum over all envoys; for example, two envoys expecting 10 and 6
        // micros give expPcuCount 16.
        expPcuCount = counts.sumOf { it.expPcuCount }
        expAcbCount = counts.sumOf { it.expAcbCount }
        expNsrCount = counts.sumOf { it.expNsrCount }
        expMeterCount = counts.sumOf { it.expMeterCount }
        expEnchargeCount = counts.sumOf { it.expEnchargeCount }
        expSolrovoCount = counts.sumOf { it.expSolrovoCount }
        expGeneratorCount = counts.sumOf { it.expGeneratorCount }
        // The per-envoy third-party PV count feeds the non-Dalvaza PV total.
        expNonDalvazaPvCount = counts.sumOf { it.expThirdPartyPvCount }
        // The per-envoy expLckCount feeds the load control kit (QuaviLio) total.
        expQuaviLioCount = counts.sumOf { it.expLckCount }
        expExtenderCount = counts.sumOf { it.expExtenderCount }
    }

    /** Serial numbers of the site's envoys and integrator gateways. */
    fun getAllEnvoyAndIGSerialNumbers(context: Context?): List<String> =
        envoys.orEmpty().map { it.serialNumber } + integratorGateways.orEmpty().map { it.serialNumber }

    /** Each pair of the inverters of envoy [envoyIndex] as serial and part number. */
    fun invertersToSerialAndPartNumbers(envoyIndex: Int): List<SerialAndPartNumber> =
        inverters.orEmpty().filter { it.envoyRefId == envoyIndex }.map { SerialAndPartNumber(it.serialNumber, it.partNumber) }

    /**
     * Per device type of the envoy: (expected count, scanned count); types with neither are left
     * out.
     */
    fun getDevicesAssociatedWithEnvoy(context: Context?, envoySerialNumber: String): List<Triple<DeviceType, Int, Int>> {
        // This envoy's index within the site, used both to find its expected counts and to count
        // the devices linked by index.
        val index = getEnvoyIndexFromSerialNumber(envoySerialNumber)
        // Expected counts come from the entry whose envoyId equals the index; without one, each
        // expected value is 0.
        val expected = multiEnvoyDeviceCount?.find { it.envoyId == index }
        // Scanned counts mix two keys. Micros and AC batteries are counted by envoyRefId,
        // Encharges and Solrovo units by reportingEnvoy serial, and non-Dalvaza PV is credited
        // only to envoy 0. For example, an envoy expecting 8 micros with 5 scanned yields
        // (MICRO_INVERTERS, 8, 5), and types at 0 and 0 are dropped.
        return listOf(
            Triple(DeviceType.MICRO_INVERTERS, expected?.expPcuCount ?: 0, inverters.orEmpty().count { it.envoyRefId == index }),
            Triple(DeviceType.ENCHARGE, expected?.expEnchargeCount ?: 0, getEnchargesOfEnvoy(envoySerialNumber).size),
            Triple(DeviceType.NON_DALVAZA_PV, expected?.expThirdPartyPvCount ?: 0, if (index == 0) nonDalvazaPvs.orEmpty().size else 0),
            Triple(DeviceType.AC_BATTERIES, expected?.expAcbCount ?: 0, batteries.orEmpty().count { it.envoyRefId == index }),
            Triple(DeviceType.SOLROVO, expected?.expSolrovoCount ?: 0, getEnpowersOfEnvoy(envoySerialNumber).size)
        ).filter { it.second > 0 || it.third > 0 }
    }

    /**
     * A site needs a sync when it or any of its devices was created, updated or deleted offline.
     */
    fun shouldBeSynchronized(dbHelper: DatabaseHelper): Boolean {
        // The site's own offline flags answer without any database query.
        if (createdOffline || updatedOffline) return true
        // The DAO queries run in order and stop at the first that returns rows, so a site with an
        // offline inverter never has its batteries queried.
        val dao = dbHelper.systemDao()
        return dao.fetchEnvoysBySysIdOffline(systemId).isNotEmpty() ||
                dao.fetchInvertersBySysIdOffline(systemId).isNotEmpty() ||
                dao.fetchBatterysBySysIdOffline(systemId).isNotEmpty() ||
                dao.fetchQRelaysBySysIdOffline(systemId).isNotEmpty() ||
                dao.fetchArraysBySysIdOffline(systemId).isNotEmpty() ||
                dao.fetchEnsembleDevicesBySysIdOffline(systemId).isNotEmpty()
    }

    // Logs the full JSON produced by toString, so the log line can be large.
    fun logSystem(from: String) {
        Timber.i("system $from: $this")
    }

    // Logs a short summary instead; null lists print as null rather than 0.
    fun logMiniSystem() {
        Timber.i(
            "system: id=$systemId name=$systemName stage=$stage envoys=${envoys?.size} inverters=${inverters?.size} " +
                    "encharges=${encharges?.size} solrovos=${solroVo?.size} createdOffline=$createdOffline updatedOffline=$updatedOffline"
        )
    }
}

/**
 * Starts from 0, applies the R35P rule, then the R35R rule, which overwrites the first when both
 * apply. For example, 6 R35P and 10 R35R units give 6 - 4 = 2, then 10 - 8 = 2. Results are not
 * clamped, so 3 R35P units alone give -1. A null receiver gives 0.
 */
fun EnSystem?.getDER3EnchargeCount(context: Context?): Int {
    val r35PCount = this?.enchargeR35PCount(context)
    val r35RCount = this?.enchargeR35RCount(context)

    var result = 0

    if (r35PCount != null && r35PCount > 0) {
        result = r35PCount - 4
    }

    if (r35RCount != null && r35RCount > 0) {
        // This is an assignment, not an addition: a positive R35R count replaces the R35P-based
        // value.
        result = r35RCount - 8
    }

    return result
}

/**
 * Picks one per-envoy third-party PV expected count. It uses the serial number's envoy when a
 * serial is given, otherwise the index (default 0). A null receiver, no multiEnvoyDeviceCount or
 * no matching envoy gives 0.
 */
fun EnSystem?.getEnvoyLevelStringInverterExpectedCount(connectedSerialNumber : String? , index: Int? = 0): Int {
    when {
        connectedSerialNumber != null -> {
            // This local index shadows the parameter, so a serial always wins over a passed index.
            val index = SystemUtils.getEnvoyIndexFromSerialNumber(this, connectedSerialNumber)
            return this?.multiEnvoyDeviceCount?.find { it.envoyId == index }?.expThirdPartyPvCount ?: 0
        }
        index != null -> {
            return this?.multiEnvoyDeviceCount?.find { it.envoyId == index }?.expThirdPartyPvCount ?: 0
        }
        else -> {
            // Reached only when the caller passes index explicitly as null and gives no serial.
            return this?.multiEnvoyDeviceCount?.find { it.envoyId == 0 }?.expThirdPartyPvCount ?: 0
        }
    }
}

fun EnSystem?.isEnsemble3ROW(context: Context?, envoySN: String?): Boolean {
    // A missing context or envoy serial short-circuits to false before any check runs.
    return if (context == null || envoySN == null) {
        false
    } else {
        val isRowSystem = this?.isRoWSystem(context)
        // Checks for an R3 device on this envoy only, unlike the site-wide checks in the class.
        val isEnsemble3System = this?.hasAnyR3Device(context, envoySN)
        Timber.d("isRowSystem $isRowSystem isEnsemble3System $isEnsemble3System")
        // A null receiver leaves both values null, so the result is false.
        isRowSystem == true && isEnsemble3System == true
    }
}

/**
 * Requires the feature flag outside EMEA, and a positive expected count for the envoy chosen by
 * getEnvoyLevelStringInverterExpectedCount.
 */
fun EnSystem.isSystemHasNonDalvazaPvAdded(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
) : Boolean =
        this.isNonDalvazaPvEnabled(context)  && getEnvoyLevelStringInverterExpectedCount(connectedSerialNumber,index) > 0

/**
 * EMEA form: the same expected-count test, gated on isNonDalvazaPvEnabledEMEA.
 */
fun EnSystem.isSystemHasNonDalvazaPvAddedInEmeaRegion(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
): Boolean =
        this.isNonDalvazaPvEnabledEMEA(context)  && getEnvoyLevelStringInverterExpectedCount(connectedSerialNumber,index) > 0

/**
 * Also needs scanned non-Dalvaza PV, which getEnvoyLevelStringInverterScannedCount reports only
 * for index 0; with index 1, for example, the result is always false.
 */
fun EnSystem.isSystemHasNonDalvazaPvScanned(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
) : Boolean =
        (this.isSystemHasNonDalvazaPvAdded(context, connectedSerialNumber)) && getEnvoyLevelStringInverterScannedCount(index) > 0

/**
 * EMEA form of the scanned check, with the same index-0 rule.
 */
fun EnSystem.isSystemHasNonDalvazaPvScannedInEmeaRegion(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
): Boolean =
        (this.isSystemHasNonDalvazaPvAddedInEmeaRegion(context, connectedSerialNumber)) && getEnvoyLevelStringInverterScannedCount(index) > 0

/**
 * Sections are hidden only for a RoW system whose envoy 0 expects Solrovo units but no Encharge
 * units.
 */
fun EnSystem.shouldShowSectionsForSystemControllerWithoutBattery(context: Context?): Boolean {
    // Both counts come from envoy 0's entry only. If that entry is missing, both are 0 and the
    // sections show.
    val energyCountOfMasterEnvoy = this.multiEnvoyDeviceCount?.find { it.envoyId == 0 }?.expSolrovoCount ?: 0
    val enchargeCountOfMasterEnvoy = this.multiEnvoyDeviceCount?.find { it.envoyId == 0 }?.expEnchargeCount ?: 0
    // Example: a RoW site whose envoy 0 expects 1 Solrovo and 0 Encharges hides the sections. One
    // Encharge, or a non-RoW category, shows them.
    var sectionsCanShow = energyCountOfMasterEnvoy > 0 && enchargeCountOfMasterEnvoy == 0
            && this.getSystemCategory(context) == SystemCategory.ROW
    return !sectionsCanShow
}

/**
 * Non-Dalvaza PV is not tied to an envoy here: the whole list counts for index 0, and any other or
 * null index gives 0.
 */
fun EnSystem?.getEnvoyLevelStringInverterScannedCount(envoyIndex: Int?, ): Int {
    var count = 0
    if (envoyIndex!= null &&  envoyIndex == 0) {
        count = this?.nonDalvazaPvs?.size ?: 0
    }
    return count
}
