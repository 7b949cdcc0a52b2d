/*
 * Holds one rate period with an id, a rate and a start value, read from JSON and parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Period(
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("rate")
        var rate: Double? = 0.0,
        @SerializedName("start")
        var start: Int = 0
) : Parcelable {

        /**
         * A null or empty id counts as filler, as do the ids filler and offpeak; Period(id =
         * "peak") gives false.
         */
        fun isFiller(): Boolean {
                return TextUtils.isEmpty(id) || id == "filler" || id == "offpeak"
        }
}
