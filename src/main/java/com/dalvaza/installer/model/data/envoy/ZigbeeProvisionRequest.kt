/*
 * Wraps device serials under the serial_nums key for Gson serialization.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ZigbeeProvisionRequest(
    @SerializedName("serial_nums")
    val serialNumbers: List<EnsembleDeviceSerial>
) {
    /**
     * Prints only the list as a bare JSON array, without that key.
     */
    override fun toString(): String = Gson().toJson(serialNumbers)
}
