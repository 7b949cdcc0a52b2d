package com.dalvaza.installer.ble.xbee

/**
 * An entity class representing all the XBee attributes.
 *
 * @property name the name of this XBee
 * @property macAddress the hardware Mac Address of this XBee which is used to identify it.
 * @property rssi the signal strength of this XBee
 * @property xBeeMacAddress the XBee Mac Address of this device, if known.
 */
class XBeeEntity(
    val name: String,
    val macAddress: String,
    private val rssi: Int,
    private var xBeeMacAddress: String? = null,
) {

    /**
     * Identity is the macAddress alone, so a rescan with a new name or rssi still matches the same
     * device.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is XBeeEntity) {
            other.macAddress == macAddress
        } else {
            false
        }
    }

    override fun toString(): String {
        return "XBeeEntity(name=$name, macAddress=$macAddress, rssi=$rssi, xBeeMacAddress=$xBeeMacAddress)"
    }

    /**
     * Hashes only macAddress so that it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return macAddress.hashCode()
    }
}
