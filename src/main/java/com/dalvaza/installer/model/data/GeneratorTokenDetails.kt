/*
 * Holds a generator token alongside manufacturer and model names, an acknowledgement flag and a
 * status string, mapped from JSON keys by Gson.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class GeneratorTokenDetails(
    @SerializedName("gen_manufacturer_name")
    val generatorManufacturerName: String,

    @SerializedName("gen_model_name")
    val generatorModelName: String,

    @SerializedName("token")
    val token: String,

    @SerializedName("acknowledgement")
    val acknowledgement: Boolean,

    @SerializedName("status")
    val status: String
)
