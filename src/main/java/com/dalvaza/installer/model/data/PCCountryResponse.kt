/*
 * Gson shape of a response carrying the list of phone-code countries.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PCCountryResponse(
    @SerializedName("countries")
    val countries: ArrayList<PhoneCodeCountry>
)
