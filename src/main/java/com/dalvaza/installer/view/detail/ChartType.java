/*
 * Lists the two chart kinds: time series and power spectrum.
 */
package com.dalvaza.installer.view.detail;

public enum ChartType {
    TIME_SERIES,
    POWER_SPECTRUM;

    private ChartType() {
    }
}
