/*
 * Gson-parsed response holding the notes and attachments lists, parcelable so it can be passed
 * between Android components.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotesAndAttachmentsResponse(
    @SerializedName("notes") val notesList: List<Note>? = null,
    @SerializedName("attachments") val attachmentsList: List<Note>? = null,
): Parcelable
