/*
 * Gson model for the replacement status reply, where every field defaults to null, so a key
 * missing from the JSON leaves that property null.
 */
package com.dalvaza.installer.view.support.braledex.model

import com.google.gson.annotations.SerializedName

data class EnsembleReplacementResponse(
    @SerializedName("device_type")
    var deviceType: String? = null,
    @SerializedName("rma_state")
    var replacementState: String? = null,
    @SerializedName("rma_status")
    var replacementStatus: Int? = null
)
