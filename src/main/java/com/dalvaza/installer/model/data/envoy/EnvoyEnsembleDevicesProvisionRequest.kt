/*
 * Gson request body that sends the ensemble device serials as a list under the JSON key
 * serial_nums.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyEnsembleDevicesProvisionRequest(
  @SerializedName("serial_nums")
  val serialNumbers: List<EnsembleDeviceSerial>
)
