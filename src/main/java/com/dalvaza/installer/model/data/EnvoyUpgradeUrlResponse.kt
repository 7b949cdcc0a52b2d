/*
 * Gson target for an upgrade URL response: each field maps one JSON key to an optional URL, and a
 * key missing from the JSON leaves its field null.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

class EnvoyUpgradeUrlResponse {
    @SerializedName("upgrade_url")
    var url: String? = null

    @SerializedName("default")
    var defaultUrl: String? = null

    @SerializedName("non_ensemble_5_0_x")
    var envoy5Dot0Url: String? = null

    @SerializedName("iq7am_5_0_x")
    var iq7amUrl: String? = null

    /**
     * Gson matches this field by the annotated key, so the 8.0 in its name plays no part in
     * parsing.
     */
    @SerializedName("ensemble_3_0_NA")
    var ensemble8Dot0Url: String? = null

    @SerializedName("ensemble_7_2_x")
    var ensemble7Dot2Url: String? = null

    @SerializedName("ensemble_7_1_x")
    var ensemble7Dot1Url: String? = null

    @SerializedName("ensemble_7_0_x")
    var ensemble7Dot0Url: String? = null

    @SerializedName("ensemble_6_1_x")
    var ensemble6Dot1Url: String? = null

    /**
     * The 7.3 appears only in the field name, not in the JSON key.
     */
    @SerializedName("ieee_compliance")
    var ieeeCompliance7Dot3Url: String? = null

    @SerializedName("ensemble")
    var ensembleUrl: String? = null
}
