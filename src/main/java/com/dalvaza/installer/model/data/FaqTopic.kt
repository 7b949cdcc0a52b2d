/*
 * FAQ topic name with a mutable checked flag, made Parcelable by hand so it can be passed between
 * Android components.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

data class FaqTopic(
    val topicName: String,
    var isChecked: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topicName)
        // The flag is written as 1 or 0, and createFromParcel must read the name and then the int
        // in this same order.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaqTopic> {
        override fun createFromParcel(parcel: Parcel): FaqTopic {
            return FaqTopic(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): kotlin.Array<FaqTopic?> {
            return arrayOfNulls(size)
        }
    }
}
