/*
 * Lists device categories, each with a string code and a numeric id, and looks them up from either
 * one.
 */
package com.dalvaza.installer.model.data.envoy

enum class DeviceType(val value: String, val id: Int) {
    ENVOY("EMU", 4),
    MICROINVERTER("PCU", 1),
    HEMS("HEMS", 100),
    /**
     * Shares id 4 with ENVOY, so fromId(4) returns ENVOY, the earlier constant.
     */
    INTEGRATOR_GATEWAY("INTEGRATOR_GATEWAY", 4), // Same as envoy
    BATTERY("ACB", 11),
    Q_RELAY("NSRB", 12),
    ENCHARGE("ENCHARGE", 13),
    SOLROVO("SOLROVO", 17),
    GENERATOR("GENERATOR", 200),
    EXTENDER("EXTENDER", 21),
    LOAD_CONTROL_KIT("LOAD_CONTROL_KIT", 26),
    NON_DALVAZA_PV("STRING_INVERTER", 201),
    ;

    companion object {
        fun fromId(id: Int): DeviceType? {
            return DeviceType.values().firstOrNull { type -> id == type.id }
        }

        fun fromValue(value: String?): DeviceType? {
            // Uppercases the input first, so "pcu" gives MICROINVERTER; null or unknown codes give
            // null.
            return DeviceType.values().firstOrNull { type -> value?.uppercase() == type.value }
        }

    }
}
