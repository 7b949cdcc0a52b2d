/*
 * Holds the optional generator settings from the JSON field generator_settings and parcels them by
 * hand. writeToParcel writes a 0 or 1 presence flag before the nested settings, and the parcel
 * constructor must read them back in that same order.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class Generators(
        @SerializedName("generator_settings")
        var generatorSettings: GeneratorSettings? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            with(parcel) {
                // A flag of 0 means no settings were written. Any other flag reads a nested
                // GeneratorSettings from the same parcel.
                if (readInt() == 0) null else parcelableCreator<GeneratorSettings>().createFromParcel(parcel)
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            if (generatorSettings == null) {
                writeInt(0)
            } else {
                writeInt(1)
                generatorSettings!!.writeToParcel(this, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR =
                object : Parcelable.Creator<Generators> {
                    override fun createFromParcel(parcel: Parcel): Generators {
                        return Generators(parcel)
                    }

                    override fun newArray(size: Int): kotlin.Array<Generators?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
