/*
 * Describes a failed case creation as Gson maps it from the JSON fields status, code, title and
 * messages, all nullable.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class CaseCreationError(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("messages")
    val messages: String?
)
