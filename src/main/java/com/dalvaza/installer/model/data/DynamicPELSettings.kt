/*
 * Wraps a single PELSettings object under the "dynamic_pel_settings" JSON key. It makes that
 * object Parcelable by handing both writing and reading to PELSettings, so the wrapper adds no
 * bytes of its own to the parcel.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * This class contains the dynamic PEL settings.
 *
 * @param dynamicPELSettings PELSettings Pojo, that contains the PEL settings
 *
 */
data class DynamicPELSettings(
    @SerializedName("dynamic_pel_settings")
    val dynamicPELSettings: PELSettings
) : Parcelable {
    /**
     * Reads the nested settings straight from the current parcel position, matching writeToParcel,
     * which writes only that object with no marker before it.
     */
    constructor(parcel: Parcel) : this(
        PELSettings.CREATOR.createFromParcel(parcel)
    )

    /**
     * Must stay symmetric with the parcel constructor; writing any extra value here would shift
     * every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        dynamicPELSettings.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it compiles to the static CREATOR field that
     * Android's Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<DynamicPELSettings> {
        override fun createFromParcel(parcel: Parcel): DynamicPELSettings {
            return DynamicPELSettings(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<DynamicPELSettings?> {
            return arrayOfNulls(size)
        }
    }
}
