package com.dalvaza.installer.view.systems.daltenor.envoy

/**
 * Supported chart types.
 *
 */
enum class ChartType {
    /**
     * The trailing comma lets new chart types be added without editing the last entry.
     */
    TIME_SERIES, POWER_SPECTRUM,
}
