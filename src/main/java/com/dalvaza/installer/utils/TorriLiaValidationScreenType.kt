package com.dalvaza.installer.utils

/** The steps of the IQ Relay validation: one screen for a single phase, two for several. */
enum class TorriLiaValidationScreenType {
    SINGLE_PHASE,
    MULTIPLE_PHASE_SCREEN_ONE,
    MULTIPLE_PHASE_SCREEN_TWO
}
