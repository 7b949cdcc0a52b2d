/*
 * Parses a device's grid mode report from JSON: admin and reported grid states, part number,
 * optional firmware version, and submodules keyed by string.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class GridModeInfo(
        @SerializedName("device_type") val deviceType: Int,
        @SerializedName("admin_state_str") val stateStr: String,
        @SerializedName("reported_grid_mode") val reportedGridMode: String,
        @SerializedName("reported_enc_grid_state") val reportedEncGridStateStr: String,
        @SerializedName("part_number") val partNumber: String,
        @SerializedName("app_fw_version") val firmwareVersion: String? = null,
        @SerializedName("submodule_count") val subModuleCount: Int,
        @SerializedName("submodules") val submodules: HashMap<String, Submodule>,
        @SerializedName("phase") val phase: String? = null
) {
    /**
     * True exactly when PhaseType.fromValue finds no match for phase, which may itself be null
     * because the field is optional.
     */
    fun isPhaseNotDetermined() = PhaseType.fromValue(phase) == null
}
