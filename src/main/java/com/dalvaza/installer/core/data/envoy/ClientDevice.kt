/*
 * Holds one client device's record, filled by Gson from the JSON keys given in the annotations and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order: devInfo, the Boolean flag, then the five strings. The
 * two nullable non-string fields each come after an int marker, 0 for null and 1 for present, so a
 * reader can skip absent values.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * ClientDevice.kt
 */
data class ClientDevice(@SerializedName("dev info")
              val devInfo: DevInfo?,
             @SerializedName("is_zb_selected_for_tx")
              val isZbSelectedForTx: Boolean?,
             @SerializedName("serial num")
               val serialNum: String?,
             @SerializedName("zigbee address")
              val zigbeeAddress: String?,
             @SerializedName("zigbee_rssi")
              val zigbeeRssi: String? = null,
             @SerializedName("zigbee_lqi")
              val zigbeeLqi: String? = null,
             @SerializedName("fw_version")
              val fwVersion: String? = null) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The DevInfo fields follow the marker directly, and createFromParcel reads them back through
    // DevInfo.CREATOR, so the two classes must agree on their layout.
    if (devInfo== null){ dest.writeInt(0) }
    else{
      dest.writeInt(1)
      devInfo.writeToParcel(dest, flags)
    }
    if (isZbSelectedForTx == null) dest.writeInt(0)
    else {
      // presence marker followed by the flag as an int
      dest.writeInt(1)
      // For example, false is written as 1 then 0; on reading, the marker 1 is followed by 0 != 0,
      // which gives false.
      dest.writeInt(if (isZbSelectedForTx) 1 else 0)
    }
    // writeString accepts null and readString returns it, so the strings need no marker.
    dest.writeString(serialNum)
    dest.writeString(zigbeeAddress)
    dest.writeString(zigbeeRssi)
    dest.writeString(zigbeeLqi)
    dest.writeString(fwVersion)
  }

  companion object CREATOR : Parcelable.Creator<ClientDevice> {
    override fun createFromParcel(parcel: Parcel): ClientDevice {
      return ClientDevice(
        if (parcel.readInt() == 0) null else DevInfo.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<ClientDevice?> {
      return arrayOfNulls(size)
    }
  }
}
