/*
 * Gson-mapped capacity and product type that can also be passed in an Android Parcel.
 * writeToParcel and createFromParcel must agree on the field order: a presence flag, then the
 * float only when present, then the product type string.
 */
package com.dalvaza.installer.model.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MicroInverterConfig(
    @SerializedName("capacity") var capacity: Float?,
    @SerializedName("product_type") var productType: String?
) : Parcelable {
    companion object {
        @SuppressLint("ParcelCreator")
        @JvmField
        val CREATOR: Parcelable.Creator<MicroInverterConfig> = object : Parcelable.Creator<MicroInverterConfig> {
            override fun createFromParcel(input: Parcel): MicroInverterConfig {
                // The flag is read first; 0 means capacity was null and no float follows, so the
                // next read is the string.
                return MicroInverterConfig(if (input.readInt() == 0) null else input.readFloat(), input.readString())
            }

            override fun newArray(size: Int): kotlin.Array<MicroInverterConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Float has no direct parcel form, so a 0/1 flag comes first; for example null
        // writes only 0, while 12.5 writes 1 then 12.5.
        if (capacity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(capacity!!)
        }
        parcel.writeString(productType)
    }
}
