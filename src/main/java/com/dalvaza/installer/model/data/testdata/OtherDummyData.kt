/*
 * Builds a DERDetails fixture at construction from three Constants.derMapping lookups ("IQ8 PV"
 * once, "Encharge" twice), and also exposes a raw DER settings JSON string.
 */
package com.dalvaza.installer.model.data.testdata

import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.envoy.DERDetails
import com.dalvaza.installer.utils.Constants
import com.google.gson.Gson

@StabilityInferred(parameters = 0)
class OtherDummyData {
    lateinit var gson: Gson

    val derSettingsJson = """{
    "der": {
        "der1": "DER_TYPE_PV_IQ8",
        "der2": "DER_TYPE_ENCHARGE"
        "der3": "DER_TYPE_ENCHARGE"
    }
}"""

    /**
     * A missing key gives null in that slot, and a non-string value makes the cast throw.
     */
    private val der1 = Constants.derMapping["IQ8 PV"] as String?
    private val der2 = Constants.derMapping["Encharge"] as String?
    private val der3 = Constants.derMapping["Encharge"] as String?
    private val derMap = DER(der1, der2, der3)

    val derDetails: DERDetails = (DERDetails(derMap))
}
