/*
 * Holds one note and the metadata of its optional attachment, and is parcelable so it can travel
 * inside a Bundle. Gson maps the snake_case JSON keys onto these properties through
 * @SerializedName.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property is nullable and has a default, so a JSON payload may leave any key out. The two
 * LocalField properties start as null rather than empty.
 */
@Parcelize
data class Note(
    var id: String? = "",
    val note: String? = "",
    @SerializedName("attachment_name")
    var attachmentName: String? = "",
    @SerializedName("attachment_path")
    var attachmentPath: String? = "",
    @SerializedName("created_at")
    val createdAt: Long? = 0L,
    @SerializedName("updated_at")
    val updatedAt: Long? = 0L,
    @SerializedName("attachment_extension")
    var attachmentExtension: String? = "",
    @SerializedName("attachment_size")
    val attachmentSize: Long? = 0L,
    @LocalField
    var localPath: String? = null,
    @LocalField
    var attachmentType: String? = null
) : Parcelable
