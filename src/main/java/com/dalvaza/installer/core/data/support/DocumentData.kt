/*
 * Gson maps a document's url and its last_updated value, both kept as strings.
 */
package com.dalvaza.installer.core.data.support

import com.google.gson.annotations.SerializedName

data class DocumentData(
    @SerializedName("last_updated") var  lastUpdated: String,
    @SerializedName("url") var url: String
)
