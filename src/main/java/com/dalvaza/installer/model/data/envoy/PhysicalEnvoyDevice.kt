/*
 * Maps the device element of an XML reply to serial, part, software and API version strings plus
 * an optional meter flag, and carries them across Parcels. isMetered decides metering from the
 * part number against a list that depends on the context, separately from the meter field.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

  @Root(name = "device", strict = false)
  class PhysicalEnvoyDevice : Parcelable {
    @field:Element(name = "sn")
    var serialNumber = ""

    @field:Element(name = "pn")
    var partNumber = ""

    @field:Element(name = "software")
    var softwareVersion = ""

    @field:Element(name = "apiver")
    var apiVersion = ""

    /**
     * Optional element; stays false when imeter is absent.
     */
    @field:Element(name = "imeter", required = false)
    var meter = false

    constructor()

    /**
     * Reads the four strings and the flag in the order writeToParcel writes them; the !! makes a
     * null string in the Parcel throw.
     */
    constructor(parcel: Parcel) : this() {
      serialNumber = parcel.readString()!!
      partNumber = parcel.readString()!!
      softwareVersion = parcel.readString()!!
      apiVersion = parcel.readString()!!
      meter = parcel.readByte() != 0.toByte()
    }

    /**
     * Shortens partNumber through DeviceUtils and returns false when that yields null. Otherwise
     * it returns whether the short number is in the MeteredEnvoys list for the given context.
     */
    fun isMetered(context: Context?): Boolean {
      val sPartNumber = DeviceUtils.getShortPartNumber(partNumber)
      return sPartNumber != null && Constants.MeteredEnvoys.getMeteredEnvoys(context).contains(sPartNumber)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(serialNumber)
      parcel.writeString(partNumber)
      parcel.writeString(softwareVersion)
      parcel.writeString(apiVersion)
      // Stores meter as one byte, 1 or 0; the reader treats any nonzero byte as true.
      parcel.writeByte(if (meter) 1 else 0.toByte())
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<PhysicalEnvoyDevice> {
      override fun createFromParcel(parcel: Parcel): PhysicalEnvoyDevice {
        return PhysicalEnvoyDevice(parcel)
      }

      override fun newArray(size: Int): Array<PhysicalEnvoyDevice?> {
        return arrayOfNulls(size)
      }
    }
  }
