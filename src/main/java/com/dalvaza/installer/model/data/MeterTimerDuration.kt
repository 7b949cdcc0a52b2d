/*
 * Gson-mapped pair of a duration value and its grid label text.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class MeterTimerDuration(
    @SerializedName("duration") val duration: Int,
    @SerializedName("grid_text") val gridText: String
)
