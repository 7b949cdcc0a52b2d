/*
 * Pairs two meter-check flags, both false unless set.
 */
package com.dalvaza.installer.model.data.envoy

data class SkipMeterCheck(
    val shouldSkipMetersCheck: Boolean = false,
    val areMetersEnabled: Boolean = false
)
