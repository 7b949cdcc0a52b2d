/*
 * Request body that carries a single state string.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class ItkStateRequest(
    @SerializedName("state") var state: String
)
