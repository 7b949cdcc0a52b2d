/*
 * Gson model holding how many controllers report as communicating.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class PCUData(
    @SerializedName("ctrlsCommunicating")
    val ctrlsCommunicating: Int = 0
)
