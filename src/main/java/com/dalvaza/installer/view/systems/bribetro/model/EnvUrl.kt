/*
 * Gson model holding one URL string for each named environment, each read from the JSON key of the
 * same name.
 */
package com.dalvaza.installer.view.systems.bribetro.model

import com.google.gson.annotations.SerializedName

data class EnvUrl(
    @SerializedName("preprod")
    val preprod: String,
    @SerializedName("prod")
    val prod: String,
    @SerializedName("qa2")
    val qa2: String,
    @SerializedName("qa4")
    val qa4: String,
    @SerializedName("rel")
    val rel: String
)
