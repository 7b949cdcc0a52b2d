/*
 * Parcelable wrapper for one nullable gen_delete flag, written as a presence marker followed by
 * the value.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DeleteGenerator(@SerializedName("gen_delete") var genDelete: Boolean?=null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The argument is evaluated first, so for a non-null flag the inner call writes the marker
        // 1 before the outer call writes the value: true becomes 1,1, false becomes 1,0 and null
        // becomes a single 0.
        parcel.writeInt(
            if (genDelete == null) 0
            else {
                parcel.writeInt(1)
                if (genDelete!!) 1
                else 0
            }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteGenerator> {
        override fun createFromParcel(parcel: Parcel): DeleteGenerator {
            // A leading 0 marks a null value; otherwise the boolean follows
            return DeleteGenerator(
                if (parcel.readInt() == 0) null
                else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): kotlin.Array<DeleteGenerator?> {
            return arrayOfNulls(size)
        }
    }


}
