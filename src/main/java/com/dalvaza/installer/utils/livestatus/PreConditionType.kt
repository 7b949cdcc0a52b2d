/*
 * Lists the kinds of precondition check, used as the type of a PreConditionResponse and the
 * condition of a Precondition.
 */
package com.dalvaza.installer.utils.livestatus

/**
 * Enum class for Preconditions base response
 */
enum class PreConditionType {
    ENSEMBLE_STATUS,
    METER_STATUS,
    TARIFF_STATUS,
    SOLROVO_STATUS,
    ENCHARGE_DC_SWITCH_STATUS_ERROR,
    ENCHARGE_DC_SWITCH_STATUS_SUCCESS,
    GRID_STATUS,
    THREE_PHASE_BATTERY_ASSOCIATION_STATUS
}
