/*
 * Adapts a PCU record with serial number, part number, status and channel status to the Device
 * base class and to Parcelable. Several Device properties are fixed: deviceId and envoySerial are
 * empty, device type and last-report date are null, PN falls back to an empty string, and
 * deviceStatus reports channelStatus. Only the four constructor properties are written to a
 * parcel.
 */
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
     * This is outside the constructor, so it is left out of equals, copy and toString, and a copy
     * read from a parcel starts at UNKNOWN.
     */
    var pcuState: PCUState = PCUState.UNKNOWN

    override val deviceId: String
        get(){
        return ""
    }

    override val PN: String
        get(){
        return partNumber ?: ""
    }

    override val envoySerial: String
        get(){
        return ""
    }

    override val currentDeviceType: DeviceType?
        get(){
        return null
    }

    override val deviceStatus: String?
        get(){
        return channelStatus
    }

    override val lastReportedDetails: Date?
        get(){
        return null
    }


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
            // serialNumber is non-null, so a null string read first throws here.
            return PcuDevice(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): kotlin.Array<PcuDevice?> {
            return arrayOfNulls(size)
        }
    }
}
