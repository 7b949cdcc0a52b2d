package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Generator wiring test response.
 *
 * @property result Generator result.
 */
data class GeneratorWiringTestResponse(
    @SerializedName("gen_wiring_test_result") val result: FetchWiringTestResultResponse
) : FetchWiringTestResponse()
