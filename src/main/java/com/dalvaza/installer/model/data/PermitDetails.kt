/*
 * Holds the solar and storage permit timelines that Gson fills from the JSON keys in the
 * annotations, and lets them be sent through an Android Parcel. Each nullable value is written as
 * an int flag, 1 then the value or just 0, and the outer writer writes each nested config inline
 * right after its flag. Each constructor must read the fields in exactly the order the matching
 * writeToParcel writes them, or every later field is misread.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PermitDetails(

    @SerializedName("solar")
    var solarDetails: PermitDetailsConfig? = null,

    @SerializedName("storage")
    var storageDetails: PermitDetailsConfig? = null
) : Parcelable {

    data class PermitDetailsConfig(

        @SerializedName("contract_signed_date")
        var contractSignedDate: Long? = null,

        @SerializedName("permit_ahj")
        var permitAHJ: String? = null,

        @SerializedName("permit_submission_date")
        var permitSubmissionDate: Long? = null,

        @SerializedName("permit_complete_date")
        var permitCompleteDate: Long? = null,

        @SerializedName("hardware_installation_date")
        var hardwareInstallationDate: Long? = null
    ) : Parcelable {
        /**
         * Mirrors writeToParcel field by field: a flag of 0 gives null without reading a long, so
         * a null contractSignedDate takes only one int and readString comes next.
         */
        constructor(parcel: Parcel) : this(
            parcel.run {
                if (readInt() == 0) null
                else readLong()
            },
            parcel.readString(),
            parcel.run {
                if (readInt() == 0) null
                else readLong()
            },
            parcel.run {
                if (readInt() == 0) null
                else readLong()
            },
            parcel.run {
                if (readInt() == 0) null
                else readLong()
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // also returns its non-null receiver, so the elvis branch writes 0 only when the date
            // is null.
            contractSignedDate?.also {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
            // writeString records a null String itself, so this field needs no presence flag.
            parcel.writeString(permitAHJ)
            permitSubmissionDate?.also {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
            permitCompleteDate?.also {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
            hardwareInstallationDate?.also {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PermitDetailsConfig> {
            override fun createFromParcel(parcel: Parcel): PermitDetailsConfig {
                return PermitDetailsConfig(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<PermitDetailsConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The nested config has no length prefix, so its fields are read straight from the current
     * parcel position after each flag.
     */
    constructor(parcel: Parcel) : this(
        parcel.run {
            if (readInt() == 0) null
            else PermitDetailsConfig.CREATOR.createFromParcel(parcel)
        },
        parcel.run {
            if (readInt() == 0) null
            else PermitDetailsConfig.CREATOR.createFromParcel(parcel)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the nested fields inline, with flag 1 first so the reader knows a config follows.
        solarDetails?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        storageDetails?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PermitDetails> {
        override fun createFromParcel(parcel: Parcel): PermitDetails {
            return PermitDetails(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<PermitDetails?> {
            return arrayOfNulls(size)
        }
    }
}
