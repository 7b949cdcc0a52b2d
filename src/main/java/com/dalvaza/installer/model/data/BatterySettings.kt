/*
 * Wraps a response's reason, message list and optional BatteryMode so they can be passed in an
 * Android parcel, writing them in the same order that the creator reads them back.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class BatterySettings(
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("message") val message: ArrayList<String>? = ArrayList(),
    @SerializedName("data") val data: BatteryMode? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(reason)
            writeStringList(message)
            // When data is set, this writes flag 1 followed by the BatteryMode's own flags and
            // values. When data is null, it writes flag 0 alone, which createFromParcel turns back
            // into null.
            data?.let {
                writeInt(1)
                it.writeToParcel(dest,flags)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int  = 0

    companion object CREATOR : Parcelable.Creator<BatterySettings> {
        override fun createFromParcel(p: Parcel): BatterySettings {
            return  p.run{
                BatterySettings(
                    readString(),
                    createStringArrayList(),
                    if (readInt() == 0) null
                    else BatteryMode.CREATOR.createFromParcel(p)
                )
            }

        }

        override fun newArray(size: Int): kotlin.Array<BatterySettings?> = arrayOfNulls(size)

    }
}
