/*
 * Gson model for one linked device, identified only by its serial number.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.models

import com.google.gson.annotations.SerializedName

data class IGLinkedDevice(
    @SerializedName("serial_number") val serialNumber: String? = null
)
