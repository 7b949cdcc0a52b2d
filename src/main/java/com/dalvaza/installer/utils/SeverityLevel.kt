/*
 * Severity levels with numeric values from CRITICAL at 1 to NONE at 6.
 */
package com.dalvaza.installer.utils

enum class SeverityLevel(val value: Int){
    CRITICAL(1),
    ERROR(2),
    WARNING(3),
    INFO(4),
    DEBUG(5),
    NONE(6)
}
