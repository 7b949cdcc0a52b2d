/*
 * Lists device kinds, each carrying its display label, and converts them to other forms.
 * fromString looks an entry up by its label, while the instance methods map an entry to a gateway
 * device type, a renamed label or a string resource. Each method falls back to null, an empty
 * string or a generic resource for the entries it does not cover.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.model.data.envoy.DeviceType as EnvoyDeviceType

enum class DeviceType(val value: String) {
    AUTOSCAN("Auto Scan"),
    AUTOSCAN_ACTIVE("Auto Scan active"),
    AUTOSCAN_COMPLETE("Auto Scan Complete"),
    AUTOSCAN_INACTIVE("Auto Scan Inactive"),
    ENVOY("IQ Gateway"),
    Q_RELAY("IQ Relay"),
    ENCHARGE("IQ Battery"),
    SOLROVO("IQ System Controller"),
    AC_BATTERIES("AC Batteries"),
    MICRO_INVERTERS("IQ Microinverters"),
    ARRAYS("Arrays"),
    METER("Meter"),
    TARIFF("Tariff"),
    GENERATOR("Generator"),
    EXTENDER("Range Extender"),
    NON_DALVAZA_PV("String Inverter"),
    RANGE_TESTER("Range Tester"),
    LOAD_CONTROL_KIT("Load Controller"),
    ADD_NOTES("Add Notes"),
    HEMS("HEMS Gateway"),
    INTEGRATOR_GATEWAY("Integrator Gateway"),
    HEAT_PUMP("Heat Pump"),
    EV_CHARGER("EV Charger"),
    IQ_EV_CHARGER("IQ EV Charger");

    companion object {
        /**
         * Compares against the exact label, case included, so "IQ Relay" gives Q_RELAY while "iq
         * relay" or null gives null; every entry is scanned on each call.
         */
        fun fromString(type: String?): DeviceType? {
            return values().find { it.value == type }
        }
    }

    /**
     * Ten entries have a gateway counterpart, some under different names, such as AC_BATTERIES to
     * BATTERY; the autoscan states, arrays, meter, tariff, notes and the rest return null, so
     * callers must handle null.
     */
    fun toEnvoyDeviceType(): EnvoyDeviceType? {
        return when (this) {
            ENVOY -> EnvoyDeviceType.ENVOY
            Q_RELAY -> EnvoyDeviceType.Q_RELAY
            ENCHARGE -> EnvoyDeviceType.ENCHARGE
            SOLROVO -> EnvoyDeviceType.SOLROVO
            AC_BATTERIES -> EnvoyDeviceType.BATTERY
            MICRO_INVERTERS -> EnvoyDeviceType.MICROINVERTER
            GENERATOR -> EnvoyDeviceType.GENERATOR
            EXTENDER -> EnvoyDeviceType.EXTENDER
            NON_DALVAZA_PV -> EnvoyDeviceType.NON_DALVAZA_PV
            LOAD_CONTROL_KIT -> EnvoyDeviceType.LOAD_CONTROL_KIT
            else -> null
        }
    }

    /**
     * Only ENCHARGE and SOLROVO have a new name, built from the gateway value lowercased then
     * first-letter capitalised; every other entry yields an empty string.
     */
    fun toNewName(): String {
        return when (this) {
            ENCHARGE -> EnvoyDeviceType.ENCHARGE.value.toLowCase().capFirstChar()
            SOLROVO -> EnvoyDeviceType.SOLROVO.value.toLowCase().capFirstChar()
            else -> ""
        }
    }

    /**
     * ENVOY, METER, the autoscan states and every other unlisted entry share the generic device_
     * resource.
     */
    fun getStringResource(): Int {
        return when (this) {
            Q_RELAY -> R.string.q_relay
            ENCHARGE -> R.string.encharge
            SOLROVO -> R.string.solrovo
            AC_BATTERIES -> R.string.ac_batteries
            MICRO_INVERTERS -> R.string.micro_inverters
            GENERATOR -> R.string.generator
            EXTENDER -> R.string.extender
            NON_DALVAZA_PV -> R.string.string_inverter
            LOAD_CONTROL_KIT -> R.string.load_control_kit
            else -> R.string.device_
        }
    }
}
