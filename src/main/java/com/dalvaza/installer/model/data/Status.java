package com.dalvaza.installer.model.data;

/**
 * Device status codes; this set differs from EnDeviceStatus, for example METER and METER_ISSUE, so
 * the two cannot be mapped one to one by name.
 */
public enum Status {

    NORMAL,
    RETIRED,
    COMM,
    WARNING,
    ERROR,
    MICRO,
    POWER,
    ENCHARGE,
    SOLROVO,
    METER,
    METER_ISSUE,
    BATTERY,
    STORAGE_IDLE,
    NSR,
    UNKNOWN
}
