/*
 * Maps phases A to C to their string codes.
 */
package com.dalvaza.installer.model.data

enum class PhaseType(val value: String) {
    PHASE_A("ph-a"),
    PHASE_B("ph-b"),
    PHASE_C("ph-c");

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unknown codes give null.
         */
        fun fromValue(type: String?) = values().firstOrNull { type?.equals(it.value) == true }
    }
}
