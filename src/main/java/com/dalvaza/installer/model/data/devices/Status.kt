/*
 * Enumerates fifteen fixed status constants, in ordinal order from NORMAL to UNKNOWN.
 */
package com.dalvaza.installer.model.data.devices

enum class Status {
    NORMAL, RETIRED, COMM, WARNING, ERROR, MICRO, POWER, ENCHARGE, SOLROVO, METER, METER_ISSUE, BATTERY, STORAGE_IDLE, NSR, UNKNOWN
}
