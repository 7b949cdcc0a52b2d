/*
 * Parcelable SKU entry that Gson fills, pairing a name with its integer AC continuous current.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SunpowerSKUItem(
    @SerializedName("name")
    val name: String,
    @SerializedName("ac_continuous_current")
    val acContinuousCurrent: Int

) : Parcelable
