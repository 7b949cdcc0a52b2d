/*
 * Maps phase groupings from JSON via Gson: each of the keys ph-a, ph-b, ph-c and ph-unk holds a
 * set of strings, which is null when the key is missing.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class InverterAgfPhaseResponse {
    @SerializedName("ph-a")
    var phaseL1L2: Set<String>? = null
        private set
    @SerializedName("ph-b")
    var phaseL2L3: Set<String>? = null
        private set
    @SerializedName("ph-c")
    var phaseL3L1: Set<String>? = null
        private set
    @SerializedName("ph-unk")
    var phaseUnknown: Set<String>? = null
        private set
}
