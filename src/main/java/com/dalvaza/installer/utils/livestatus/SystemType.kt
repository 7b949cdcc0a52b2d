package com.dalvaza.installer.utils.livestatus

/**
 * Different system type available for microInverters
 */
enum class SystemType {
    /**
     * System kinds that select which test steps apply.
     */
    NON_ENSEMBLE,
    ENSEMBLE,
    ENCHARGE_ONLY,
    SOLAR_ONLY,
    ENSEMBLE_ROW
}
