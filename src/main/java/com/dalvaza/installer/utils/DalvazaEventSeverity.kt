/*
 * Turns event identifier strings into numeric severity values for the installer code. A fixed
 * table gives most identifiers one SeverityLevel, whatever the context. A second list names
 * identifiers whose level is picked at lookup time from the status or connectivity field of a
 * DalvazaEventParam. getSeverity checks the fixed table first, then the list, and falls back to
 * SeverityLevel.NONE for anything in neither. Both collections are built once, when the object is
 * first used, and this code only reads them afterwards, so lookups need no setup call.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.DalvazaEventParam

object DalvazaEventSeverity {

    /**
     * Fixed event-to-level table. Keys are matched exactly and case-sensitively, so
     * "Disable_Encharge_Auto_Update" and "disable_encharge_auto_update" would be different events.
     * If the same key were put twice, the HashMap would keep the later level. Most entries are
     * DEBUG. The levels above DEBUG are mostly failure and warning events, plus a few INFO events.
     */
    private val severityMap = hashMapOf<String, SeverityLevel>().apply {
        put("system_details_entered", SeverityLevel.DEBUG)
        put("owner_details_entered", SeverityLevel.DEBUG)
        put("location_details_entered", SeverityLevel.DEBUG)
        put("grid_profile_selected", SeverityLevel.DEBUG)
        put("installation_details_updated", SeverityLevel.DEBUG)
        put("envoys_count_entered", SeverityLevel.DEBUG)
        put("microinverters_count_entered", SeverityLevel.DEBUG)
        put("encharges_count_entered", SeverityLevel.DEBUG)
        put("extenders_count_entered", SeverityLevel.DEBUG)
        put("enpowers_count_entered", SeverityLevel.DEBUG)
        put("acbs_count_entered", SeverityLevel.DEBUG)
        put("qrelys_count_entered", SeverityLevel.DEBUG)
        put("generators_count_entered", SeverityLevel.DEBUG)

        put("envoy_serial_number_scanned", SeverityLevel.DEBUG)
        put("microinverter_serial_number_scanned", SeverityLevel.DEBUG)
        put("encharge_serial_number_scanned_and_assigned", SeverityLevel.DEBUG)
        put("solrovo_serial_number_scanned_and_assigned", SeverityLevel.DEBUG)
        put("extender_serial_number_scanned_and_assigned", SeverityLevel.DEBUG)
        put("acb_serial_number_scanned_and_assigned", SeverityLevel.DEBUG)
        put("qrely_serial_number_scanned_and_assigned", SeverityLevel.DEBUG)
        put("generator_serial_number_scanned", SeverityLevel.DEBUG)

        put("envoy_serial_number_deleted", SeverityLevel.DEBUG)
        put("microinverter_serial_number_deleted", SeverityLevel.DEBUG)
        put("encharge_serial_number_deleted", SeverityLevel.DEBUG)
        put("extender_serial_number_deleted", SeverityLevel.DEBUG)
        put("solrovo_serial_number_deleted", SeverityLevel.DEBUG)
        put("acb_serial_number_deleted", SeverityLevel.DEBUG)
        put("qrely_serial_number_deleted", SeverityLevel.DEBUG)

        put("solrovo_backup_type_selected", SeverityLevel.DEBUG)
        put("consumption_ct_location_selected", SeverityLevel.DEBUG)

        put("assign_array_to_envoy", SeverityLevel.DEBUG)
        put("displayed_disabling_manual_override_system_startup_message", SeverityLevel.DEBUG)
        put("pcs_export_limit_initiated", SeverityLevel.DEBUG)
        put("pcs_export_limit_enabled", SeverityLevel.DEBUG)
        put("pcs_export_limit_sent_to_envoy", SeverityLevel.DEBUG)

        // Tariff
        put("tariff_set", SeverityLevel.DEBUG)

        put("battery_config_set", SeverityLevel.DEBUG)
        put("very_low_soc_limit_change", SeverityLevel.DEBUG)
        put("envoy_firmware_version", SeverityLevel.DEBUG)
        put("ensemble_certified_user_selected", SeverityLevel.DEBUG)
        put("encharge_sn_provision", SeverityLevel.DEBUG)
        put("extender_sn_provision", SeverityLevel.DEBUG)
        put("solrovo_sn_provision", SeverityLevel.DEBUG)

        // Provisioning
        put("generator_details_updated", SeverityLevel.DEBUG)
        put("envoy_grid_profile_updated", SeverityLevel.DEBUG)
        put("tariff_updated_to_envoy", SeverityLevel.DEBUG)
        put("mseries_override_parameter_sent", SeverityLevel.DEBUG)
        put("envoy_connectivity", SeverityLevel.DEBUG)
        put("ap_mode_connectivity", SeverityLevel.DEBUG)
        put("ap_mode_disconnected", SeverityLevel.DEBUG)
        put("encharge_sn_upgrade", SeverityLevel.DEBUG)
        put("solrovo_sn_upgrade", SeverityLevel.DEBUG)

        // Normal Events
        put("production_meter_configuration", SeverityLevel.DEBUG)
        put("production_meter_status", SeverityLevel.DEBUG)
        put("consumption_meter_configuration", SeverityLevel.DEBUG)
        put("consumption_meter_location", SeverityLevel.DEBUG)
        put("consumption_meter_status", SeverityLevel.DEBUG)
        put("generator_meter_configuration", SeverityLevel.DEBUG)
        put("generator_meter_status", SeverityLevel.DEBUG)

        // Functional Validation
        put("functional_validation_status", SeverityLevel.DEBUG)
        put("ongrid_testing_status", SeverityLevel.DEBUG)
        put("offgrid_testing_status", SeverityLevel.DEBUG)

        // PLC Noise Detection
        put("plc_noise_detection_screen", SeverityLevel.DEBUG)
        put("plc_noise_detection_envoy_connected", SeverityLevel.DEBUG)
        put("plc_noise_detection_data_loaded", SeverityLevel.DEBUG)

        put("soft_starter_pop_up", SeverityLevel.DEBUG)

        put("installing_iq8_pv_status", SeverityLevel.DEBUG)

        put(
            "displayed_solrovo_mid_override_disble_message",
            SeverityLevel.DEBUG
        )
        put("solrovo_mid_override_disabled", SeverityLevel.DEBUG)

        // Redundancy
        put("itk_banner_noticed", SeverityLevel.DEBUG)

        // Consumption CT Wiring
        put("home_walk_through_complete", SeverityLevel.DEBUG)
        put("consumption_ct_load_power_step_2", SeverityLevel.DEBUG)
        put("consumption_ct_load_inital_power_step_4", SeverityLevel.DEBUG)
        put("consumption_ct_load_latest_power_step_4", SeverityLevel.DEBUG)


        // Site setup
        put("site_creation", SeverityLevel.DEBUG)
        put("site_edit", SeverityLevel.DEBUG)
        put("device_count_screen", SeverityLevel.DEBUG)
        put("envoy_grid_profile_selected", SeverityLevel.DEBUG)
        put("all_devices_scanned", SeverityLevel.DEBUG)
        put("array_builder", SeverityLevel.DEBUG)
        put("storage_array_builder", SeverityLevel.DEBUG)
        put("site_activation_screen", SeverityLevel.DEBUG)
        put("devices_and_array_screen", SeverityLevel.DEBUG)
        put("site_configuration_screen", SeverityLevel.DEBUG)
        put("pcs_export_screen", SeverityLevel.DEBUG)
        put("dry_contact_screen", SeverityLevel.DEBUG)
        put("tariff_screen", SeverityLevel.DEBUG)
        put("envoy_connectivity_screen", SeverityLevel.DEBUG)
        put("provisioning_screen", SeverityLevel.DEBUG)
        put("envoy_diagnostic_tool", SeverityLevel.DEBUG)
        put("dalvaza_support", SeverityLevel.DEBUG)
        put("plc_noise_scan", SeverityLevel.DEBUG)
        put("meter_configuration_screen", SeverityLevel.DEBUG)
        put("all_normal_provisioned", SeverityLevel.DEBUG)
        put("all_bluetooth_devices_provisioned", SeverityLevel.DEBUG)
        put("dry_contact_configuration_initiated", SeverityLevel.DEBUG)
        put("dry_contact_updated_to_envoy", SeverityLevel.DEBUG)
        put("dry_contact_configuration_updated_to_enlighten", SeverityLevel.DEBUG)
        put("dry_contact_configuration_updated_to_envoy", SeverityLevel.DEBUG)
        put("grid_status", SeverityLevel.DEBUG)
        put("app_in_foreground", SeverityLevel.DEBUG)


        // popup_displayed is one of the few non-failure events raised above DEBUG. Error popups
        // have their own key, error_popup_displayed, at ERROR.
        put("popup_displayed", SeverityLevel.INFO)
        put("solrovo_upgrade", SeverityLevel.DEBUG)
        put("encharge_upgrade", SeverityLevel.DEBUG)
        put("provisioning_step", SeverityLevel.DEBUG)
        put("envoy_upgrade_suggested", SeverityLevel.DEBUG)

        // From here on, failure events mix CRITICAL and ERROR within the same area, so read each
        // entry's level rather than assume it from the group. For example, site_creation_failed is
        // CRITICAL while array_builder_loading_failed is ERROR.
        put("site_creation_failed", SeverityLevel.CRITICAL)
        put("site_activation_mandatory_details_not_entered", SeverityLevel.ERROR)
        put("site_edit_failed", SeverityLevel.CRITICAL)
        put("array_builder_access_denied", SeverityLevel.ERROR)
        put("storage_array_builder_access_denied", SeverityLevel.ERROR)
        put("array_builder_loading_failed", SeverityLevel.ERROR)
        put("storage_array_builder_loading_failed", SeverityLevel.ERROR)
        put("plc_scan_failed", SeverityLevel.ERROR)
        put("delete_device_failed", SeverityLevel.ERROR)
        put("device_already_added", SeverityLevel.ERROR)
        put("iq8d_incompatible", SeverityLevel.ERROR)
        put("iq7g_incompatible", SeverityLevel.ERROR)
        put("envoy_incompatible_with_system", SeverityLevel.ERROR)
        put("device_count_update_failed", SeverityLevel.CRITICAL)
        put("camera_permission_denied", SeverityLevel.ERROR)
        put("no_ensemble_approved_grid_profile", SeverityLevel.ERROR)
        put("solrovo_backup_type_update_failed", SeverityLevel.ERROR)
        put("pcs_update_failed", SeverityLevel.ERROR)
        put("tariff_editor_access_denied", SeverityLevel.ERROR)
        put("tariff_editor_loading_failed", SeverityLevel.ERROR)

        // A missing permit is rated CRITICAL, above site_activation_mandatory_details_not_entered,
        // which is ERROR.
        put("permit_details_not_entered", SeverityLevel.CRITICAL)

        put("location_permission_denied_connect_via_wifi", SeverityLevel.ERROR)
        put("m_series_profile_parameters_missing", SeverityLevel.CRITICAL)
        put("unsupported_wifi_network", SeverityLevel.ERROR)
        put("connect_to_envoy_via_wifi_failed", SeverityLevel.ERROR)
        put("location_permission_denied", SeverityLevel.ERROR)
        // Missing Bluetooth hardware is CRITICAL, while Bluetooth that is only switched off
        // (bluetooth_not_enabled) is ERROR.
        put("bluetooth_not_supported", SeverityLevel.CRITICAL)
        put("bluetooth_not_enabled", SeverityLevel.ERROR)
        put("envoy_grid_profile_invalid", SeverityLevel.CRITICAL)
        put("ble_communications_failed", SeverityLevel.CRITICAL)
        put("link_key_mismatch", SeverityLevel.CRITICAL)


        // Discovery shortfalls are WARNING, lower than the provisioning failures that follow at
        // CRITICAL.
        put("not_all_ensemble_devices_discovered", SeverityLevel.WARNING)
        put("no_new_ensemble_devices_discovered", SeverityLevel.WARNING)

        put("non_ensemble_devices_provisioning_failed", SeverityLevel.CRITICAL)
        put("normal_provisioning_failed", SeverityLevel.CRITICAL)
        put("ensemble_devices_lost_communication_with_envoy", SeverityLevel.ERROR)

        put("production_meter_error", SeverityLevel.CRITICAL)
        put("consumption_meter_error", SeverityLevel.CRITICAL)
        put("generator_meter_error", SeverityLevel.CRITICAL)
        put("production_meter_enabling_failed", SeverityLevel.CRITICAL)
        put("consumption_meter_enabling_failed", SeverityLevel.CRITICAL)

        put("functional_validation_pre_condition_error", SeverityLevel.CRITICAL)

        put("auxiliary_contact_validation_meters_not_enabled", SeverityLevel.CRITICAL)
        put("auxiliary_contact_validation_pre_condition_error", SeverityLevel.CRITICAL)

        put("error_popup_displayed", SeverityLevel.ERROR)
        // api_failure is WARNING, a level below the ERROR given to error_popup_displayed just
        // above.
        put("api_failure", SeverityLevel.WARNING)
        put("pcs_mandatory_values_not_entered", SeverityLevel.WARNING)
        put("pcs_invalid_values_entered", SeverityLevel.WARNING)
        put("pcs_cannot_limit_reactive_current", SeverityLevel.WARNING)
        put("pcs_service_rating_greater", SeverityLevel.WARNING)
        put("not_all_ensemble_devices_scanned", SeverityLevel.WARNING)
        put("grid_transition_meter_disabled", SeverityLevel.WARNING)

        put("no_nearby_wifi_networks", SeverityLevel.ERROR)
        put("envoy_not_connected_to_itk", SeverityLevel.WARNING)
        // These two keys start with capitals, and lookups must use exactly that casing to hit the
        // table. Any other casing misses both collections and yields NONE.
        put("Disable_Encharge_Auto_Update", SeverityLevel.DEBUG)
        put("Enable_Encharge_Auto_Update", SeverityLevel.DEBUG)
        put("live_status_grid_status", SeverityLevel.DEBUG)
        put("gen_meter_grid_status", SeverityLevel.DEBUG)

        put("manual_kill", SeverityLevel.DEBUG)
        put("site_open", SeverityLevel.DEBUG)

        // grid_toggle_clicked is a plain user action, yet it is rated INFO rather than DEBUG.
        put("grid_toggle_clicked", SeverityLevel.INFO)

        //load controller
        put("Loadcontroller_paywall_screen", SeverityLevel.DEBUG)
        put("Loadcontroller_purchase_status", SeverityLevel.DEBUG)

        //islanding
        put("can_scan_started", SeverityLevel.DEBUG)
        put("can_scan_completed", SeverityLevel.DEBUG)

        //Derdetection-configuration
        put("der_configuration_check", SeverityLevel.DEBUG)
        put("der_configuration_completed", SeverityLevel.DEBUG)

        //Gateway-Validation
        put("iq_gateway_wiring_check", SeverityLevel.DEBUG)

        //IQ Routers
        put("iq_energy_router_scanned", SeverityLevel.INFO)
        put("iq_energy_router_connectivity", SeverityLevel.DEBUG)
        put("iq_er_configuration", SeverityLevel.DEBUG)

        //CT wiring Validation
        put("verify_ct_for_production_meter", SeverityLevel.DEBUG)
        put("verify_ct_for_consumption_meter", SeverityLevel.DEBUG)

        //IG-Gateway replacement
        put("ig_gateway_replacement_step_1", SeverityLevel.INFO)
        put("ig_gateway_replacement_step_2", SeverityLevel.INFO)
        put("ig_gateway_replacement_step_3", SeverityLevel.INFO)
        put("ig_gateway_replacement", SeverityLevel.INFO)

        //Ensemble Replacement
        put("ensemble_replacement_step", SeverityLevel.INFO)
        put("enlighten_replacement_validation_status", SeverityLevel.INFO)
        put("ensemble_replacement_status", SeverityLevel.INFO)


        // Entries at the end of the table still take precedence over the status-based path,
        // because getSeverity checks this map before anything else.
        put("iq8_override_status", SeverityLevel.DEBUG)
        put("iq_relay_validation", SeverityLevel.DEBUG)
        put("iq_relay_status", SeverityLevel.DEBUG)
    }

    /**
     * Identifiers whose level depends on params. Being listed here only lets an id reach the when
     * in getSeverity. An id listed here without its own branch there would fall to else and get
     * NONE. An id that is also in severityMap is answered by the table and never reaches this
     * check.
     */
    private val severityBasedOnStatus = arrayListOf(
        "envoy_upgrade",
        "envoy_upgrade_enlighten",
        "pv_ess_ratio",
        "ensemble_certification",
        "provision",
        "microinverter_sn_provision",
        "acb_sn_provision",
        "nsr_sn_provision",
        "summary_report_generation_status",
        "enfluri_test_result",
        "generator_override_paramater_sent",
        "generator_serial_number_deleted",
        "generator_details_added",
        "generator_provisioned",
        "wifi_configuration_entered",
        "aux_contact_validation_status",
        "site_sync",
        "cell_modem_connectivity",
        "comms_kit_detected",
        "envoy_wifi_ethernet_connectivity",
        "envoy_power_production_state_update",
        "encharge_health_test_mode"
    )

    /**
     * Resolves an event id in three stages: fixed table, status-list gate, then a choice driven by
     * params. ("tariff_set", any params) returns DEBUG.value from the table. ("provision", status
     * "interrupted") is not in the table but is in the list, and matches the first branch,
     * returning CRITICAL.value. ("no_such_event", any params) returns NONE.value. params is read
     * only for ids that pass the status-list gate.
     */
    fun getSeverity(eventId: String, params: DalvazaEventParam): Int? {

        // Checking containsKey before indexing ends every table hit here. The ?. only satisfies
        // the nullable type of map indexing, since every stored value is a non-null SeverityLevel.
        if (severityMap.containsKey(eventId)) {
            val severityLevel = severityMap[eventId]
            return severityLevel?.value
        }

        // Ids in neither collection return NONE.value. This covers any unrecognised event,
        // including misspelt or differently cased table keys.
        if (!severityBasedOnStatus.contains(eventId)) {
            return SeverityLevel.NONE.value
        }

        // Branches group ids by which field decides their level and by how a failure is rated:
        // CRITICAL, ERROR or WARNING, with DEBUG otherwise.
        return when (eventId) {
            "envoy_upgrade",
            "envoy_upgrade_enlighten",
            "provision",
            "enfluri_test_result" -> {
                // Both "failed" and "interrupted" count as failure here. The match is exact, so
                // "Failed" or a null status gives DEBUG. For example, envoy_upgrade with status
                // "success" returns DEBUG.value.
                if (params.status == "failed" || params.status == "interrupted") {
                    SeverityLevel.CRITICAL.value
                } else {
                    SeverityLevel.DEBUG.value
                }
            }

            "microinverter_sn_provision",
            "ensemble_certification",
            "encharge_health_test_mode",
            "summary_report_generation_status",
            "generator_override_paramater_sent",
            "generator_serial_number_deleted",
            "site_sync",
            "iq_relay_status",
            "wifi_configuration_entered",
            "generator_provisioned",
            "acb_sn_provision",
            "pv_ess_ratio",
            "generator_details_added",
            "aux_contact_validation_status",
            "envoy_power_production_state_update",
            "nsr_sn_provision",
            "iq_relay_validation"-> {
                // Only the exact status "failed" raises these ids to ERROR. "interrupted", null or
                // any other value gives DEBUG. So site_sync with "interrupted" returns
                // DEBUG.value, unlike provision above, which returns CRITICAL.value for the same
                // status.
                if (params.status == "failed") {
                    SeverityLevel.ERROR.value
                } else {
                    SeverityLevel.DEBUG.value
                }
            }

            "envoy_wifi_ethernet_connectivity",
            "comms_kit_detected",
            "cell_modem_connectivity" -> {
                // Comparing with false means only an explicit false gives WARNING. Any other value
                // gives DEBUG. status is not read for these three ids, so a "failed" status alone
                // does not change their level.
                if (params.connectivity == false) {
                    SeverityLevel.WARNING.value
                } else {
                    SeverityLevel.DEBUG.value
                }
            }
            else -> SeverityLevel.NONE.value
        }
    }
}
