/*
 * Maps one prediction's nullable description and its structured formatting from JSON.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class Place(
    @SerializedName("description") val description: String?,
    @SerializedName("structured_formatting") val structuredFormatting: StructuredFormatting
)
