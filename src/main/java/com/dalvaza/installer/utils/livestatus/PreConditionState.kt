package com.dalvaza.installer.utils.livestatus

/**
 * Enum Class of PreCondition states
 */
enum class PreConditionState {
    /**
     * Status of a precondition check; RETRY differs from ERROR in allowing another attempt.
     */
    INCOMPLETE,
    COMPLETE,
    IN_PROGRESS,
    ERROR,
    RETRY
}
