/*
 * Models an error reply parsed by Gson: a message list, optional country fields and a map of
 * string keys to DeviceInfo.
 */
package com.dalvaza.installer.model.data.wrapper

import com.google.gson.annotations.SerializedName

data class EnsembleErrorResponse(
    @SerializedName ("errorMessages") val errorMessages: ArrayList<String>,
    @SerializedName("country_name") val countryName: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("info") val errorInfo: HashMap<String, DeviceInfo>?,
)
