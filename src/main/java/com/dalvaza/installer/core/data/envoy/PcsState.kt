/*
 * Four states for PcsSettings.pcsState, which defaults to NONE.
 */
package com.dalvaza.installer.core.data.envoy

enum class PcsState {
    PENDING,
    ENABLED,
    PURCHASED,
    NONE
}
