/*
 * Narrows an Error to a specific case; Error defaults to DEFAULT.
 */
package com.dalvaza.installer.model.data

enum class ErrorSubType {
    DEFAULT,
    SOLROVO_CHANGE_ENVOY,
    ENCHARGE_CHANGE_ENVOY,
    EXTENDER_CHANGE_ENVOY,
    DEFAULT_GRID_PROFILE,
    LOADCONTROL_CHANGE_ENVOY
}
