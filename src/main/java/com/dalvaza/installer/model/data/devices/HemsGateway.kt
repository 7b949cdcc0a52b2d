/*
 * Holds a HEMS gateway record with a serial number and active and authorized flags, read by Gson
 * through the serialized names and passed between Android components as a Parcelable. Its Device
 * properties are fixed: the type is always HEMS, the part number is an empty string, and status,
 * last report time, device id and envoy serial are null. writeToParcel and CREATOR must handle the
 * three fields in the same order.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

data class HemsGateway(
    @SerializedName("serial_number")
    val serialNumber: String,
    @SerializedName("active")
    var isActive: Boolean,
    @SerializedName("authorized")
    var isAuthorized: Boolean
) : Device(), Parcelable {
    override val PN: String
        get(){
        return ""
    }

    override val currentDeviceType: DeviceType?
        get(){
        return DeviceType.HEMS
    }

    override val deviceStatus: String?
        get(){
        return null
    }

    override val lastReportedDetails: Date?
        get(){
        return null
    }

    override val deviceId: String?
        get(){
        return null
    }

    override val envoySerial: String?
        get(){
        return null
    }

    /**
     * Lists only the three constructor fields, in declaration order.
     */
    override fun toString(): String {
        return "HemsGateway(serialNumber=" + serialNumber + ", isActive=" + isActive + ", isAuthorized=" + isAuthorized +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0 ints because createFromParcel reads them back as ints in this
     * exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeInt(if (isAuthorized) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HemsGateway> = object : Parcelable.Creator<HemsGateway> {
            override fun createFromParcel(parcel: Parcel): HemsGateway {
                // serialNumber is non-null, so the string written first reads back non-null. Any
                // nonzero int reads as true.
                return HemsGateway(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<HemsGateway?> {
                return arrayOfNulls<HemsGateway>(size)
            }
        }
    }
}
