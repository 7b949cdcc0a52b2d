/*
 * Wraps the string returned under the JSON token key.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsJwtToken(
    @SerializedName("token")
    var token: String
)
