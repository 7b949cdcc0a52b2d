package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

data class PcuDevice(
    @SerializedName("serial_number") var serialNumber: String = "",
    @SerializedName("part_number") var partNumber: String ?= "",
    @SerializedName("status") var status: String ?= "",
    @SerializedName("channel_status") var channelStatus: String ?= ""
): Device(), Parcelable {

    /**
     * Held outside the constructor, so it is excluded from equals, hashCode and copy.
     */
    var pcuState: PCUState = PCUState.UNKNOWN

    override fun getDeviceId(): String {
        return ""
    }

    /**
     * A null part number is reported as an empty string rather than null.
     */
    override fun getPN(): String {
        return partNumber ?: ""
    }

    override fun getEnvoySerial(): String {
        return ""
    }

    override fun getCurrentDeviceType(): DeviceType? {
        return null
    }

    /**
     * Reports channelStatus rather than status as the device status.
     */
    override fun getDeviceStatus(): String? {
        return channelStatus
    }

    override fun getLastReportedDetails(): Date? {
        return null
    }


    /**
     * Only the four constructor fields are written; pcuState is not parceled and comes back as
     * UNKNOWN after a round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(partNumber)
        parcel.writeString(status)
        parcel.writeString(channelStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PcuDevice> {
        override fun createFromParcel(parcel: Parcel): PcuDevice {
            return PcuDevice(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PcuDevice?> {
            return arrayOfNulls(size)
        }
    }
}
