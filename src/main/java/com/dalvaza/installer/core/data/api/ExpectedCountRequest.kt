/*
 * Holds the expected device counts, the ensemble envoy, the third-party PV flag and the owner as
 * one request body, with Gson taking each JSON key from its SerializedName annotation. Every count
 * defaults to 0, the flag to false, and the envoy and owner to null. toString renders the object
 * as JSON instead of the data-class default.
 */
package com.dalvaza.installer.core.data.api

import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * Request class for Expected Count, Expected PCU and ACB counts API.
 */
data class ExpectedCountRequest(
    @SerializedName("expected_acb_count")
    var expectedAcbCount: Int = 0,
    @SerializedName("expected_envoy_count")
    var expectedEnvoyCount: Int = 0,
    @SerializedName("expected_nsr_count")
    var expectedNsrCount: Int = 0,
    @SerializedName("expected_pcu_count")
    var expectedPcuCount: Int = 0,
    @SerializedName("expected_third_party_pv_count")
    var expectedNonDalvazaPvsCount: Int = 0,
    @SerializedName("expected_encharge_count")
    var expectedEnchargeCount: Int = 0,
    @SerializedName("expected_solrovo_count")
    var expectedSolrovoCount: Int = 0,
    @SerializedName("expected_generator_count")
    var expectedGeneratorCount: Int = 0,
    @SerializedName("expected_extender_count")
    var expectedExtenderCount: Int = 0,
    @SerializedName("ensemble_envoy")
    var ensembleEnvoy: String? = null,
    @SerializedName("support_third_party_pv")
    var isNonDalvazaPvEnabled: Boolean = false,
    @SerializedName("expected_load_control_kit_count")
    var expectedQuaviLioCount: Int = 0,
    @SerializedName("owner")
    var owner: Owner? = null,
) {
    /**
     * Builds a new Gson on every call with serializeNulls, so a null ensembleEnvoy or owner
     * appears as an explicit null key instead of being dropped.
     */
    override fun toString(): String =
        GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            // Which fields are left out is decided entirely by
            // GsonUtils.shouldSkipFieldSerialization, so any field it rejects is missing from the
            // returned string.
            override fun shouldSkipField(f: FieldAttributes): Boolean =
                GsonUtils.shouldSkipFieldSerialization(f)

            // No type is excluded as a whole, so a nested Owner is still written field by field
            // under the same field rule.
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        }).serializeNulls()
            .create().toJson(this)
}
