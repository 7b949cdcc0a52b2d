/*
 * Gson fields cons_ct_present and cons_ch_mask, defaulting to false and 4 when built in Kotlin.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class ZalriZoPayload(
    @SerializedName("cons_ct_present")
    var consCtPresent: Boolean = false,

    @SerializedName("cons_ch_mask")
    val consChMask: Int = 4
)
