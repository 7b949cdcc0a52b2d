/*
 * Holds an error response parsed by Gson, with an optional code, reason, message lists, serial
 * number and system details.
 */
package com.dalvaza.installer.core.data

import com.google.gson.annotations.SerializedName

data class EnlightenError(
    @SerializedName("errorCode")
    val errorCode: Int?,

    @SerializedName("reason")
    val reason: String?,

    @SerializedName("errorMessages")
    private val errorMessagesInternal: List<String?>?,

    @SerializedName("message")
    val message: List<String?>?,

    @SerializedName("serial_num")
    val serialNum: String?,

    @SerializedName("system")
    val system: SystemInfo?
) {
    /**
     * Drops null entries and returns a new ArrayList, which is empty when the error message list
     * is null.
     */
    fun getErrorMessages() = java.util.ArrayList(errorMessagesInternal?.filterNotNull() ?: emptyList())
}
