/*
 * Wraps an optional site id that Gson reads from "site_id". It is parcelled as a presence int plus
 * the long when present.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SiteIdModel(@SerializedName("site_id")
                       val siteId: Long?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SiteIdModel> = Creator()
    }

    class Creator : Parcelable.Creator<SiteIdModel> {
        override fun createFromParcel(parcel: Parcel): SiteIdModel {
            return SiteIdModel(if (parcel.readInt() == 0) null else parcel.readLong())
        }

        override fun newArray(size: Int): kotlin.Array<SiteIdModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // siteId is a val, so the null check smart-casts it without !!. A null id writes only 0,
        // which createFromParcel reads back as null.
        if (siteId != null) {
            parcel.writeInt(1)
            parcel.writeLong(siteId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
