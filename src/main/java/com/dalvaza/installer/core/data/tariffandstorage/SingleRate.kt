/*
 * Parcelable pair of a rate and a sell value, both nullable floats that default to zero.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SingleRate(
    @SerializedName("rate")
    var rate: Float? = 0f,

    @SerializedName("sell")
    var sell: Float? = 0f

) : Parcelable
