/*
 * Gson-mapped PV model id and name, also parcelable with a flagged-null layout: an int flag, the
 * id only when the flag is 1, then the name.
 */
package com.dalvaza.installer.model.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Model(
    @SerializedName("pv_model_id") val modelId: Int? = null,
    @SerializedName("pv_model_name") val modelName: String? = null
) : Parcelable {
    companion object {
        @SuppressLint("ParcelCreator")
        @JvmField
        val CREATOR: Parcelable.Creator<Model> = object : Parcelable.Creator<Model> {
            override fun createFromParcel(`in`: Parcel): Model {
                // Arguments are evaluated left to right, so the flag and id are read before the
                // name, matching the write order.
                return Model(if (`in`.readInt() == 0) null else `in`.readInt(), `in`.readString())
            }

            override fun newArray(size: Int): kotlin.Array<Model?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example a null id writes only 0, while id 7 writes 1 then 7; without the flag the
        // reader could not tell whether an id int follows.
        if (modelId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(modelId)
        }
        dest.writeString(modelName)
    }
}
