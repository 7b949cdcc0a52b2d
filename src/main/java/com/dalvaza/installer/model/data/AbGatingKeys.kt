/*
 * Collects the string keys that name feature gates as compile-time constants, so every caller uses
 * one spelling for each key. Each entry is a Kotlin const val, so its text is copied into the
 * calling code at compile time. A changed value therefore only takes effect in code that is
 * recompiled. The object holds no state and needs no order of calls.
 */
package com.dalvaza.installer.model.data

/**
 * Only key text is supplied here; nothing in this object decides whether a gate is on or off.
 */
object AbGatingKeys {
    /**
     * Constant names do not always echo their values, as here, where the user-guide name holds a
     * support key. Search by the string value when tracing a key.
     */
    const val USER_GUIDE_AB_GATE_KEY = "ITK_GTM_SUPPORT"
    const val ITK_NEW_VIDEO_LIBRARY_KEY = "ITK_GTM_VIDEO"
    const val HEMS_AB_GATE_KEY = "ITK_GCN_HEMS"
    const val ITK_AIM_TO_SELECT = "ITK_Aim_to_select"
    const val ITK_PV_MODULE = "ITK_PV_Module"
    const val SUPPORT_NON_DALVAZA_PV = "ITK_Support_Non_Dalvaza_PV"
    const val ITK_CT_VERIFY_OPTION = "ITK_CT_VERIFY_Option"
    const val SUPPORT_WEB_ACTIVATION = "ITK_Web_Activation"
    const val PCS_TRAINING = "ITK_PCS_Training"
    const val IQ8_TRAINING = "ITK_IQ8_training"
    const val ITK_ENS3_TRAINING_REQUIRED = "ITK_ENS3_Training"
    const val GENERATOR_TRAINING = "ITK_ Generator_Training"
    const val MANUAL_TARIFF_UPDATE = "ce0963f5de282326"
    const val ITK_ALLOW_STORAGE_UPDATE = "ITK_Allow_Storage_Update"
    const val ITK_ALLOW_PV_UPDATE = "ITK_Allow_PV_update"
    const val HIDE_PRODUCTION_METER_SKIP = "ITK_Hide_Production_Meter_skip"
    const val ROW_3_PHASE = "ITK_ROW_3_Phase"
    const val COUNTRY_GRID_PROFILE = "ITK_country_grid_profile"
    const val ITK_DISABLE_ESUB_ERROR_CHECK = "ITK_Disable_ESUB_ERROR_Check"
    const val GENERATOR_PAYWALL = "ITK_Generator_Paywall"
    const val PV_ESS_RATIO_NON_MANDATORY = "ITK_PV_ESS_ratio_non_mandatory"
    const val GRID_TIED_ENC_AND_ENP_SUPPORT = "ITK_Grid_Tied_ENC_And_ENP_Support"
    const val SHOW_ENCHARGE_ARRAY = "ITK_Show_Encharge_Array"
    const val ITK_SN_GEO_CHECK = "ITK_SN_Geo_Check"
    const val ITK_EMEA_3P_SUPPORT = "ITK_EMEA_3P_support"
    /**
     * This value, like the tariff key and the consumption-CT key, has no ITK_ prefix, so the
     * prefix alone does not identify a gate key.
     */
    const val NOVEIN_PROFILE_21_2019 = "21noveinprofile2019"
    const val ITK_DOWNLOAD_IEEE_SW = "ITK_Download_IEEE_SW"
    const val ITK_INTEGRATOR_GATEWAY = "ITK_IEEE_Integrator_Gateway"
    const val ITK_ENSEMBLE_3_0 = "ITK_Ensemble_3_0"
    const val ITK_AUTO_WIRING_CHECK = "ITK_Auto_Wiring_Check"
    const val ALLOW_METER_PLC_COMPARISON_CHECK = "ITK_Allow_Meter_PLC_Comparison_Check"
    const val ALLOW_PV_OVER_SUBSCRIPTION_SUPPORT = "ITK_Allow_PV_Oversubsciption_Support"
    const val ALLOW_ENCHARGE_OVER_SUBSCRIPTION_SUPPORT = "ITK_Allow_Encharge_Oversubsciption_Support"
    const val HANDLE_PROVISIONING_FAILURE = "ITK_Handle_Provisioning_Failure"
    const val ALLOW_PROVISION_SUNLIGHT_BACKUP = "ITK_Allow_Provision_Sunlight_Backup"
    const val PLC_MICROS_TO_ARRAYS = "ITK_allow_PLC_micros_to_arrays"
    const val ITK_SITE_NOTES = "ITK_Site_Notes"
    const val ITK_USER_BATTERY_RESTRICT_UNTIL_CALIBRATION = "ITK_User_Battery_Restrict_Until_Calibration"
    const val FLIP_CT_POLARITY = "ITK_Flip_CT_Polarity"
    const val ITK_CAN_SCAN_BUTTON = "ITK_CAN_Scan_Button"
    const val ALLOW_IQ8D_SUPPORT = "ITK_Allow_IQ8D_Support"
    const val ITK_PCS_8_2_1_RELEASE = "ITK_PCS_8_2_1_release"
    /**
     * The key text names a battery module rather than HEMS. Check the value here before reusing
     * the constant for another purpose.
     */
    const val HEMS_BATTERY_PROFILE = "ITK_BATTERY_NEW_MODULE"
    const val LOAD_CONTROL_KIT = "ITK_Load_Control_Kit"
    const val LC_PAYWALL = "ITK_LC_Paywall"
    const val ALLOW_CHARGE_FROM_GRID_TARIFF = "ITK_Allow_Charge_from_Grid_Tariff"
    const val LOAD_CONTROL_TRAINING = "ITK_Load_Control_Training"
    const val SUPPORT_NON_DALVAZA_PV_EMEA = "ITK_Non_Dalvaza_PV_EMEA"
    const val ITK_PROVISIONING_FREQUENCY_CHANGE = "ITK_provisioning_frequency_change"
    const val BYPASS_INDIVIDUAL_TRAINING = "ITK_Bypass_Individual_Training"
    const val IQ8_PROVISIONING_BYPASS = "ITK_IQ8_provisioning_bypass"
    const val ITK_ALLOW_OFFLINE_SCAN = "ITK_Allow_Offline_Scan"
    const val ALLOW_BLE_DIAGNOSTICS = "ITK_Allow_BLE_Diagnostics"
    const val ITK_ROW_PHASE_VALIDATION = "ITK_ROW_Phase_Validation"
    const val ALLOW_ADDITIONAL_METER_CHECK = "ITK_Allow_Additional_Meter_Check"
    const val ITK_PCBA_RMA = "ITK_PCBA_RMA"
    const val ITK_NEM_3_0 = "ITK_NEM_3_0"
    const val ITK_BYPASS_WIFI_ETH_CELL_MODEM = "ITK_Bypass_WiFi_ETH_CellModem"
    const val ITK_HIDE_EXPERT_MODE = "ITK_Hide_Expert_mode"
    const val ALLOW_CELL_MODEM_UPDATE = "ITK_Cell_Modem_update"
    const val ALLOW_PRODUCTION_METER_SKIP_FOR_EOD = "ITK_Allow_production_meter_skip_for_EndofDay"
    const val ALLOW_SITE_PERMIT_AND_INSTALLATION = "ITK_Allow_Site_Permit_And_Installation"
    const val CONSUMPTION_CT_GRID_SIDE_CHECK = "Consumption_CT_Grid_side_check"
    const val MANDATE_METER_WIZARD = "ITK_Mandate_Meter_Wizard"
    const val DISABLE_CELL_MODEM_PROVISIONING = "ITK_Disable_Cellmodem_provisioning"
    const val IQ7AM_SUPPORT = "ITK_IQ7AM_Support"
    const val WEAK_CELL_MODEM = "ITK_weak_cell_modem"
    const val ALLOW_BLE_BLACKSTART = "ITK_BlackStart_BLE"
    const val PEL_PERCENT_FOR_PV = "ITK_PEL_Percent_for_PV"
    const val ITK_CUSTOM_STRING_INVERTER = "ITK_Custom_String_Inverter"
    const val USE_ONE_LC = "ITK_use_one_LC"
    const val ITK_SHOW_SYSTEM_ERROR = "ITK_show_system_error"
    /**
     * The constant name and its key text differ in the middle. Renaming the constant leaves the
     * key unchanged; editing the string changes it.
     */
    const val ITK_Q_RELAY_DCI = "ITK_TorriLia_DCI"
    const val ITK_DER3_DEV_OPTION = "ITK_DER3_DEV_Option"
    const val RESTRICT_ENS_INSTALLATION_208V = "ITK_Restrict_Ens_Installation_208V"
    const val ENABLE_BMU_UPDATE = "ITK_Enable_BMU_Update"
    const val ITK_AGG_PCS_LIMIT = "ITK_Agg_PCS_Limit"
    const val ITK_IQ_ER_TRAINING = "ITK_IQ_ER_training"
    const val ITK_IQ8_AU = "ITK_IQ8_AU"
    const val ITK_IQ_EV_Charger_Addition = "ITK_IQ_EV_Charger_Addition"
    const val ENCHARGE_HEALTH_CHECK = "ITK_Encharge_Health_Test"

    /**
     * New keys belong here as further const vals, so they stay compile-time constants like those
     * above.
     */
    const val ITK_GRID_PROFILE_FILTERS = "ITK_Grid_Profile_Filters"
    const val ITK_ENVOY_REBOOT = "ITK_Reboot_Gateway"
}
