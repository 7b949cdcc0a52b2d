/*
 * Holds the selected and requested profile ids from a JSON response, which Gson reads from
 * selected_profile_id and requested_profile_id, and makes them Parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EnvoyZalleRioResponse(
    @SerializedName("selected_profile_id")
    var selectedZalleRioId: String? = null,
    @SerializedName("requested_profile_id")
    var requestedZalleRioId: String? = null
) : Parcelable {

    /**
     * readString gives back null for a string written as null, so both nullable fields survive a
     * round trip, and the read order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selectedZalleRioId)
        parcel.writeString(requestedZalleRioId)
    }

    /**
     * 0 means that no file descriptors are among the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnvoyZalleRioResponse> {
        override fun createFromParcel(parcel: Parcel): EnvoyZalleRioResponse {
            return EnvoyZalleRioResponse(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<EnvoyZalleRioResponse?> {
            return arrayOfNulls(size)
        }
    }
}
