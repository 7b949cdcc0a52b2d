/*
 * Holds one country's iso code, phone code and name, read from JSON through Gson.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class PhoneCodeCountry(
    @SerializedName("iso") val iso: String,
    @SerializedName("phonecode") val phonecode: String,
    @SerializedName("name") var name: String
)
