/*
 * Request body whose start_test field is an empty JSON object by default.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class WiringTestRequest(
    @SerializedName("start_test")
    val startTest: Any = Object()
)
