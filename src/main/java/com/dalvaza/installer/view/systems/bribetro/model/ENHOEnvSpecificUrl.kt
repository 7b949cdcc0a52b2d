/*
 * Gson model for the top level of a response that holds serviceUrlMapping.
 */
package com.dalvaza.installer.view.systems.bribetro.model

import com.google.gson.annotations.SerializedName

data class ENHOEnvSpecificUrl(
    @SerializedName("serviceUrlMapping")
    val serviceUrlMapping: ServiceUrlMapping
)
