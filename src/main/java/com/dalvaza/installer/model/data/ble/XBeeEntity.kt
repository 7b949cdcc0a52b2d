/*
 * Holds one scanned device with its name, address and signal strength. It carries the device
 * between Android components as a Parcelable whose write and read orders must stay aligned.
 */
package com.dalvaza.installer.model.data.ble

import android.os.Parcel
import android.os.Parcelable

import com.digi.xbee.api.models.XBee64BitAddress

data class XBeeEntity(
    val name: String,
    val macAddress: String,
    val rssi: Int,
    var xBeeMacAddress: String? = null
) : Parcelable {
    fun contains(text: String) : Boolean{
        return (name.contains(text, true) || macAddress.contains(text, true))
    }

    /**
     * Identity is macAddress alone, matching hashCode, so repeat scans of one device with a
     * different rssi or name compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if(other is XBeeEntity) this.macAddress == other.macAddress else false
    }

    /**
     * A linear map where -100 gives 0 and -40 gives 100. Results are not clamped, so -30 gives
     * 116.
     */
    fun getRssiInPercetange(): Int {
        return (rssi + 100) * 100 / 60
    }

    override fun hashCode(): Int {
        return macAddress.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(macAddress)
        parcel.writeInt(rssi)
        parcel.writeString(xBeeMacAddress)
    }

    fun getXBeeMacAddress(): XBee64BitAddress? {
        return xBeeMacAddress?.let {
            XBee64BitAddress(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XBeeEntity> {
        /**
         * Reads fields in the order writeToParcel writes them. The !! throws if name or macAddress
         * was written as null.
         */
        override fun createFromParcel(parcel: Parcel): XBeeEntity {
            return XBeeEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<XBeeEntity?> {
            return arrayOfNulls(size)
        }
    }

}
