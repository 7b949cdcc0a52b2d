/*
 * Holds one case record parsed by Gson, mapping the snake_case JSON keys to properties; every
 * field is nullable, so JSON that lacks a key still maps.
 */
package com.dalvaza.installer.core.data

import com.google.gson.annotations.SerializedName

data class CaseDetails(
    @SerializedName("site_id")
    val siteId: String?,

    @SerializedName("site_name")
    val siteName: String?,

    @SerializedName("case_number")
    val caseNumber: String?,

    @SerializedName("customer_status")
    val customerStatus: String?,

    @SerializedName("installer_name")
    val installerName: String?,

    @SerializedName("created_date")
    val createdDate: String?
)
