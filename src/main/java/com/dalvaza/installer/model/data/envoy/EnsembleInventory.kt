/*
 * Models a device inventory payload that Gson fills from JSON, with a type string, a device list
 * and per-device state fields. The inventory-level check filters devices by serial number and
 * reads their reported grid state. Per-device helpers turn the numeric admin state and an app-set
 * status string into localized labels using Android string resources.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import com.dalvaza.installer.R
import com.google.gson.annotations.SerializedName
import timber.log.Timber

/**
 * One inventory group whose type string is compared against DeviceType constant names, so a single
 * inventory holds one kind of device.
 */
data class EnsembleInventory(
    @SerializedName("devices")
    val devices: List<Device>? = emptyList(),
    @SerializedName("type")
    val type: String? = "",
    @SerializedName("grid_profile_name")
    val zalleRioName: String? = "",
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("item_count")
    val itemCount: String? = ""
) {

    /**
     * Returns true only when this inventory is of the ENCHARGE type and at least one device with
     * the given serial reports "multimode-ongrid". A non-ENCHARGE inventory or a null device list
     * gives false.
     */
    fun isEnchargeHasMutiModeOnGrid(serialNum: String?): Boolean {
        var ret = false

        // The comparison uses the enum constant's name, so the JSON type value must match
        // "ENCHARGE" exactly, including case.
        if (type == DeviceType.ENCHARGE.name && devices != null) {
            // Every device sharing the serial is checked, so duplicate entries are handled, and
            // the loop stops at the first match.
            val enchargSns = devices.filter { it.serialNum == serialNum }
            for (encharge in enchargSns) {
                if (encharge.reportedEncGridStateStr == "multimode-ongrid") {
                    ret = true
                    break
                }
            }
        }

        Timber.d("isEnchargeHasMutiModeOnGrid : $ret")
        return ret
    }

    /**
     * One device entry. Most fields come from JSON, while enhargeStatusFromSolrovo and DER_TYPE
     * are mutable and filled in by the app afterward.
     */
    data class Device(
        @SerializedName("admin_state")
        val adminState: Int?,
        @SerializedName("admin_state_str")
        val adminStateStr: String? = null,
        @SerializedName("communicating")
        val communicating: Boolean?,
        @SerializedName("created_date")
        val createdDate: Int?,
        @SerializedName("device_status")
        val deviceStatus: List<String>?,
        @SerializedName("img_load_date")
        val imgLoadDate: Int?,
        @SerializedName("installed")
        val installed: Int?,
        @SerializedName("last_rpt_date")
        val lastRptDate: Int?,
        @SerializedName("operating")
        val operating: Boolean?,
        @SerializedName("part_num")
        val partNum: String,
        @SerializedName("serial_num")
        val serialNum: String,
        @SerializedName("temperature")
        val temperature: String? = null,
        @SerializedName("comm_level_2_4_ghz")
        val strength: Double?,
        @SerializedName("comm_level_sub_ghz")
        val subStrength: Double?,
        @SerializedName("img_pnum_running")
        val version: String?,
        @SerializedName("percentFull")
        val percentFull: Int?,
        @SerializedName("mains_oper_state")
        val mainsOperationState: String? = null,
        @SerializedName("mains_admin_state")
        val mainsAdminState: String? = null,
        @SerializedName("led_status")
        val ledStatus: Int? = -1,
        @SerializedName("Enpwr_grid_mode")
        val enpwrGridMode: String? = null,
        @SerializedName("Enchg_grid_mode")
        val enchargeGridMode: String? = null,
        @SerializedName("Enpwr_relay_state_bm")
        val enpwrRelayStateBm: Long? = null,
        @SerializedName("Enpwr_curr_state_id")
        val enpwrCurrentStateId: Int? = null,
        @SerializedName("dc_switch_off")
        val dcSwitchOff: Boolean? = null,
        // Not mapped from JSON; set by the app
        var enhargeStatusFromSolrovo: String? = null,
        // Set locally to store the device type
        var DER_TYPE : String? = null,
        @SerializedName("reported_enc_grid_state")
        var reportedEncGridStateStr : String? =null

    ) {
        fun getAdminStateValue(context: Context): String {
            val adminState = adminState
            // A null admin state and 1 both map to unknown, 2 maps to missing, and 3 or 4 map to
            // connected. Any other value, such as 0 or 7, falls through to communicating.
            val strId = if (adminState == null || adminState == 1) {
                R.string.unknown
            } else {
                when (adminState) {
                    2 -> R.string.missing
                    3, 4 -> R.string.connected
                    else -> R.string.communicating
                }
            }
            return context.getString(strId)
        }

        // Reads the app-set status rather than reportedEncGridStateStr. It returns null when
        // context is null, and a null or unrecognized status gives the unknown label.
        fun getEnchargeStatus(context: Context?): String? {
            return when (this.enhargeStatusFromSolrovo) {
                "multimode-ongrid" -> context?.getString(R.string.multimode_on_grid)
                "multimode-offgrid" -> context?.getString(R.string.multimode_off_grid)
                "grid-tied" -> context?.getString(R.string.grid_tied)
                else -> context?.getString(R.string.unknown)
            }
        }
    }

    /**
     * Only ENCHARGE is checked in this file.
     */
    enum class DeviceType {
        ENCHARGE, SOLROVO, GENERATOR, EXTENDER
    }
}
