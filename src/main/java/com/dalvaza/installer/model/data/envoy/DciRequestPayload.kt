/*
 * Request body carrying one optional integer under JSON key dci_trip_mA; Gson's default settings
 * leave it out when it is null.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class DciRequestPayload(@SerializedName("dci_trip_mA") var dciValue: Int? = null)
