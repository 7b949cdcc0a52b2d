/*
 * Wraps a response's counters object, which stays null when absent.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class DevicesStatus(
    @SerializedName("counters") val counters: CountersData? = null
)
