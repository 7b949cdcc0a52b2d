/*
 * Carries a meter's serial number, status, type and last report time between Android components as
 * a Parcelable, with createFromParcel reading fields in the order writeToParcel writes them.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable

data class MultiEnvoyMeter (
        var serialNumber: String? = null,
        var status: String? = null,
        var type: String? = null,
        val lastReportDate: Long? = null
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(status)
        parcel.writeString(type)
        // Only the Long needs a 0/1 null flag before its value; the strings handle null through
        // writeString.
        if (lastReportDate == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeLong(lastReportDate) }
    }

    override fun describeContents(): Int { return 0 }

    companion object CREATOR : Parcelable.Creator<MultiEnvoyMeter> {
        /**
         * Order must match writeToParcel: three strings, then the flag and the Long.
         */
        override fun createFromParcel(parcel: Parcel): MultiEnvoyMeter {
            return MultiEnvoyMeter(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) { null } else { parcel.readLong() }
            )
        }

        override fun newArray(size: Int): Array<MultiEnvoyMeter?> {
            return arrayOfNulls(size)
        }
    }

}
