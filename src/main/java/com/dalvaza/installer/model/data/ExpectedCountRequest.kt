/*
 * Carries expected device counts and two optional flags, mapped to snake_case JSON keys by
 * @SerializedName. toString renders the object as JSON through a fresh Gson instance. Its
 * exclusion strategy drops fields marked with LocalField whose shouldSkipSerialization is true.
 * Counts default to 0, and the two nullable fields default to null. Gson omits null fields by
 * default, so installingIQ8PV and ensembleEnvoy appear only when set.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class ExpectedCountRequest(
    @SerializedName("expected_acb_count")
    var expectedAcbCount: Int = 0,
    @SerializedName("expected_envoy_count")
    var expectedEnvoyCount: Int = 0,
    @SerializedName("expected_nsr_count")
    var expectedNsrCount: Int = 0,
    @SerializedName("expected_pcu_count")
    var expectedPcuCount: Int = 0,
    @SerializedName("expected_encharge_count")
    var expectedEnchargeCount: Int = 0,
    @SerializedName("expected_solrovo_count")
    var expectedSolrovoCount: Int = 0,
    @SerializedName("expected_generator_count")
    var expectedGeneratorCount: Int = 0,

    @SerializedName("iq8_pcus")
    var installingIQ8PV: Boolean? = null,
    @SerializedName("ensemble_envoy")
    var ensembleEnvoy: String? = null
) {

    override fun toString(): String {
        return GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }

                override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
                    val store = fieldAttributes.annotations

                    // The first LocalField annotation found decides the field. Fields without one
                    // are always serialized.
                    store.forEach { annotation ->
                        if (annotation.annotationClass.java == LocalField::class.java)
                            return (annotation as LocalField).shouldSkipSerialization
                    }

                    return false
                }
            })
            .create()
            .toJson(this)
    }
}
