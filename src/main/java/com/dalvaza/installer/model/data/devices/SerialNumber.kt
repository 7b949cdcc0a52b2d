/*
 * Holds a device serial with its system, Envoy and phase links, plus flags used only by screens.
 * Identity is the serial string alone, so equals and hashCode agree and hashed collections dedupe
 * by serial. Room skips the @Ignore fields. The @Transient ones are also left out of the parcel,
 * so they return to their defaults after a round trip.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Ignore

class SerialNumber(
    var serialNumber: String = "",
    var systemId: Long? = null,
    var deletedOfflineFrom: Long? = null,
    var envoySerialNumber: String? = null,
    var phaseNum: Int? = 0,
    @Ignore var isValid: Boolean = true,
    @Ignore var sysName: String? = null,
    @Ignore var isEnvoyValid: Boolean = true,
    @Ignore var tanNum: String? = null,
    @Ignore var partNum: String? = null,
): Parcelable {

    /** Marks a serial entered on an edit screen; EnchargeDetailFragment clears it for serials already stored. */
    @Ignore @Transient var isEdited: Boolean = false

    /** The add-device screen's install-status check: checked, installed, and the issue it reported. */
    @Ignore @Transient var isScanned: Boolean = false
    @Ignore @Transient var isInstalled: Boolean = false
    @Ignore @Transient var errorMsg: String? = null

    /**
     * All other fields may differ, so two entries with the same serialNumber but a different
     * systemId are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SerialNumber) {
            return this.serialNumber == other.serialNumber
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        // Each nullable number is written as a 0/1 presence flag, followed by the value only when
        // it is present. createFromParcel must read in this same order.
        parcel.writeInt(if (systemId == null) 0 else 1); systemId?.let { parcel.writeLong(it) }
        parcel.writeInt(if (deletedOfflineFrom == null) 0 else 1); deletedOfflineFrom?.let { parcel.writeLong(it) }
        parcel.writeString(envoySerialNumber)
        parcel.writeInt(if (phaseNum == null) 0 else 1); phaseNum?.let { parcel.writeInt(it) }
        parcel.writeInt(if (isValid) 1 else 0)
        parcel.writeString(sysName)
        parcel.writeInt(if (isEnvoyValid) 1 else 0)
        parcel.writeString(tanNum)
        parcel.writeString(partNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Hashes only serialNumber, to match equals.
     */
    override fun hashCode(): Int {
        return serialNumber.hashCode()
    }

    companion object CREATOR: Parcelable.Creator<SerialNumber> {
        /**
         * serialNumber is read with !!, which holds because writeToParcel always writes that
         * non-null String.
         */
        override fun createFromParcel(parcel: Parcel): SerialNumber {
            return SerialNumber(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SerialNumber?> {
            return arrayOfNulls(size)
        }

    }

}
