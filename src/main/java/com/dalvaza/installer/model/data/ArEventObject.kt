/*
 * Holds an event name and a list of key/value pairs read by Gson, and flattens the pairs into a
 * map on request.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class ArEventObject(
    @SerializedName("event")
    val event: String?,
    @SerializedName("payload")
    val payload: List<PayLoad>?
) {

    data class PayLoad(
        @SerializedName("key")
        val key: String,
        @SerializedName("value")
        val value: String
    )

    /**
     * On a duplicate key the later pair's value is kept; a null payload gives an empty map.
     */
    fun getPayLoadData(): Map<String, String> {
        return payload?.associate { it.key to it.value } ?: emptyMap()
    }

}
