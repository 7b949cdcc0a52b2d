/*
 * Tags which call an ApiState belongs to; NONE is the default.
 */
package com.dalvaza.installer.utils

enum class ApiKeys {
    NONE, CHANGE_ENVOY_SOLROVO, CHANGE_ENVOY_ENCHARGE, CHANGE_ENVOY_EXTENDER, SOLROVO_BACKUP_TYPE
}
