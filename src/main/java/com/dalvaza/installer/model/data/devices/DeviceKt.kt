/*
 * Builds the lookup from microinverter condition-flag keys to Android string resource ids.
 * getDeviceStatusString in Device uses it to turn each flag that does not end in ".ok" into
 * readable text, and keys not found here are shown as the raw key. A new HashMap is created and
 * filled on every call, so a caller may change the result without affecting later calls, at the
 * cost of rebuilding it each time.
 */
@file:JvmName("DeviceKt")

package com.dalvaza.installer.model.data.devices

import com.dalvaza.installer.R

/**
 * Returns resource ids rather than text, so the caller must resolve each id through a Context.
 * Lookups are exact and case-sensitive, so a flag that differs in spelling or case from a key here
 * misses and is shown raw.
 */
fun getMicroInverterStatus(): HashMap<String, Int> {
    val hashMap = HashMap<String, Int>()
    // Keys are grouped by the segment after "envoy.cond_flags.": obs_strs, pcu_chan, pcu_ctrl and
    // rgm_chan. No ".ok" entries are needed because the caller skips those flags before the
    // lookup.
    hashMap["envoy.cond_flags.obs_strs.discovering"] = R.string.discovering
    hashMap["envoy.cond_flags.obs_strs.failure"] = R.string.failure_to_report
    hashMap["envoy.cond_flags.obs_strs.flasherror"] = R.string.flsh_error
    hashMap["envoy.cond_flags.obs_strs.notmonitored"] = R.string.not_monitored
    hashMap["envoy.cond_flags.obs_strs.plmerror"] = R.string.plm_erro
    hashMap["envoy.cond_flags.obs_strs.secmodeexitfailure"] = R.string.secure_mode_enter_failur
    hashMap["envoy.cond_flags.obs_strs.sleeping"] = R.string.sleeping
    // Mixed-case keys such as acMonitorError must match the reported flag letter for letter, since
    // neither this map nor its caller folds case.
    hashMap["envoy.cond_flags.pcu_chan.acMonitorError"] = R.string.ac_monitor_error
    hashMap["envoy.cond_flags.pcu_chan.acfrequencyhigh"] = R.string.ac_frequency_high
    hashMap["envoy.cond_flags.pcu_chan.acfrequencylow"] = R.string.ac_frequency_low
    hashMap["envoy.cond_flags.pcu_chan.acfrequencyoor"] = R.string.ac_frequency_out_of_range
    hashMap["envoy.cond_flags.pcu_chan.acvoltage_avg_hi"] = R.string.ac_voltage_average_high
    hashMap["envoy.cond_flags.pcu_chan.acvoltagehigh"] = R.string.ac_voltage_high
    hashMap["envoy.cond_flags.pcu_chan.acvoltagelow"] = R.string.ac_voltage_low
    hashMap["envoy.cond_flags.pcu_chan.acvoltageoor"] = R.string.ac_voltage_out_of_range
    hashMap["envoy.cond_flags.pcu_chan.acvoltageoosp1"] = R.string.ac_voltage_out_of_range_phase_one
    hashMap["envoy.cond_flags.pcu_chan.acvoltageoosp2"] = R.string.ac_voltage_out_of_range_phase_two
    hashMap["envoy.cond_flags.pcu_chan.acvoltageoosp3"] = R.string.ac_voltage_out_of_range_phase_three
    hashMap["envoy.cond_flags.pcu_chan.agfpowerlimiting"] = R.string.agf_power_limiting
    hashMap["envoy.cond_flags.pcu_chan.dcresistancelow"] = R.string.dc_resistance_low
    hashMap["envoy.cond_flags.pcu_chan.dcresistancelowpoweroff"] = R.string.sc_resistance_low_power_off
    hashMap["envoy.cond_flags.pcu_chan.dcvoltagetoohigh"] = R.string.dc_voltage_too_high
    hashMap["envoy.cond_flags.pcu_chan.dcvoltagetoolow"] = R.string.dc_voltage_too_low
    hashMap["envoy.cond_flags.pcu_chan.dfdt"] = R.string.ac_frequency_changing_too_fast
    hashMap["envoy.cond_flags.pcu_chan.gfitripped"] = R.string.gfi_tripped
    hashMap["envoy.cond_flags.pcu_chan.gridgone"] = R.string.grid_gone
    hashMap["envoy.cond_flags.pcu_chan.gridinstability"] = R.string.grid_instability
    hashMap["envoy.cond_flags.pcu_chan.gridoffsethi"] = R.string.grid_offset_hi
    hashMap["envoy.cond_flags.pcu_chan.gridoffsetlow"] = R.string.grid_offset_low
    hashMap["envoy.cond_flags.pcu_chan.hardwareError"] = R.string.hardware_error
    hashMap["envoy.cond_flags.pcu_chan.hardwareWarning"] = R.string.hardware_warning
    hashMap["envoy.cond_flags.pcu_chan.highskiprate"] = R.string.high_skip_rate
    hashMap["envoy.cond_flags.pcu_chan.invalidinterval"] = R.string.invalid_interval
    hashMap["envoy.cond_flags.pcu_chan.pwrgenoffbycmd"] = R.string.power_generation_off_by_command
    hashMap["envoy.cond_flags.pcu_chan.skippedcycles"] = R.string.skipped_cycles
    hashMap["envoy.cond_flags.pcu_chan.vreferror"] = R.string.voltage_ref_error
    hashMap["envoy.cond_flags.pcu_ctrl.alertactive"] = R.string.alert_active
    hashMap["envoy.cond_flags.pcu_ctrl.altpwrgenmode"] = R.string.alternate_power_generation_mode
    hashMap["envoy.cond_flags.pcu_ctrl.altvfsettings"] = R.string.alternate_voltage_and_requency_settings
    hashMap["envoy.cond_flags.pcu_ctrl.badflashimage"] = R.string.bad_flash_image
    hashMap["envoy.cond_flags.pcu_ctrl.bricked"] = R.string.no_grid_profile
    hashMap["envoy.cond_flags.pcu_ctrl.commandedreset"] = R.string.commanded_reset
    hashMap["envoy.cond_flags.pcu_ctrl.criticaltemperature"] = R.string.critical_temperature
    // The hyphens in this key are matched literally, like any other character.
    hashMap["envoy.cond_flags.pcu_ctrl.dc-pwr-low"] = R.string.dc_power_too_low
    hashMap["envoy.cond_flags.pcu_ctrl.iuplinkproblem"] = R.string.iup_link_problem
    hashMap["envoy.cond_flags.pcu_ctrl.manutestmode"] = R.string.in_manu_test_mode
    hashMap["envoy.cond_flags.pcu_ctrl.nsync"] = R.string.grid_perturbation_unsynchronized
    hashMap["envoy.cond_flags.pcu_ctrl.overtemperature"] = R.string.over_temperature
    hashMap["envoy.cond_flags.pcu_ctrl.poweronreset"] = R.string.power_on_reset
    // The same suffix under pcu_chan and pcu_ctrl maps to one resource, so both flags show the
    // same text.
    hashMap["envoy.cond_flags.pcu_ctrl.pwrgenoffbycmd"] = R.string.power_generation_off_by_command
    hashMap["envoy.cond_flags.pcu_ctrl.runningonac"] = R.string.running_on_ac
    hashMap["envoy.cond_flags.pcu_ctrl.tpmtest"] = R.string.transient_grid_profile
    hashMap["envoy.cond_flags.pcu_ctrl.unexpectedreset"] = R.string.unexpected_reset
    hashMap["envoy.cond_flags.pcu_ctrl.watchdogreset"] = R.string.watchdog_reset
    hashMap["envoy.cond_flags.rgm_chan.check_meter"] = R.string.meter_error
    hashMap["envoy.cond_flags.rgm_chan.power_quality"] = R.string.poor_power_quality
    // Each key appears once, so no entry overwrites another; adding a repeated key would replace
    // the earlier id.
    return hashMap
}
