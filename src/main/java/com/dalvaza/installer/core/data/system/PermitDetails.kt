/*
 * Holds permit milestones for a solar part and a storage part, each an optional
 * PermitDetailsConfig, mapped from JSON by Gson and passed between Android components as a
 * Parcelable. Reading and writing are paired by hand: each writeToParcel emits fields in a fixed
 * order with an int flag before optional values, and the matching Creator reads them back in that
 * same order, so both sides must change together.
 */
package com.dalvaza.installer.core.data.system

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils

data class PermitDetails (

        @SerializedName("solar")
        var solarDetails: PermitDetailsConfig? = null,
        @SerializedName("storage")
        var storageDetails: PermitDetailsConfig? = null)
: Parcelable {

    /**
     * The dates are Long values and any may be null when the JSON omits the key, and permitAHJ is
     * a plain nullable string.
     */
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

        override fun describeContents(): Int {
            return 0
        }

        // Each nullable Long is written as 0 when absent, otherwise as 1 followed by the value
        override fun writeToParcel(`out`: Parcel, flags: Int) {
            contractSignedDate?.apply{ ParcelStringUtils.writeLong(out, 1, this) } ?: out.writeInt(0)
            // writeString accepts null and readString gives it back, so permitAHJ needs no
            // separate flag, and its slot sits between the first and second dates.
            out.writeString(permitAHJ)
            permitSubmissionDate?.apply{ ParcelStringUtils.writeLong(out, 1, this) } ?: out.writeInt(0)
            permitCompleteDate?.apply{ ParcelStringUtils.writeLong(out, 1, this) } ?: out.writeInt(0)
            hardwareInstallationDate?.apply{ ParcelStringUtils.writeLong(out, 1, this) } ?: out.writeInt(0)
        }

        class Creator : Parcelable.Creator<PermitDetailsConfig> {
            /**
             * Reads in the order writeToParcel wrote: a flag of 0 gives null without reading a
             * long, and any other flag is followed by reading the long itself.
             */
            override fun createFromParcel(parcel: Parcel): PermitDetailsConfig {
                return PermitDetailsConfig(
                        contractSignedDate = if (parcel.readInt() == 0) null else parcel.readLong(),
                        permitAHJ = parcel.readString(),
                        permitSubmissionDate = if (parcel.readInt() == 0) null else parcel.readLong(),
                        permitCompleteDate = if (parcel.readInt() == 0) null else parcel.readLong(),
                        hardwareInstallationDate = if (parcel.readInt() == 0) null else parcel.readLong()
                )

            }

            override fun newArray(size: Int): Array<PermitDetailsConfig?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PermitDetailsConfig> = Creator()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(`out`: Parcel, flags: Int) {

        // A 1 flag comes before the nested config's own fields so the reader knows to parse them,
        // and an absent part writes only a single 0 int.
        solarDetails?.apply { out.writeInt(1); this.writeToParcel(out, flags) } ?: out.writeInt(0)
        storageDetails?.apply { out.writeInt(1); this.writeToParcel(out, flags) } ?: out.writeInt(0)
    }

    class Creator : Parcelable.Creator<PermitDetails> {
        /**
         * Solar must be read before storage to match the write order, and the storage test written
         * as != 0 has the same meaning as the solar test.
         */
        override fun createFromParcel(parcel: Parcel): PermitDetails =
                PermitDetails(
                    solarDetails = if (parcel.readInt() == 0) null else PermitDetailsConfig.CREATOR.createFromParcel(parcel),
                    storageDetails = if (parcel.readInt() != 0) PermitDetailsConfig.CREATOR.createFromParcel(parcel) else null
                )

        override fun newArray(size: Int): Array<PermitDetails?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PermitDetails> = Creator()
    }
}
