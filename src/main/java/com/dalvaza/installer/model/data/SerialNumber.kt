/*
 * Holds a serial number with its optional system id, offline-deletion marker, envoy serial, phase
 * number, validity flag and system name, and sends it between Android components as a Parcelable.
 * Writing and reading use one fixed field order, and each nullable number is preceded by a
 * presence int. Equality and hashing look only at serialNumber.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

class SerialNumber(
    var serialNumber: String = "",
    var systemId: Long? = null,
    var deletedOfflineFrom: Long? = null,
    var envoySerialNumber: String? = null,
    var phase_num: Int? = 0,
    @Ignore var isValid: Boolean = true,
    @Ignore var sysName: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SerialNumber> = Creator()
    }

    class Creator : Parcelable.Creator<SerialNumber> {
        override fun createFromParcel(parcel: Parcel): SerialNumber {
            // Reads fields in exactly the order writeToParcel wrote them. A 0 flag means the
            // number was absent and nothing follows it, so no value is read. serialNumber is never
            // written as null, so the !! holds for parcels made by writeToParcel.
            return SerialNumber(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): kotlin.Array<SerialNumber?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two instances with the same serial but a different systemId or phase are equal, which
        // matches hashCode.
        return if (other is SerialNumber) serialNumber == other.serialNumber else false
    }

    override fun hashCode(): Int {
        return serialNumber.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        // Example: systemId 42 writes 1 then 42L, while null writes only 0, which tells the reader
        // to skip readLong.
        if (systemId != null) {
            parcel.writeInt(1)
            parcel.writeLong(systemId!!)
        } else {
            parcel.writeInt(0)
        }
        if (deletedOfflineFrom != null) {
            parcel.writeInt(1)
            parcel.writeLong(deletedOfflineFrom!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(envoySerialNumber)
        if (phase_num != null) {
            parcel.writeInt(1)
            parcel.writeInt(phase_num!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isValid) 1 else 0)
        parcel.writeString(sysName)
    }

    override fun describeContents(): Int {
        return 0
    }
}
