/*
 * Translates PV module type indexes 1 to 4 into display labels and back; getString returns null
 * outside that range.
 */
package com.dalvaza.installer.model.data

object PVModuleType {
    private const val MONO_FACIAL = "Mono-facial"
    private const val BI_FACIAL = "Bi-facial"
    private const val SPLIT_CELL = "Split cell"
    private const val OTHER = "Other"

    fun getString(moduleIndex: Int?) = when (moduleIndex) {
        1 -> MONO_FACIAL
        2 -> BI_FACIAL
        3 -> SPLIT_CELL
        4 -> OTHER
        else -> null
    }

    /**
     * Any unmatched label, such as "Split-cell", falls back to 1, the mono-facial index.
     */
    fun getValue(moduleType: String) = when (moduleType) {
        BI_FACIAL -> 2
        SPLIT_CELL -> 3
        OTHER -> 4
        else -> 1
    }
}
