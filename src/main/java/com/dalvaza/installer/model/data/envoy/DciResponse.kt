/*
 * Response body that Gson fills from JSON; every field is nullable and defaults to null, so any
 * key missing from the reply stays null.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Keys must match exactly, so cmdParm is read in camelCase while the others are snake_case.
 */
data class DciResponse(@SerializedName("error") var error: String? = null,
                       @SerializedName("informational") var informational: String? = null,
                       @SerializedName("cmdParm") var cmdParm: Int? = null,
                       @SerializedName("dci_slow_level_multi_phase_mA") var dciSlowLevelMultiPhaseMA: Int? = null,
                       @SerializedName("dci_slow_level_single_phase_mA") var dciSlowLevelSinglePhaseMA: Int? = null

)
