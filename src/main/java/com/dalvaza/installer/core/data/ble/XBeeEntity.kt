/*
 * Holds one scanned device in a Parcelable form; equality and hashing use only macAddress, so
 * repeat scans of one device with a different rssi count as the same entry.
 */
package com.dalvaza.installer.core.data.ble

import android.os.Parcelable
import com.digi.xbee.api.models.XBee64BitAddress
import kotlinx.parcelize.Parcelize

@Parcelize
data class XBeeEntity(
        val name: String,
        val macAddress: String,
        val rssi: Int,
        var xBeeMacAddress: String? = null
) : Parcelable {

    operator fun contains(text: String): Boolean {
        return name.contains(text) || macAddress.contains(text)
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is XBeeEntity) false else other.macAddress == macAddress
    }

    override fun hashCode(): Int {
        return macAddress.hashCode()
    }

    fun getRssiInPercetange(): Int { //-100 is 0 and -40 is 100
        // Linear scale: rssi -70 gives 30 * 100 / 60 = 50, while readings outside -100..-40 fall
        // below 0 or above 100.
        return (this.rssi + 100) * 100 / 60
    }

    fun getXBee64BitAddress(): XBee64BitAddress? {
        // The local copy lets the mutable nullable property be smart-cast.
        val xBeeMacAddress = this.xBeeMacAddress
        return if(xBeeMacAddress != null) XBee64BitAddress(xBeeMacAddress) else null
    }
}
