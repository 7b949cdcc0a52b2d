/*
 * Stores one meter as a Room row keyed by serial number. Its fields are filled from JSON through
 * the Gson names, and the row is tied to a parent system row so that updates and deletes cascade
 * to it. As a Device subclass it supplies the serial, part number and status, and returns null for
 * report date, device type and envoy serial. It also passes between Android components as a
 * Parcelable, so writeToParcel and CREATOR must agree on field order and on the int flag written
 * before each nullable Long.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Room entity holding the details of a meter, linked to its [EnSystem].
 */
@Entity(
    tableName = "meter",
    foreignKeys = [
        ForeignKey(
            entity = EnSystem::class,
            parentColumns = ["systemId"],
            childColumns = ["mSystemId"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["serialNumber"])]
)
data class Meter(
    @PrimaryKey
    @SerializedName("serial_number")
    var serialNumber: String = "",
    @SerializedName("part_number")
    var partNumber: String? = "",
    @SerializedName("manufacturer")
    var manufacturer: String? = "",
    @SerializedName("model")
    var model: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("type")
    var type: String? = "",
    @SerializedName("last_report_date")
    val lastReportDate: Long? = null,
    @SerializedName("phase")
    val phase: String? = null,
    var mSystemId: Long? = -1
) : Device(), Parcelable {


    /**
     * The serial number serves as the device id, the same value used as the Room primary key.
     */
    override fun getDeviceId(): String? {
        return serialNumber
    }

    override fun getLastReportedDetails(): Date? {
        return null
    }

    override fun getCurrentDeviceType(): DeviceType? {
        return null
    }

    override fun getEnvoySerial(): String? {
        return null
    }

    /**
     * A null part number comes back as an empty string, so this never returns null even though the
     * type allows it.
     */
    override fun getPN(): String? {
        return partNumber ?: ""
    }

    override fun getDeviceStatus(): String? {
        return status
    }


    /**
     * Each write here must match a read in createFromParcel in the same order. Each nullable Long
     * is preceded by 1 or 0 because writeLong cannot carry null; for example, a null
     * lastReportDate writes just 0 and no Long.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(partNumber)
        parcel.writeString(manufacturer)
        parcel.writeString(model)
        parcel.writeString(status)
        parcel.writeString(type)

        if (lastReportDate!=null) {
            parcel.writeInt(1)
            parcel.writeLong(lastReportDate)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(phase)
        // The mutable property is copied to a local so the null check smart-casts it to Long for
        // writeLong.
        val mSystemId = this.mSystemId
        if (mSystemId!=null) {
            parcel.writeInt(1)
            parcel.writeLong(mSystemId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Meter> {
        override fun createFromParcel(parcel: Parcel): Meter {
            // A null serial read back becomes an empty string because the primary key is non-null.
            // When a flag read is 0, no Long follows, so the next read is already the following
            // field.
            return Meter(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        /**
         * This returns an empty array of the requested size, which Android fills when it unparcels
         * arrays of meters.
         */
        override fun newArray(size: Int): kotlin.Array<Meter?> {
            return arrayOfNulls(size)
        }
    }


}
