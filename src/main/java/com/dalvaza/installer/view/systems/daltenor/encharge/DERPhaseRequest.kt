/*
 * Gson request body pairing an optional timeout with an integer action, serialized as "timeout"
 * and "action".
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import com.google.gson.annotations.SerializedName

class DERPhaseRequest(
    @field:SerializedName("timeout") private val timeout: Int? = null,
    @field:SerializedName("action") private val action: Int
)
