/*
 * Wraps a config status response under the "dry_contacts" JSON key. It makes that response
 * Parcelable by handing parcel writing and reading entirely to the nested type.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ObteRenEnvoyStatusPost(
    @SerializedName("dry_contacts")
    var obteRenStatus: ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse
) : Parcelable {
    /**
     * Reads the nested response directly from the parcel, matching writeToParcel, which writes
     * only that object.
     */
    constructor(parcel: Parcel) : this(
        ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = obteRenStatus.writeToParcel(dest, flags)
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObteRenEnvoyStatusPost> {
            override fun createFromParcel(parcel: Parcel) = ObteRenEnvoyStatusPost(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ObteRenEnvoyStatusPost>(size)
        }
    }
}
