/*
 * Holds the dry_contacts status list from a JSON response and passes it through a Parcel the same
 * way the config list does. It writes a count, then writes each status record inline, and the
 * nested CREATOR rebuilds each record. Each record carries an id, a status string and a nullable
 * manual-override flag.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ObteRenEnvoyGetResponseStatus(@SerializedName("dry_contacts") var obteRenStatus: ArrayList<ObteRenConfigStatusResponse>) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(obteRenStatus.size)
        for (status in obteRenStatus) {
            status.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObteRenEnvoyGetResponseStatus> {
            override fun createFromParcel(parcel: Parcel): ObteRenEnvoyGetResponseStatus {
                val size = parcel.readInt()
                val statuses = ArrayList<ObteRenConfigStatusResponse>(size)
                for (i in 0 until size) {
                    statuses.add(ObteRenConfigStatusResponse.CREATOR.createFromParcel(parcel))
                }
                return ObteRenEnvoyGetResponseStatus(statuses)
            }

            override fun newArray(size: Int): kotlin.Array<ObteRenEnvoyGetResponseStatus?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * override is a nullable Boolean that defaults to false, so the parcel format has to carry
     * three states: null, true and false.
     */
    data class ObteRenConfigStatusResponse(@SerializedName("id") var id: String? = null,
                                              @SerializedName("status") var status: String? = null,
                                              @SerializedName("manual_override") var override: Boolean? = false
    ): Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(status)
            // A single int cannot express null, so a presence flag comes first. Null writes just
            // 0, true writes 1 then 1, and false writes 1 then 0.
            if (override == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                if (override!!) parcel.writeInt(1) else parcel.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ObteRenConfigStatusResponse> = object : Parcelable.Creator<ObteRenConfigStatusResponse> {
                override fun createFromParcel(parcel: Parcel): ObteRenConfigStatusResponse {
                    // The reads follow the write order: id, status, then the flag. A flag of 0
                    // gives null and consumes no second int. Otherwise the next int decides the
                    // value, so the pair 1,0 becomes false.
                    return ObteRenConfigStatusResponse(parcel.readString(), parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0)
                }

                override fun newArray(size: Int): kotlin.Array<ObteRenConfigStatusResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

}
