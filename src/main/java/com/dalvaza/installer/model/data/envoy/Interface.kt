/*
 * Maps one network interface entry from JSON via Gson and turns its raw type string into a
 * ConnectionType.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Interface(
    @SerializedName("carrier") var carrier: Boolean,
    @SerializedName("configured") var configured: Boolean,
    @SerializedName("dhcp") var dhcp: Boolean,
    @SerializedName("interface") var interfaceX: String,
    @SerializedName("ip") var ip: String,
    @SerializedName("mac") var mac: String,
    @SerializedName("present") var present: Boolean,
    @SerializedName("signal_strength") var signalStrength: Int,
    @SerializedName("signal_strength_max") var signalStrengthMax: Int,
    @SerializedName("status") var status: String,
    @SerializedName("supported") var supported: Boolean,
    @SerializedName("type") var type: String
) {
    val connectionType: ConnectionType
        get() {
            return try {
                // The type is uppercased before lookup, so its case does not matter; a string
                // matching no constant makes valueOf throw, and a null left by Gson fails too,
                // both giving NONE.
                ConnectionType.valueOf(type.uppercase())
            } catch (e: Exception) {
                ConnectionType.NONE
            }

        }
}
