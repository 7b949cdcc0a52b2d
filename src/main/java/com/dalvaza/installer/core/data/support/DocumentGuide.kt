/*
 * Holds the support-document entries Gson reads from JSON. Some entries are split by region
 * through DocumentRegion, and the others map straight to a DocumentCountry.
 */
package com.dalvaza.installer.core.data.support

import com.google.gson.annotations.SerializedName

data class DocumentGuide(
    @SerializedName("best_practices")
    var bestPractices: DocumentRegion,

    @SerializedName("commissioning_guide")
    var comissioningGuide: DocumentRegion,

    @SerializedName("ct_guide")
    var ctGuide: DocumentRegion,

    @SerializedName("gateway_troubleshooting")
    var gatewayTroubleShooting: DocumentCountry,

    @SerializedName("softStarter")
    var softStarter: DocumentCountry,

    @SerializedName("geo_SKU")
    var geoSku: DocumentCountry,

    @SerializedName("ctrlWiringLearnMoreUrl")
    var controlCable: DocumentRegion,

    @SerializedName("replacement_guide")
    var replacementGuide: DocumentCountry,


    @SerializedName("batteryWiring")
    var batteryWiring : DocumentRegion
)
