/*
 * Holds a support case summary read by Gson, with each JSON key mapped through SerializedName and
 * every field allowed to be null.
 */
package com.dalvaza.installer.model.data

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
