/*
 * Names configuration sections and pairs each with the JSON key it has in SystemConfig.
 */
package com.dalvaza.installer.model.data

enum class SystemConfigParameters(val stringRes: String?) {
    /**
     * ALL has no key, so code reading stringRes must handle null.
     */
    ALL(null),
    BATTERY_ARRAYS(stringRes = "battery_arrays_config"),
    BATTERY_CONFIG(stringRes = "battery_settings_config"),
    DRY_CONTACT(stringRes = "dry_contacts_config"),
    PEL(stringRes = "pel_settings_config"),
    PCS(stringRes = "pcs_settings_config"),
    BATTERY_PCS(stringRes = "battery_pcs_settings_config"),
    BATTERY_MODE(stringRes = "battery_settings"),
    AGGREGATE_PEL(stringRes = "site_pel_settings_config"),
    DER(stringRes = "der_settings_config"),
    /**
     * Two keys joined by a comma, so one value names both sections.
     */
    PCS_DER(stringRes = "pcs_settings_config,der_settings_config")
}
