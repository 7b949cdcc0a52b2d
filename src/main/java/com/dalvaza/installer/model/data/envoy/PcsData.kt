/*
 * Stores one PCS settings record per serial number as a Room row and carries it between Android
 * components as a Parcelable. Each nullable member is written as a 1 or 0 presence int, followed
 * by its content only when the int is 1. createFromParcel reads that same sequence back, so the
 * two methods must keep the same field order.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.envoy.PcsState
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName

@Entity(tableName = "pcs_setting_infp")
data class PcsData(
    @SerializedName("pcs_settings")
    var pcsSettings: PcsSettings? = PcsSettings("", "", "", "", "", null, "", null, PcsState.NONE),
    @LocalField
    @PrimaryKey(autoGenerate = false)
    var serialNumber: String = "",
    @LocalField
    var createdOffline: Boolean? = false,
    @LocalField
    var updatedOffline: Boolean? = false,
    @Ignore
    var data: MainPanelAvoidanceData? = null
) : Parcelable {

    /**
     * Nested objects are written with flags 0 through their own writeToParcel, so their layout
     * sits inline in this parcel between the presence int and the next field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val pcsSettings = this.pcsSettings
        if (pcsSettings != null) {
            parcel.writeInt(1)
            pcsSettings.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(serialNumber)
        // Nullable booleans: presence flag followed by the value
        val createdOffline = this.createdOffline
        if (createdOffline != null) {
            parcel.writeInt(1)
            // For example, true writes 1 then 1, false writes 1 then 0, and null writes a single
            // 0.
            parcel.writeInt(if (createdOffline) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val updatedOffline = this.updatedOffline
        if (updatedOffline != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (updatedOffline) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val data = this.data
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PcsData> {
        override fun createFromParcel(parcel: Parcel): PcsData {
            return PcsData(
                if (parcel.readInt() != 0) PcsSettings.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) MainPanelAvoidanceData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<PcsData?> {
            return arrayOfNulls(size)
        }
    }
}
