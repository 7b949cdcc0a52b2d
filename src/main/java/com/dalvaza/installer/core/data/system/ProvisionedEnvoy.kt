/*
 * Pairs a device serial number with the time it was last provisioned, filled from JSON by Gson and
 * moved between Android components as a Parcelable, with writeToParcel and Creator kept in the
 * same field order.
 */
package com.dalvaza.installer.core.data.system

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils

data class ProvisionedEnvoy(

        @SerializedName("envoy_serial_number")
        var envoySerialNumber: String? = "",
        @SerializedName("last_provisioned_date")
        var lastProvisionedDate: Long? = 0L

): Parcelable {

    override fun writeToParcel(`out`: Parcel, flags: Int) {
        out.writeString(envoySerialNumber)
        // A null date writes only a 0 flag, and createFromParcel then rebuilds it as null rather
        // than the 0L constructor default.
        lastProvisionedDate?.apply{ ParcelStringUtils.writeLong(out, 1, this) } ?: out.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProvisionedEnvoy> {
        override fun createFromParcel(parcel: Parcel): ProvisionedEnvoy {
            return ProvisionedEnvoy(
                    envoySerialNumber = parcel.readString(),
                    lastProvisionedDate = if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ProvisionedEnvoy?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProvisionedEnvoy> = Creator()
    }
}
