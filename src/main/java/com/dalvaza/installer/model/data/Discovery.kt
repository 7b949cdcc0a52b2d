/*
 * Holds a device MAC address, read as hex from advertisement bytes when ten or more are given, or
 * else taken from the address argument; instances with the same address, ignoring case, are equal.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.utils.bytesToHex
import java.util.Locale

class Discovery(byteArray: ByteArray = ByteArray(0), address: String = "") {

    var macAddress: String? = address
        get() = field?.uppercase(Locale.getDefault())
        private set

    init {
        // Bytes 2..9 of the advertisement carry the device address
        if(byteArray.size >= 10) {
            macAddress = byteArray.slice(2..9).toByteArray().bytesToHex()
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is Discovery && other.hashCode() == hashCode()
    }

    override fun hashCode(): Int {
        // A null address hashes to 0, so two instances without an address are equal.
        return macAddress?.uppercase(Locale.getDefault())?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Discovery(macAddress=$macAddress)"
    }
}
