/*
 * Holds an optional list of serial numbers, sent as envoy_serial_number, and prints itself as JSON
 * through Gson instead of the data-class default.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class EnvoyDeviceRequest(
    @SerializedName("envoy_serial_number") val envoySerialNumber:List<String>? = null) {

    override fun toString(): String {
        val exclusionStrategy = object :
            ExclusionStrategy {
            // GsonUtils decides which fields to skip, and no class is ever skipped as a whole.
            override fun shouldSkipField(f: FieldAttributes): Boolean =
                GsonUtils.shouldSkipFieldSerialization(f)
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        }

        // A new Gson is built on each call, so a null list is left out, as Gson drops null fields
        // by default.
        return GsonBuilder().setExclusionStrategies(exclusionStrategy).create().toJson(this)
    }
}
