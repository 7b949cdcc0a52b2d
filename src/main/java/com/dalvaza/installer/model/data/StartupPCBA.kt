/*
 * Board record that Gson fills from snake_case JSON keys, with every field nullable and defaulting
 * to an empty string.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the Parcelable code from the primary constructor properties.
 */
@Parcelize
data class StartupPCBA(
    @SerializedName("serial_number")
    var serialNumber: String? = "",
    @SerializedName("part_number")
    var partNumber: String? = "",
    @SerializedName("processor_load")
    var processorLoad: String? = "",
    @SerializedName("parameter_table")
    var parameterTable: String? = "",
    @SerializedName("detected")
    var detected: String? = ""
) : Parcelable
