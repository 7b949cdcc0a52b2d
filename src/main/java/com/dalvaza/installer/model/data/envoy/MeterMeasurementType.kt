/*
 * Pairs each meter measurement kind with its lowercase, hyphenated string form in value.
 */
package com.dalvaza.installer.model.data.envoy

enum class MeterMeasurementType(val value: String){
    PRODUCTION("production"),
    NET_CONSUMPTION("net-consumption"),
    TOTAL_CONSUMPTION("total-consumption"),
    GENERATOR("generator"),
    STORAGE("storage")
}
