package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * { "systems": [
 * {
 * "source": "envoy",
 * "source_plat": null,
 * "is_pre_com": false,
 * "device_id": 152679,
 * "serial": null,
 * "first_interval_end_at": 1564587900,
 * "num_chargers": 3,
 * "updated_at": 1581505218,
 * "connected_generators": 3,
 * "design_centre": "Test Kit",
 * "modules": 1,
 * "status_updated_at": 1581505403,
 * "timezone": "Australia/Adelaide",
 * "sigfig": "high",
 * "ip_address": null,
 * "default_capacity": false,
 * "connected_batteries": 0,
 * "closed_cells": [
 * 0
 * ],
 * "total_cells": [
 * 0
 * ],
 * "send_batt_telemetry": true,
 * "production_power": 267,
 * "derate_percent": null,
 * "uid": "<uid>",
 * "numchargers": 3,
 * "warranty_cards": [
 * "ENVILM440-USB<em40k2"
 * ],
 * "connected_chargers": 0,
 * "address": null,
 * "connected_cts": 3,
 * "system_capacity": 0.45,
 * "installer_provided_ctmode": no_derate_ct_mode,
 * "creator": null,
 * "source_model": null,
 * "inverter_capacity": null,
 * "system_id": 3234949,
 * "country": "AU",
 * "emu_addr": null,
 * "operational": true,
 * "source_status": null,
 * "source_meta": null,
 * "total_modules": 1,
 * "source_last": null,
 * "registered_ts": 1564588859,
 * "connected_batteries_online": 0,
 * "other_references": [
 * ""
 * ],
 * "public_name": "Sample Site",
 * "envoy_firmware": "5.2.10",
 * "state": "normal",
 * "source_info": null,
 * "energy_lifetime": 5126686,
 * "first_env_interval_end_at": 1567706297,
 * "type": "managed",
 * "tags": [
 * ""
 * ],
 * "connected_meters": 3,
 * "connected_pcus": 0,
 * "status": [
 * {
 * "other": 0,
 * "not_reporting": 0,
 * "inactive": 0,
 * "deleted": 0,
 * "no_comm": 0,
 * "pending": 0,
 * "microinverter": 3,
 * "meter": 3,
 * "rgm": 0,
 * "envoy": 1,
 * "battery": 0,
 * "acb": 0,
 * "nsrb": 0,
 * "chargers": 0,
 * "retired": 0
 * }
 * ],
 * "module_size": 540,
 * "pcu_mode": false,
 * "pb_id": "4247593",
 * "grid_profile": "NA"
 * }], "next": "" }
 */
data class SystemsListData(@SerializedName("next") var next: String?,
                           @SerializedName("systems") var systems: ArrayList<EnSystem>?) {

    /**
     * Checks if the list contains the given EnSystem
     * @param system
     * @return true if the list contains the system
     */
    fun contains(system : EnSystem?) : Boolean {
        // A null or empty list yields false without touching the argument.
        if((systems != null) && (systems?.isNotEmpty() == true)){
            // A null system never matches, even if a listed entry has a null systemId.
            system?.let {
                for (sys in systems!!) {
                    // Gson can put null entries in the list when the JSON array holds nulls, so
                    // each entry is checked first.
                    if(sys != null){
                        // Matching is by systemId only; other fields may differ. Two entries with
                        // null systemId would compare equal here, but a null argument never
                        // reaches this line.
                        if (sys.systemId == system.systemId) {
                            return true
                        }
                    }

                }
            }
        }
        // Reached when nothing matched, including the null and empty cases above.
        return false
    }
}
