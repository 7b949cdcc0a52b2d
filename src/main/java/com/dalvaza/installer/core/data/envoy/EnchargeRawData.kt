/*
 * Wraps one DataRecord taken from the data_records JSON key and leaves all parceling to
 * DataRecord.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EnchargeRawData(
    @SerializedName("data_records") val dataRecords: DataRecord
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing else is written, so the parcel holds only the record's own fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        dataRecords.writeToParcel(parcel, flags)
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<EnchargeRawData> = object: Parcelable.Creator<EnchargeRawData>{
            override fun createFromParcel(parcel: Parcel?): EnchargeRawData {
                return EnchargeRawData(DataRecord.CREATOR.createFromParcel(parcel!!))
            }

            override fun newArray(size: Int): Array<EnchargeRawData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
