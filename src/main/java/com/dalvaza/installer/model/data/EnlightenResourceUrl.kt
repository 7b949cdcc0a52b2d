/*
 * Serializable holder for a presigned URL, its file name and an optional expiry, with Gson names
 * mapping the snake_case JSON keys.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class EnlightenResourceUrl(
    @SerializedName("presigned_url")
    val presignedUrl: String,
    @SerializedName("expires_at")
    val expiresAt: Long? = null,
    @SerializedName("file_name")
    val fileName: String,
)
