/*
 * Holds one meter status record keyed by serial number, and is used three ways. Gson fills it from
 * snake_case JSON, Room stores it in the localMeterStatus table with the serial as primary key,
 * and Parcelable lets it pass between Android components. Because every constructor parameter has
 * a default, Kotlin also emits a no-argument constructor.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "localMeterStatus")
data class LocalMeterStatusObject(
    @SerializedName("envoy_serial_number")
    @NonNull
    @PrimaryKey
    var serialNumber: String = "",
    @SerializedName("production_meter")
    var dorveRaDisable: Boolean = false,
    @SerializedName("consumption_meter")
    var consumptionMeterDisable: Boolean = false,
) : Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel writes them, and a null serial string
     * throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeInt(if (dorveRaDisable) 1 else 0)
        parcel.writeInt(if (consumptionMeterDisable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalMeterStatusObject> {
        override fun createFromParcel(parcel: Parcel): LocalMeterStatusObject {
            return LocalMeterStatusObject(parcel)
        }

        override fun newArray(size: Int): Array<LocalMeterStatusObject?> {
            return arrayOfNulls(size)
        }
    }
}
