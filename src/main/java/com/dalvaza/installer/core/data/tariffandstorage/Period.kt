/*
 * Parcelable, Gson-mapped rate period with an id, a rate and a start value.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Period(
    @SerializedName("id") var id: String? = "",
    @SerializedName("rate") var rate: Double? = 0.0,
    @SerializedName("start") var start: Int = 0
): Parcelable {

    /**
     * True for a null or empty id and for the ids "filler" and "offpeak".
     */
    fun isFiller():Boolean{
        return TextUtils.isEmpty(id) || id == "filler"  || id == "offpeak"
    }
}
