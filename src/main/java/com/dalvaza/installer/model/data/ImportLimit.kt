/*
 * Holds an import-limit setting whose properties map to JSON keys through Gson's SerializedName,
 * and passes it between Android components as a Parcelable. CREATOR reads the six fields back in
 * the same fixed order that writeToParcel writes them, so adding or reordering a field means
 * changing both together.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils

data class ImportLimit(
    @SerializedName("enable")
    var enable: Boolean? = null,
    @SerializedName("Bidirectional")
    var biDirectional: Boolean? = null,
    @SerializedName("L1LoadBreakerRating_Amp")
    var l1LoadBreakerRatingAmp: Double? = null,
    @SerializedName("L2LoadBreakerRating_Amp")
    var l2LoadBreakerRatingAmp: Double? = null,
    @SerializedName("L3LoadBreakerRating_Amp")
    var l3LoadBreakerRatingAmp: Double? = null,
    @SerializedName("country")
    var country: String? = null
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the name Android's Parcelable
         * mechanism looks up.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImportLimit> {
            // A leading int of zero gives null. Otherwise the value follows: an int for the
            // booleans, where non-zero means true, or a double for each breaker rating.
            override fun createFromParcel(parcel: Parcel) = ImportLimit(
                enable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                biDirectional = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                l1LoadBreakerRatingAmp = if (parcel.readInt() == 0) null else parcel.readDouble(),
                l2LoadBreakerRatingAmp = if (parcel.readInt() == 0) null else parcel.readDouble(),
                l3LoadBreakerRatingAmp = if (parcel.readInt() == 0) null else parcel.readDouble(),
                country = parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<ImportLimit?>(size)
        }
    }

    override fun describeContents() = 0

    // Each nullable value is written as a presence flag (0 = null, 1 = present) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        if (enable == null) writeInt(0) else ParcelStringUtils.writeBoolean(parcel, 1, enable!!)
        if (biDirectional == null) writeInt(0) else ParcelStringUtils.writeBoolean(
            parcel, 1, biDirectional!!
        )
        if (l1LoadBreakerRatingAmp == null) writeInt(0) else ParcelStringUtils.writeDouble(
            parcel, 1, l1LoadBreakerRatingAmp!!
        )
        if (l2LoadBreakerRatingAmp == null) writeInt(0) else ParcelStringUtils.writeDouble(
            parcel, 1, l2LoadBreakerRatingAmp!!
        )
        if (l3LoadBreakerRatingAmp == null) writeInt(0) else ParcelStringUtils.writeDouble(
            parcel, 1, l3LoadBreakerRatingAmp!!
        )
        // country carries no presence flag because Parcel's writeString and readString handle null
        // themselves.
        writeString(country)
    }
}
