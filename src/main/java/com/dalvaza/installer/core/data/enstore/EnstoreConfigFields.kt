/*
 * Gson model for a reason string plus a data payload that defaults to an empty EnstoreData.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

data class EnstoreConfigFields (

    @SerializedName("reason") var reason: String? = null,
    @SerializedName("data") var data: EnstoreData? = EnstoreData()

)
