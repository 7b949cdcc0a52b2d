/*
 * Holds one gateway's activation outcome: reference ids, serial number, status, code, message and
 * failure details.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep 0, an empty string or an empty
 * list, while explicit JSON nulls still arrive as null.
 */
data class HemsActivationConfigDataGateway(
  @SerializedName("id") val id: String? = null,
  @SerializedName("hems_gateway_ref_id") val refIdHems: Long? = 0,
  @SerializedName("envoy_ref_id") val refIdEnv: Long? = 0,
  @SerializedName("serial_number") val srNumber: String? = "",
  @SerializedName("activation_status") val status: String? = null,
  @SerializedName("status_code") val code: String? = null,
  @SerializedName("message") val message: String? = null,
  @SerializedName("details") val details: List<HemsActivationConfigDataGatewayFailureDetail>? = emptyList()
)
