/*
 * Defines four system categories, one of which is NONE.
 */
package com.dalvaza.installer.model.data

enum class SystemCategory {
    ENSEMBLE,
    ENCHARGE_ONLY,
    ROW,
    NONE
}
