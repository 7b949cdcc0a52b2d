/*
 * Gson model of a reply saying whether ITK access is granted, with an optional code and message.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class HasItkAccess(
    @SerializedName("has_itk_access")
    val hasItkAccess: Boolean,
    @SerializedName("code")
    val code: Int?,
    @SerializedName("message")
    val message: String?
)
