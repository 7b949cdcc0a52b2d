/*
 * Gson-mapped error reply holding the optional err and msg strings.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class DecommissionErrorResponse(
    @SerializedName("err")
    val err: String?,
    @SerializedName("msg")
    val msg: String?
)
