/*
 * Describes a parcelable dialog: title and message are required, while button text and click
 * callback default to null.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DialogOptions(
    val title: String,
    val message: String,
    val positiveButtonText: String? = null,
    val onPositiveButtonClick: (() -> Unit)? = null
) : Parcelable
