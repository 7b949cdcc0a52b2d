/*
 * Gson model of a sync failure with an optional reason, message, code and country, plus the list
 * of devices the server reported as invalid.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PCUSyncErrorResponse(
    @SerializedName("reason") val reason: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("errorCode") val errorCode: Int?,
    @SerializedName("country_name") val countryName: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("devices") val invalidDevicesList: ArrayList<InvalidDevice>)
