/*
 * Gson maps recent_cases into a nullable list, null when the field is absent.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.CaseDetails
import com.google.gson.annotations.SerializedName

data class RecentCaseResponse (

    @SerializedName("recent_cases")
    val cases: ArrayList<CaseDetails>?
)
