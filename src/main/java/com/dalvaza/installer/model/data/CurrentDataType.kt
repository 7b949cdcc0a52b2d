/*
 * Lists the four kinds of current value that a DER configuration row can carry.
 */
package com.dalvaza.installer.model.data

enum class CurrentDataType{
    BATTERIES_IQ_BATTERY_PORT,
    BATTERIES_DER_PORT,
    CONTINUOUS_CURRENT,
    OVERLOAD_CURRENT
}
