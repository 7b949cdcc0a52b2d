/*
 * Request body that sets the IQ8 override. grid_status_send_to_iq8 defaults to 0.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class Iq8OverrideGridTiedRequest(
    @SerializedName("iq8_override") var iq8Override: Boolean,
    @SerializedName("grid_status_send_to_iq8")  var gridStatusSendToIq8: Int = 0
)
