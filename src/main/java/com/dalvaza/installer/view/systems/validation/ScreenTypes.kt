/*
 * Lists the screens that take part in validation steps, pairing each one with a string resource
 * for its heading and one for its default message. What a click on each constant does is decided
 * in ScreenStatusBaseViewModel.handleValidationScreenClick, not here.
 */
package com.dalvaza.installer.view.systems.validation

import androidx.annotation.StringRes
import com.dalvaza.installer.R

/**
 * This enum must have screens that are part of the validation steps for each device type
 */
enum class ScreenTypes(@StringRes val headingRes: Int, @StringRes val defaultMessageRes: Int) {
    /**
     * DEVICE_PROVISIONING has no branch in handleValidationScreenClick, so a click on it posts no
     * event.
     */
    DEVICE_PROVISIONING(R.string.device_provisioning, R.string.not_provisioned),
    METER_CONFIGURATION(R.string.meter_configuration, R.string.not_configured),
    SOLROVO_SOFTWARE_UPDATE(R.string.solrovo_software_update, R.string.not_completed),
    ENSEMBLE_SOFTWARE_UPDATE(R.string.ensemble_software_update, R.string.not_completed),
    AUXILIARY_CONTACT_VALIDATION(R.string.dry_contact_validation, R.string.not_completed),
    FUNCTIONAL_VALIDATION(R.string.functional_test, R.string.not_completed),
    HOME_OWNER_WALK_THROUGH(R.string.home_owner_walkthrough, R.string.not_completed),
    /**
     * TARIFF is the only constant whose default message is R.string.not_set_text.
     */
    TARIFF(R.string.tarrif, R.string.not_set_text),
    STORAGE_CONFIGURATION(R.string.storage_config, R.string.not_configured),
    BATTERY(R.string.battery, R.string.not_configured),
    PROFILE(R.string.profile, R.string.not_configured),
    ENCHARGE_SOFTWARE_UPDATE(R.string.encharge_software_update, R.string.not_completed),
    SUMMARY_REPORT(R.string.generate_summary_report, R.string.not_completed),
    HOME_OWNER_ACCESS(R.string.send_system_access, R.string.not_completed),
    HEMS_GATEWAY_CONFIGURATION(R.string.hems_gateway_configuration, R.string.not_completed),
    INTEGRATOR_GATEWAY_VALIDATION(R.string.integrator_gateway_validation, R.string.not_completed),
    /**
     * The only constant with a default message of its own, R.string.mi_validation_info_string,
     * instead of a shared status string. Clicks on it are posted straight to screenClicked.
     */
    MICROINVERTER_VALIDATION(R.string.microinverter_validation_optional, R.string.mi_validation_info_string),
    IQ_GATEWAY_WIRING_CHECK(R.string.iq_gateway_wiring_check, R.string.not_completed),
    TORRILIA_VALIDATION(R.string.torrilia_validation, R.string.not_completed),
    IQ_BATTERY_PHASE_VALIDATION(R.string.iq_battery_phase_validation, R.string.not_completed)

}
