/*
 * Holds storage settings read by Gson from JSON keys such as "mode" and "reserved_soc", and
 * carries them between Android components as a Parcelable. Parcels hold no field names, so
 * writeToParcel and Creator.createFromParcel must handle the six fields in the same order. The
 * reader expects each nullable float and the boolean to be preceded by an int flag.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils

data class StorageSettings (

    @SerializedName("mode") var mode : String?           = null,
    @SerializedName("reserved_soc") var reservedSoc : Float? = null,
    @SerializedName("very_low_soc") var veryLowSoc : Float? = null,
    @SerializedName("settings_updated_at") var timestamp : String?       = null,
    @SerializedName("charge_from_grid") var chargeFromGrid : Boolean? = null,
    @SerializedName("operation_mode_sub_type") var operationModeSubType : String?       = null

): Parcelable{
    companion object {
        /**
         * Exposes CREATOR as a real static field rather than a getter, which is how Android looks
         * up a Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StorageSettings> = Creator()
    }

    class Creator : Parcelable.Creator<StorageSettings> {
        // Each nullable value is preceded by an int flag: 0 means null, otherwise the value follows
        override fun createFromParcel(parcel: Parcel): StorageSettings {
            return StorageSettings(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt() != 0,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<StorageSettings?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mode)
        // Copied into a local so the null check smart-casts it to Float; the var property itself
        // could not be smart-cast.
        val reservedSoc = reservedSoc
        if (reservedSoc == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(reservedSoc)
        }
        val veryLowSoc = veryLowSoc
        if (veryLowSoc == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(veryLowSoc)
        }
        out.writeString(timestamp)
        val chargeFromGrid = chargeFromGrid
        if (chargeFromGrid == null) out.writeInt(0) else ParcelStringUtils.writeBoolean(out,1,chargeFromGrid)
        // Written last to match the final readString in createFromParcel.
        out.writeString(operationModeSubType)


    }
}
