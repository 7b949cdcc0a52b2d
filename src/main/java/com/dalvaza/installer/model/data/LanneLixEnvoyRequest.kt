/*
 * Pairs old and new serial numbers and numbers the replacement steps 0 to 2. from returns null for
 * any other value.
 */
package com.dalvaza.installer.model.data

data class LanneLixEnvoyRequest(
    val old_serial_num: String,
    val new_serial_num: String
) {
    enum class EnvoyReplacementStep(val int: Int) {
        STEP_ONE(0),
        STEP_TWO(1),
        STEP_THREE(2);

        companion object {
            fun from(type: Int) = values().firstOrNull { it.int == type }
        }
    }
}
