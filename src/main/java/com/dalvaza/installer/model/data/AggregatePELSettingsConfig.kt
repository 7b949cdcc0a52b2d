/*
 * A Parcelable Gson model for a reason, a list of messages and a data payload. The message list
 * starts empty when built in code, and every field can be null.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AggregatePELSettingsConfig(
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("message") val message: ArrayList<String>? = arrayListOf(),
    @SerializedName("data") val data: AggregatePelSettingsData? = null
): Parcelable
