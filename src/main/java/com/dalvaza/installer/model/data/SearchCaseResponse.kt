/*
 * Wraps case search results read from the JSON field "search_result", which may be null.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.CaseDetails
import com.google.gson.annotations.SerializedName

data class SearchCaseResponse(
    @SerializedName("search_result")
    val cases : ArrayList<CaseDetails>?
)
