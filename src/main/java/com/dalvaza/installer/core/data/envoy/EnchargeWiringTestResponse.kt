/*
 * Reads a wiring test result from the ec1_wiring_test_result JSON key as a subtype of
 * FetchWiringTestResponse.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EnchargeWiringTestResponse(
    @SerializedName("ec1_wiring_test_result") val result: FetchWiringTestResultResponse
) : FetchWiringTestResponse()
