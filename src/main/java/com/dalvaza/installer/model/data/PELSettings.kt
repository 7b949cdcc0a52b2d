/*
 * Holds the PEL settings of one system, stored as a Room row and exchanged as JSON under the names
 * in its annotations. It implements Parcelable by hand: writeToParcel writes the fields in
 * declaration order and the Parcel constructor reads them back in exactly that order, so both must
 * change together. A nested RelayConfig is written inline in the same stream.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Rows live in the PelSettings table keyed by systemId.
 */
@Entity(tableName = "PelSettings")
data class PELSettings(
    @LocalField @PrimaryKey
    var systemId: Long?,

    @SerializedName("enable")
    val enable: Boolean = false,

    @SerializedName("enable_dynamic_limiting")
    val enableDynamicLimiting: Boolean? = false,

    @SerializedName("export_limit")
    val exportLimit: Boolean? = false,

    @SerializedName("installed_capacity")
    val installedDcCapacity: Int? = null,

    @SerializedName("limit_value_W")
    val limitValue: Int? = null,

    @SerializedName("relay_config")
    val relayConfig: RelayConfig? = null,

    @SerializedName("slew_rate")
    val slewRate: Float? = null
): Parcelable{
    // Each nullable value is preceded by a presence flag (0 = null, 1 = present)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcelableCreator<RelayConfig>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
    )

    /**
     * Order and flags must mirror the Parcel constructor; for example, systemId null and enable
     * true produce the ints 0 then 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var property into a local lets Kotlin smart-cast it to non-null for
        // writeLong.
        val systemId = systemId
        if (systemId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(systemId)
        }
        // enable is non-nullable, so it gets no presence flag, only 1 or 0.
        parcel.writeInt(if (enable) 1 else 0)
        if (enableDynamicLimiting == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (enableDynamicLimiting) 1 else 0)
        }
        if (exportLimit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (exportLimit) 1 else 0)
        }
        if (installedDcCapacity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(installedDcCapacity)
        }
        if (limitValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(limitValue)
        }
        if (relayConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // RelayConfig writes its fields straight into this parcel, so the reader must call
            // RelayConfig's creator at the same position before reading slewRate.
            relayConfig.writeToParcel(parcel, flags)
        }
        if (slewRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(slewRate)
        }
    }

    /**
     * Zero declares that the contents hold no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances, and naming the companion
     * object so provides it.
     */
    companion object CREATOR : Parcelable.Creator<PELSettings> {
        override fun createFromParcel(parcel: Parcel): PELSettings {
            return PELSettings(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<PELSettings?> {
            return arrayOfNulls(size)
        }
    }
}
