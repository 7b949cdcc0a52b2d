/*
 * Groups optional import and generation limits parsed from JSON and parcels them as two flagged
 * slots. writeToParcel writes importLimit first and generationLimit second. Each slot is an int
 * flag, and the object follows only when that flag is 1. The Parcel constructor reads in the same
 * sequence, so a null importLimit puts a 0 directly before the generation flag.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BplSettingsEnvoy(
    @SerializedName("importLimit")
    var importLimit: ImportLimit?,
    @SerializedName("generationLimit")
    var generationLimit: GenerationLimit?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // each nested object is preceded by an int flag marking whether it is present
        if (parcel.readInt() == 0) null else ImportLimit.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) GenerationLimit.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Both limits are vars, so local copies give stable values that the null checks can
        // smart-cast.
        val importLimit = this.importLimit
        if (importLimit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            importLimit.writeToParcel(parcel, flags)
        }
        val generationLimit = this.generationLimit
        if (generationLimit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            generationLimit.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BplSettingsEnvoy> =
            object : Parcelable.Creator<BplSettingsEnvoy> {
                override fun createFromParcel(parcel: Parcel): BplSettingsEnvoy {
                    return BplSettingsEnvoy(parcel)
                }

                override fun newArray(size: Int): kotlin.Array<BplSettingsEnvoy?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
