package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * This is the data model class representing the Battery mode enable flag
 * @param enable Whether the mode is enabled
 */

data class BatteryModeEnvoy(
    @SerializedName("enable") var enable: Boolean?,
)
