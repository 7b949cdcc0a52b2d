/*
 * Describes a micro-inverter parsed from JSON by Gson field names and passed between Android
 * components as a Parcelable. writeToParcel writes the last report date, a presence flag and then
 * the power, the serial, the SKU, and a presence flag and then the signal. CREATOR reads them back
 * in that same sequence.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Details of a micro-inverter, as parsed from JSON, with its SKU and signal level.
 */
data class MicroInverter(
    @SerializedName("last_report_date")
    val lastReportDate: String?,
    @SerializedName("power_produced")
    val powerProduced: Double?,
    @SerializedName("serial_number")
    val serialNumber: String?,
    @SerializedName("sku")
    var skuId: String? = null,
    var signal: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lastReportDate)
        if (powerProduced!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(powerProduced)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(serialNumber)
        parcel.writeString(skuId)
        // The mutable signal is copied to a local so the null check smart-casts it to Int for
        // writeInt.
        val signal = this.signal
        if (signal!=null) {
            parcel.writeInt(1)
            parcel.writeInt(signal)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MicroInverter> {
        override fun createFromParcel(parcel: Parcel): MicroInverter {
            // A flag of 0 means the value was null and nothing was written after it, so the next
            // read moves on to the following field.
            return MicroInverter(
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): kotlin.Array<MicroInverter?> {
            return arrayOfNulls(size)
        }
    }


}
