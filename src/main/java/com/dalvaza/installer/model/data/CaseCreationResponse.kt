/*
 * Holds the case number and status string that come back for a created case.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class CaseCreationResponse(
    @SerializedName("case_number")
    val caseNumber: String?,
    @SerializedName("status")
    val status: String?
)
