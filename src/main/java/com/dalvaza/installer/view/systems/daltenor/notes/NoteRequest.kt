/*
 * Wraps one note's text, kept private, in a parcelable object.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NoteRequest(private val note: String?) : Parcelable
