/*
 * Carries the old and new serial numbers, and their sc counterparts, for replacing an envoy. The
 * nested enum numbers the three replacement steps from 0.
 */
package com.dalvaza.installer.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request class for Replace Envoy API.
 */
data class LanneLixEnvoyRequest(
    @SerializedName("old_serial_num")
    val oldSerialNum: String? = null,
    @SerializedName("new_serial_num")
    val newSerialNum: String? = null,
    @SerializedName("old_sc_serial_num")
    val oldScSerialNum: String? = null,
    @SerializedName("new_sc_serial_num")
    val newScSerialNum: String? = null,
) {
    enum class EnvoyReplacementStep(
        val int: Int,
    ) {
        STEP_ONE(0),
        STEP_TWO(1),
        STEP_THREE(2),
        ;

        companion object {
            /**
             * Finds a step by linear search over its number. A value outside 0 to 2, such as 3 or
             * -1, gives null instead of throwing.
             */
            fun from(value: Int): EnvoyReplacementStep? = values().find { it.int == value }
        }
    }
}
