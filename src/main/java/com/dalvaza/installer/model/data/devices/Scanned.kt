/*
 * Models a scanned load control kit as a Parcelable Device. Gson-named fields hold server data,
 * @LocalField flags track offline edits, and the Device overrides map those fields onto shared
 * getters. writeToParcel and CREATOR.createFromParcel must visit the same fields in the same
 * order, with a 0/1 flag before each nullable number, so a new field has to be added to both
 * together.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable

import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Representation of a scanned LCK
 */
data class Scanned(
    @SerializedName("assembly_part_num") var assembly_part_num: String? = null,
    @SerializedName("created") var created: String? = null,
    @SerializedName("id") var id: Int? = 0,
    @SerializedName("part_number") var part_number: String? = null,
    @SerializedName("serial_number") var serial_number: String = "",
    @SerializedName("envoy_serial_number") var envoy_serial_number: String? = null,
    @SerializedName("status") var status: String? = "",

    @LocalField var createdOffline: Boolean = false,
    @LocalField var deletedOfflineFrom: Long? = null,
    @LocalField var updatedOffline: Boolean = false,
    @LocalField var name: String? = "",

    @SerializedName("last_report") var lastReport: Date? = null
) : Parcelable, Device()  {



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assembly_part_num)
        parcel.writeString(created)
        // A nullable Int is written as a presence flag and then the value. A null id writes only
        // the 0, and createFromParcel reads an Int only after a 1.
        parcel.writeInt(if (id == null) 0 else 1); id?.let { parcel.writeInt(it) }
        parcel.writeString(part_number)
        parcel.writeString(serial_number)
        parcel.writeString(envoy_serial_number)
        parcel.writeString(status)
        parcel.writeInt(if (createdOffline) 1 else 0)
        parcel.writeInt(if (deletedOfflineFrom == null) 0 else 1); deletedOfflineFrom?.let { parcel.writeLong(it) }
        parcel.writeInt(if (updatedOffline) 1 else 0)
        parcel.writeString(name)
        // The Date goes through Java serialization, and createFromParcel casts it back to Date?.
        parcel.writeSerializable(lastReport)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A missing part_number gives "" instead of null, so part_number = null yields PN == "".
     */
    override val PN: String
        get(){
        return part_number ?: ""
    }

    override val deviceId: String
        get(){
        return serial_number
    }
    override val envoySerial: String?
        get(){
        return envoy_serial_number
    }

    override val lastReportedDetails: Date?
        get(){
        return lastReport
    }

    /**
     * This is always null for a scanned kit, even when the status field holds a value.
     */
    override val deviceStatus: String?
        get(){
        return null
    }

    override val currentDeviceType: DeviceType
        get(){
        return DeviceType.LOAD_CONTROL_KIT
    }

    companion object CREATOR : Parcelable.Creator<Scanned> {
        override fun createFromParcel(parcel: Parcel): Scanned {
            // Fields are read in the exact order they were written. serial_number uses !!, which
            // holds because writeToParcel always writes that non-null String.
            return Scanned(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readSerializable() as Date?
            )
        }

        override fun newArray(size: Int): Array<Scanned?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * These explicit overrides replace the data-class generated equals, hashCode and toString, so
     * comparison and text come from Device and not from the constructor fields.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }


}
