/*
 * Holds one named, indexed breaker setting value, which Gson writes under the keys name, index and
 * value.
 */
package com.dalvaza.installer.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * Representation of Setting neutral breaker value (size) API model.
 */
data class NeutralBreakerSettings(
    @SerializedName("name")
    val name: String,
    @SerializedName("index")
    val index: Int,
    @SerializedName("value")
    val value: Int,
) {
    /**
     * Produces the data-class style text, for example NeutralBreakerSettings(name=a, index=0,
     * value=60).
     */
    override fun toString(): String = buildString {
        append("NeutralBreakerSettings(")
        append("name=")
        append(name)
        append(", ")
        append("index=")
        append(index)
        append(", ")
        append("value=")
        append(value)
        append(")")
    }
}
