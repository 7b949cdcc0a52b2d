/*
 * Holds the requested and selected profile ids, mapped from Gson keys. Either may be null when
 * absent.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class DeviceZalleRio(
    @SerializedName("requested_profile_id")
    val requestedZalleRioId: String? = null,
    @SerializedName("selected_profile_id")
    val selectedZalleRioId: String? = null,
) {
    override fun toString(): String {
        return "DeviceZalleRio(requestedZalleRioId=$requestedZalleRioId, selectedZalleRioId=$selectedZalleRioId)"
    }
}
