/*
 * Kinds of operation that a Loading value can be tagged with.
 */
package com.dalvaza.installer.model.data

enum class LoadingType {
    NONE,
    CHANGE_ENVOY_SOLROVO,
    CHANGE_ENVOY_ENCHARGE,
    CHANGE_ENVOY_EXTENDER,
    SOLROVO_BACKUP_TYPE,
    FIREBASE_GRID_PROFILE,
    ALL_GRID_PROFILE
}
