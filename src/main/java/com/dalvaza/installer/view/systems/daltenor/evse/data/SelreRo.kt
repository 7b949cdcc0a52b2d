/*
 * Carries one EVSE record for the app and lets it be passed between Android components through a
 * Parcel. The parcel constructor must read fields in exactly the order writeToParcel writes them,
 * so any field added, removed or reordered has to change on both sides together. Enums travel as
 * their names, the Date as a Serializable, and the nullable serial number behind a presence flag.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore
import java.util.Date

// ========================================================
// EVSE Data Models
// ========================================================
data class SelreRo(
    @Ignore
    var name: String? = null,
    val displayName: String? = null,
    val preCommissioningState: SelreRoPreCommissioningState,
    val serialNo: Long? = null,
    val model: String? = null,
    val chargingCurrent: String? = null,
    val firmwareVersion: String? = null,
    val lastReportedAt: Date? = null,
    val ixroLiaState: SelreRoIxroLiaState
) : Parcelable {
    /**
     * Reads in writeToParcel order; valueOf with !! throws if a stored enum name is null or no
     * longer matches a constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        SelreRoPreCommissioningState.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Date?,
        SelreRoIxroLiaState.valueOf(parcel.readString()!!)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(displayName)
        parcel.writeString(preCommissioningState.name)
        // The int flag records presence: serialNo 1234 writes 1 then 1234, while null writes only
        // 0, and the reader skips readLong on 0.
        if (serialNo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(serialNo)
        }
        parcel.writeString(model)
        parcel.writeString(chargingCurrent)
        parcel.writeString(firmwareVersion)
        parcel.writeSerializable(lastReportedAt)
        parcel.writeString(ixroLiaState.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild SelreRo instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SelreRo> {
        override fun createFromParcel(parcel: Parcel): SelreRo {
            return SelreRo(parcel)
        }

        override fun newArray(size: Int): Array<SelreRo?> {
            return arrayOfNulls(size)
        }
    }
}
