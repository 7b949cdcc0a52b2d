/*
 * Wraps one serial number, sent under the JSON key serial_num, and prints it through an explicit
 * toString.
 */
package com.dalvaza.installer.model.data.can

import com.google.gson.annotations.SerializedName

data class CommsKitUpdateRequest(
    @SerializedName("serial_num")
    val serialNumber: String,
) {
    override fun toString(): String {
        return "CommsKitUpdateRequest(serialNumber=$serialNumber)"
    }
}
