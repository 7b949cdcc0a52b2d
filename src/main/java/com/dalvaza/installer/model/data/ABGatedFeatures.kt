/*
 * Maps a JSON payload of named on/off gates onto Kotlin booleans through the shared Gson instance
 * on ServerHelper, and turns them back into JSON. The outer class holds one optional Feature
 * object under the "output" key, and Feature carries one Boolean per gate, each bound to its wire
 * key by @SerializedName. Serializing goes only through toString, which writes the inner Feature
 * alone, and toJsonObject parses that text again, so both produce the same shape. Every property
 * is a val, so a changed set of gates needs a new instance.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.remote.ServerHelper
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Wraps the gate set. output is null when the payload has no "output" key, when that key holds
 * JSON null, or when the class is built in Kotlin without arguments. Every constructor parameter
 * has a default, so Kotlin also emits a no-argument JVM constructor. When Gson maps this class
 * reflectively it can use that constructor, so an empty JSON object still yields an instance whose
 * output is null.
 */
class ABGatedFeatures(
    @SerializedName("output") val output: Feature? = null,
) {
    fun toJsonObject(): JsonObject {
        // When output is null, toString gives the text "null", Gson's fromJson returns null for
        // that text, and the elvis falls back to an empty JsonObject, so callers never receive
        // null. Example: with output = Feature(), the result holds an entry for each gate with
        // default serializer settings, such as "ITK_Allow_Offline_Scan": true and
        // "ITK_Flip_CT_Polarity": false.
        return ServerHelper.gson.fromJson(toString(), JsonObject::class.java) ?: JsonObject()
    }

    /**
     * Overridden to serialize, so any string template, log line or concatenation of this object
     * prints the JSON of the gates rather than an object reference. toJsonObject depends on this
     * exact output, so a change here changes both methods.
     */
    override fun toString(): String {
        // Only output is written. If this text is read back as ABGatedFeatures, Gson's reflective
        // mapping finds no "output" key and leaves output null. To round-trip the gates, read the
        // text as Feature instead.
        return ServerHelper.gson.toJson(output)
    }

    class Feature(
        @SerializedName("ITK_Disable_Cellmodem_provisioning") val disableCellModemProvisioning: Boolean = false,
        @SerializedName("ITK_Allow_IQ8D_Support") val allowIQ8DSupport: Boolean = false,
        @SerializedName("ITK_Allow_PV_Oversubsciption_Support") val allowPvOversubscriptionSupported: Boolean = false,
        @SerializedName("ITK_Allow_Encharge_Oversubsciption_Support") val allowEnchargeOversubscriptionSupported: Boolean = false,
        @SerializedName("ITK_Bypass_WiFi_ETH_CellModem") val itkBypassWifiEthCellModem: Boolean = false,
        @SerializedName("ITK_Allow_Site_Permit_And_Installation") val allowSitePermit: Boolean = false,
        @SerializedName("ITK_Allow_Additional_Meter_Check") val allowAdditionalMeterCheck: Boolean = false,
        @SerializedName("ITK_Allow_Meter_PLC_Comparison_Check") val allowMeterPlcComparisionCheck: Boolean = false,
        @SerializedName("ITK_Hide_Production_Meter_skip") val hideProductionMeterskip: Boolean = false,
        @SerializedName("ITK_PEL_Percent_for_PV") val pelPercentForPV: Boolean = false,
        @SerializedName("ITK_Show_Encharge_Array") val allowEnchargeArray: Boolean = false,
        @SerializedName("ITK_Restrict_Ens_Installation_208V") val restrictEnsInstallation208V: Boolean = false,
        @SerializedName("ITK_Mandate_Meter_Wizard") val itkMandateMeterWizard: Boolean = false,
        @SerializedName("ITK_Allow_Charge_from_Grid_Tariff") val allowChargeFromGridTariff: Boolean = true,
        @SerializedName("ITK_Flip_CT_Polarity") val itkFlipCTPolarity: Boolean = false,
        @SerializedName("ITK_Handle_Provisioning_Failure") val handleProvisioningFailure: Boolean = false,
        @SerializedName("ITK_weak_cell_modem") val cellModemStrengthCheck: Boolean = true,
        @SerializedName("21noveinprofile2019") val noveinProfile: Boolean = false,
        @SerializedName("ITK_Encharge_Health_Test") val enchargeHealthTest: Boolean = false,
        @SerializedName("ITK_Grid_Tied_ENC_And_ENP_Support") val gridTiedENCAndENPSupport: Boolean = false,
        @SerializedName("ITK_Support_Non_Dalvaza_PV") val supportNonDalvazaPv: Boolean = false,
        @SerializedName("Consumption_CT_Grid_side_check") val consumptionCTGridSideCheck: Boolean = false,
        @SerializedName("ITK_IQ8_provisioning_bypass") val iQ8ProvisioningBypass: Boolean = false,
        @SerializedName("ITK_PCS_Training") val allowPcsTraining: Boolean = false,
        @SerializedName("ITK_Load_Control_Training") val allowLoadControlTraining: Boolean = false,
        @SerializedName("ITK_ Generator_Training") val allowGeneratorTraining: Boolean = false,
        @SerializedName("ITK_PV_ESS_ratio_non_mandatory") val allowPvEssRatioNonMandatory: Boolean = false,
        @SerializedName("ITK_Enable_BMU_Update") val enableBMUUpdate: Boolean = false,
        @SerializedName("ITK_BlackStart_BLE") val allowBleBlackStart: Boolean = false,
        @SerializedName("ITK_Beta_PV_only") val itkBetaPVOnly: Boolean = false,
        @SerializedName("ITK_Beta_5_0_EMEA") val itkBeta50EmeaOnly: Boolean = false,
        @SerializedName("ITK_Beta_5_0_Brazil") val itkBeta50Brazil: Boolean = false,
        @SerializedName("ITK_Beta_Ens1_0") val itkBetaEns10Only: Boolean = false,
        @SerializedName("ITK_Beta_IQ8D") val itkBetaIQ8DOnly: Boolean = false,
        @SerializedName("ITK_Beta_EMEA") val itkBetaEmeaOnly: Boolean = false,
        @SerializedName("ITK_Beta_IEEE_Compliance") val itkBetaIeeeComplianceOnly: Boolean = false,
        @SerializedName("ITK_Beta_Ens3_0") val itkBetaEns3_0: Boolean = false,
        @SerializedName("ITK_Allow_Provision_Sunlight_Backup") val allowProvisionSunlightBackup: Boolean = false,
        @SerializedName("ITK_Allow_production_meter_skip_for_EndofDay") val enableDorveRaSkipForEndOfDay: Boolean = false,
        @SerializedName("ITK_Load_Control_Kit") val ITK_Load_Control_Kit: Boolean = false,
        @SerializedName("ITK_Generator_Paywall") val ITK_Generator_Paywall: Boolean = false,
        @SerializedName("ITK_IQ7AM_Support") val isIQ7AMSupported: Boolean = false,
        @SerializedName("ITK_IQ8_training") val isIQ8TrainingAllowed: Boolean = false,
        @SerializedName("ITK_ROW_3_Phase") val isRow3Phase: Boolean = false,
        @SerializedName("ITK_use_one_LC") val useOneQuaviLio: Boolean = false,
        @SerializedName("ITK_LC_Paywall") val ITK_LC_Paywall: Boolean = false,
        @SerializedName("ITK_Non_Dalvaza_PV_EMEA") val ITK_Non_Dalvaza_PV_EMEA: Boolean = false,
        @SerializedName("ITK_Bypass_Individual_Training") val ITK_Bypass_Individual_Training: Boolean = false,
        @SerializedName("ITK_Allow_Offline_Scan") val ITK_Allow_Offline_Scan: Boolean = true,
        @SerializedName("ITK_country_grid_profile") val ITK_country_grid_profile: Boolean = false,
        @SerializedName("ITK_Web_Activation") val ITK_Web_Activation: Boolean = false,
        @SerializedName("ITK_Grid_Profile_Filters") val ITK_Grid_Profile_Filters: Boolean = false,
        @SerializedName("ITK_Ensemble_3_0") val isEnsemble3_0Enabled: Boolean = false,
        @SerializedName("ITK_Download_IEEE_SW") val isItk_Download_Ieee_SwEnabled: Boolean = false,
        @SerializedName("ITK_allow_PLC_micros_to_arrays") val allowPLCMicrosToArray: Boolean = false,
        @SerializedName("ITK_Cell_Modem_update") val allowCellModemUpdate: Boolean = false,
        @SerializedName("ITK_Site_Notes") val allowSiteNotes: Boolean = false,
        @SerializedName("ITK_Allow_PV_update") val ITK_Allow_PV_update: Boolean = false,
        @SerializedName("ITK_DER3_DEV_Option") val allowDER3DevOption: Boolean = false,
        @SerializedName("ITK_Custom_String_Inverter") val ITK_Custom_String_Inverter: Boolean = false,
        @SerializedName("ITK_Disable_ESUB_ERROR_Check") val ITK_Disable_ESUB_Error_Check: Boolean = false,
        @SerializedName("ITK_GTM_SUPPORT") val userGuideAbGateKey: Boolean = false,
        @SerializedName("ITK_GCN_HEMS") val hemsAbGateKey: Boolean = false,
        @SerializedName("ce0963f5de282326") val manualTariffUpdate: Boolean = false,
        @SerializedName("ITK_IEEE_Integrator_Gateway") val integratorGatewayAbGateKey: Boolean = false,
        @SerializedName("ITK_GTM_VIDEO") val newVideoLibraryKey: Boolean = false,
        @SerializedName("ITK_Aim_to_select") val itkAimToSelect: Boolean = false,
        @SerializedName("ITK_CAN_Scan_Button") val itkCanScanButton: Boolean = false,
        @SerializedName("ITK_PV_Module") val itkPvModule: Boolean = false,
        @SerializedName("ITK_IQ8_AU") val itkIq8Au: Boolean = false,
        @SerializedName("ITK_CT_VERIFY_Option") val itkCtVerifyOption: Boolean = false,
        @SerializedName("ITK_show_system_error") val itkShowSystemError: Boolean = false,
        @SerializedName("ITK_EMEA_3P_support") val itkEmea3pSupport: Boolean = false,
        @SerializedName("ITK_User_Battery_Restrict_Until_Calibration") val itkUserBatteryRestrictUntilCalibration: Boolean = false,
        @SerializedName("ITK_Auto_Wiring_Check") val itkAutoWiringCheck: Boolean = false,
        @SerializedName("ITK_Reboot_Gateway") val itkEnvoyReboot: Boolean = false,
        @SerializedName("ITK_SN_Geo_Check") val itkSnGeoCheck: Boolean = false,
        @SerializedName("ITK_ENS3_Training") val itkEns3TrainingRequired: Boolean = false,
        @SerializedName("ITK_Agg_PCS_Limit") val itkAggPcsLimit: Boolean = false,
        @SerializedName("ITK_provisioning_frequency_change") val itkProvisioningFrequencyChange: Boolean = false,
        @SerializedName("ITK_Allow_Storage_Update") val itkAllowStorageUpdate: Boolean = false,
        @SerializedName("ITK_IQ_EV_Charger_Addition") val itkIqSelreRoAddition: Boolean = false,
        @SerializedName("ITK_BATTERY_NEW_MODULE") val hemsBatteryProfile: Boolean = false,
        @SerializedName("ITK_IQ_ER_training") val itkIQERTraining: Boolean = false,
        @SerializedName("ITK_PCBA_RMA") val isEnsembleRMAEnabled: Boolean = false,
        @SerializedName("ITK_PCS_8_2_1_release") val itkPCS_8_2_1_Release: Boolean = false,
        @SerializedName("ITK_NEM_3_0") val itkNem3_0: Boolean = false,
        @SerializedName("ITK_Hide_Expert_mode") val itkHideExpertMode: Boolean = false,
        @SerializedName("ITK_ROW_Phase_Validation") val itkRowPhaseValidation: Boolean = false,
        @SerializedName("ITK_TorriLia_DCI") val itkTorriLiaDci: Boolean = false,
        // The tariff editor web page's autofill and its feedback form (TariffEditorActivity).
        @SerializedName("ITK_Autofill_Tariff") val autofillTariff: Boolean = false,
        @SerializedName("ITK_Autofill_Tariff_Feedback") val autoFillTariffFeedback: Boolean = false,
        // Gateways that answer the info call with 301 (Entrez); read by SelroBexBaseRepo and SystemStatusFragment.
        @SerializedName("ITK_Allow_Entrez_Support") val allowEntrezSupport: Boolean = false,
        // Gates named by their readers (DeviceCountFragment, MeterDataObserver, BackupTypeListener, view.envoy.EnvoyBaseFragment, EnvoyDetailsFragment).
        @SerializedName("ITK_Allow_Generator_Addition") val allowGeneratorAddition: Boolean = false,
        @SerializedName("ITK_Allow_IQ8PV_Support") val allowIQ8PVSupport: Boolean = false,
        @SerializedName("ITK_WiFi_ETH_CellModem_Mandatory") val wifiEthernetCellMandatory: Boolean = false,
        @SerializedName("ITK_FFT_Scan") val itkFFTScan: Boolean = false,
        // The MID override check of the live status step (SystemStatusClickListener, view.systems.ActionClickListener).
        @SerializedName("ITK_Override_MID") val overideMID: Boolean = false,
        // The dry contact (ObteRen) steps of the status list and live status (SystemStatusRepo, FetchSystemDataLambda, LiveStatusFragment).
        @SerializedName("ITK_Allow_ObteRen") val allowObteRen: Boolean = false,
    )
}
