package com.dalvaza.installer.utils.livestatus

/**
 * Enum class of different TestType
 */
enum class TestType {
    /**
     * Kinds of functional test that a Step belongs to.
     */
    ON_GRID,
    OFF_GRID,
    FINAL,
    NON_ENSEMBLE,
    ENCHARGE_ONLY,
    ENSEMBLE
}
