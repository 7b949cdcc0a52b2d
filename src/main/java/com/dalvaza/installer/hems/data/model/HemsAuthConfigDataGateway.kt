/*
 * Holds one gateway's authorization record, which Gson fills from JSON keys into the constructor
 * properties.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

/**
 * Called with no arguments, the defaults give a null id and status, zero reference ids, and an
 * empty serial number and code.
 */
data class HemsAuthConfigDataGateway constructor(
    @SerializedName("id")
    private val id: String? = null,

    @SerializedName("hems_gateway_ref_id")
    private val refIdHems: Long? = 0,

    @SerializedName("envoy_ref_id")
    private val refIdEnv: Long? = 0,

    @SerializedName("serial_number")
    private val srNumber: String? = "",

    @SerializedName("auth_status")
    val status: String? = null,

    @SerializedName("status_code")
    val code: String? = ""
)
