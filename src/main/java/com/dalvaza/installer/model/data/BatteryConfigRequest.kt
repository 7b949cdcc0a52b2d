package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * This is the data model class which represents the batteryET config which sends back for the set/get settings api
 * @param batteryConfig BatteryConfig object which contains the battery ET settings
 */

data class BatteryConfigRequest(
    @SerializedName("battery_config") var batteryConfig: BatteryConfig?
) {
    /**
     * Return data model to json string
     */

    override fun toString(): String = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        // Fields flagged by GsonUtils.shouldSkipFieldSerialization are left out, so this string is
        // the wire form, not a debug dump.
        override fun shouldSkipField(f: FieldAttributes): Boolean = GsonUtils.shouldSkipFieldSerialization(f)
        // No whole class is excluded; skipping is decided per field only.
        override fun shouldSkipClass(clazz: Class<*>): Boolean = false
    }).create().toJson(this)

    /**
     * This is the actual battery config model which contains the battery ET settings
     * @param batteryBackupPercentage Battery backup percentage
     * @param usage Usage value from the battery ET usage choice
     * @param previousConfig Previously applied battery config
     * @param veryLowSoc Very low state-of-charge level
     * @param timestamp Timestamp of the last settings update
     *
     */

    data class BatteryConfig(
        @SerializedName("battery_backup_percentage") var batteryBackupPercentage: Int?,
        @SerializedName("usage") var usage:String?,
        @SerializedName("previous_config") var previousConfig: BatteryConfig? = null,
        @SerializedName("very_low_soc") var veryLowSoc: Int? = 5,
        @SerializedName("settings_updated_at") var timestamp: String? = ""
    ) {
        // Built separately so a nested previousConfig serializes with the same field exclusions as
        // the outer request.
        override fun toString() = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean = GsonUtils.shouldSkipFieldSerialization(f)
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        }).create().toJson(this)
    }
}
