/*
 * Gson-mapped Parcelable response holding a reason, a list of messages and a data payload;
 * messages default to an empty list, the others to null.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ObteRenConfig(
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("message") val message: ArrayList<String>? = ArrayList(),
    @SerializedName("data") val data: ObteRenConfigDataResponse? = null,
): Parcelable
