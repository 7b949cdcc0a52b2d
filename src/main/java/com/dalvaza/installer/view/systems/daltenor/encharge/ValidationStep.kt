package com.dalvaza.installer.view.systems.daltenor.encharge

/**
 * Step of the encharge validation.
 */
enum class ValidationStep {
    /**
     * Values are listed in the order the validation flow reaches them.
     */
    START,
    PHASE_DETECTION,
    PHASE_MISMATCH,
    PHASE_IMBALANCE,
    SUCCESS
}
