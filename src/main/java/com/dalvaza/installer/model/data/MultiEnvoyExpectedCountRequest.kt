/*
 * Request body carrying expected envoy, IG and EV-charger counts along with per-envoy, HEMS,
 * encharge and solrovo device lists. toString renders the whole object as JSON through a fresh
 * Gson builder. That builder hands field exclusion to GsonUtils.shouldSkipFieldSerialization and
 * excludes no class.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.dalvaza.installer.hems.data.model.HemsDeviceCount
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class MultiEnvoyExpectedCountRequest(
    @SerializedName("expected_envoy_count") var expectedEnvoyCount: Int = 0,
    @SerializedName("multi_envoy_device_counts") var multiEnvoyDeviceCount: List<DeviceCountEnvoy>?,
    @SerializedName("swap_envoy_ref_ids") var swapEnvoyRefIds: EnvoyRefIds? = null,
    @SerializedName("hems_gateway_device_counts") var hemsDeviceCount: List<HemsDeviceCount>? = ArrayList(),
    @SerializedName("encharge") val encharge: List<EnsembleDeviceRequest.Encharge>? = null,
    @SerializedName("solrovo") val solrovo: List<EnsembleDeviceRequest.Solrovo>? = null,
    @SerializedName("envoy_serial_numbers") val envoySerialNumbers: List<String>? = null,
    @SerializedName("expected_ig_count") var expectedIGCount: Int = 0,
    @SerializedName("expected_ev_charger_count") var expectedSelreRoCount: Int? = null
) {
    override fun toString(): String {
        return GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return GsonUtils.shouldSkipFieldSerialization(f)
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        }).serializeNulls().create().toJson(this)
    }
}
