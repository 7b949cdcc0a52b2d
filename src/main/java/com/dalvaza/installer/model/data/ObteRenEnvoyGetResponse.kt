/*
 * Holds the dry_contacts list that Gson maps from a JSON response, and lets the whole list travel
 * through a Parcel. The outer writeToParcel writes a count and then has each ObteRenConfigResponse
 * write itself. The outer CREATOR reads that count and calls the nested CREATOR that many times.
 * Both sides depend on the nested class writing and reading its fields in one fixed order, so the
 * two must change together.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ObteRenEnvoyGetResponse(@SerializedName("dry_contacts") var obteRenConfigs: ArrayList<ObteRenConfigResponse>) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count comes first so the reader knows how many nested records follow. An empty list
        // writes only 0 and reads back as an empty list.
        parcel.writeInt(obteRenConfigs.size)
        for (config in obteRenConfigs) {
            // Each config is written inline, with no null marker or class name, so the reader must
            // call ObteRenConfigResponse.CREATOR directly.
            config.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObteRenEnvoyGetResponse> {
            override fun createFromParcel(parcel: Parcel): ObteRenEnvoyGetResponse {
                val size = parcel.readInt()
                // The count read back is used as the list's initial capacity. For example, three
                // configs allocate three slots before the loop fills them.
                val configs = ArrayList<ObteRenConfigResponse>(size)
                for (i in 0 until size) {
                    configs.add(ObteRenConfigResponse.CREATOR.createFromParcel(parcel))
                }
                return ObteRenEnvoyGetResponse(configs)
            }

            override fun newArray(size: Int): kotlin.Array<ObteRenEnvoyGetResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One dry contact's settings. When built through this constructor, any omitted argument takes
     * its default: mode starts as manual and both soc bounds start at 0. The essential window runs
     * from 32400 to 57600, which in seconds is 9 × 3600 to 16 × 3600.
     */
    data class ObteRenConfigResponse(@SerializedName("id") var id: String? = null,
                                        @SerializedName("type") var type: String? = null,
                                        @SerializedName("grid_action") var gridAction: String? = null,
                                        @SerializedName("micro_grid_action") var microGridAction: String? = null,
                                        @SerializedName("gen_action") var genAction: String? = null,
                                        @SerializedName("override") var override: String? = null,
                                        @SerializedName("load_name") var loadName: String? = null,
                                        @SerializedName("load_type") var loadType: String? = null,
                                        @SerializedName("pv_serial_nb") var pvSerialNb: List<String>?,
                                        @SerializedName("mode") var mode: String = "manual",
                                        @SerializedName("soc_low") var socLow: Int = 0,
                                        @SerializedName("soc_high") var socHigh: Int = 0,
                                        @SerializedName("essential_start_time") var startTime: Int = 32400, //9am
                                        @SerializedName("essential_end_time") var endTime: Int = 57600 //4pm
     ): Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes fourteen values in constructor order: eight nullable strings, the serial-number
         * list, mode, then four ints. Any insertion or reordering here must be mirrored in
         * createFromParcel, or every later value is read from the wrong slot.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(type)
            parcel.writeString(gridAction)
            parcel.writeString(microGridAction)
            parcel.writeString(genAction)
            parcel.writeString(override)
            parcel.writeString(loadName)
            parcel.writeString(loadType)
            // writeStringList pairs with createStringArrayList on the read side, and a null list
            // comes back as null.
            parcel.writeStringList(pvSerialNb)
            parcel.writeString(mode)
            parcel.writeInt(socLow)
            parcel.writeInt(socHigh)
            parcel.writeInt(startTime)
            parcel.writeInt(endTime)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ObteRenConfigResponse> = object : Parcelable.Creator<ObteRenConfigResponse> {
                override fun createFromParcel(parcel: Parcel): ObteRenConfigResponse {
                    // Kotlin evaluates arguments left to right, so these reads run in the same
                    // order as the writes. mode is asserted non-null because writeToParcel writes
                    // the non-null mode property at that slot.
                    return ObteRenConfigResponse(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.createStringArrayList(), parcel.readString()!!,
                        parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
                }

                override fun newArray(size: Int): kotlin.Array<ObteRenConfigResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

}
