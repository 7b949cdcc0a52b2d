/*
 * Holds the expected number of each device kind for one envoy id. Gson fills it from JSON keys
 * named by @SerializedName, and it travels between Android components as a Parcelable.
 * writeToParcel writes the eleven ints in declaration order, and CREATOR.createFromParcel reads
 * them back positionally into the primary constructor, so the two sequences must stay aligned.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

data class DeviceCountEnvoy(

    @SerializedName("envoy_ref_id")
    @PrimaryKey
    var envoyId: Int = 0,

    @SerializedName("exp_pcu_count")
    var expPcuCount: Int = 0,

    @SerializedName("exp_acb_count")
    var expAcbCount: Int = 0,

    @SerializedName("exp_nsr_count")
    var expNsrCount: Int = 0,

    @SerializedName("exp_meter_count")
    var expMeterCount: Int = 0,

    @SerializedName("exp_encharge_count")
    var expEnchargeCount: Int = 0,

    @SerializedName("exp_solrovo_count")
    var expSolrovoCount: Int = 0,

    @SerializedName("exp_generator_count")
    var expGeneratorCount: Int = 0,

    @SerializedName("exp_third_party_pv_count")
    var expThirdPartyPvCount: Int = 0,

    @SerializedName("exp_lck_count")
    var expLckCount: Int = 0,

    @SerializedName("exp_extender_count")
    var expExtenderCount: Int = 0,
) : Parcelable {
    /**
     * Builds a record for the given envoy with every expected count set to zero.
     */
    constructor(envoyId: Int) : this(envoyId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    /**
     * Writes each field as a plain int and ignores flags. Adding a field means adding a writeInt
     * here and a readInt at the same position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(envoyId)
        parcel.writeInt(expPcuCount)
        parcel.writeInt(expAcbCount)
        parcel.writeInt(expNsrCount)
        parcel.writeInt(expMeterCount)
        parcel.writeInt(expEnchargeCount)
        parcel.writeInt(expSolrovoCount)
        parcel.writeInt(expGeneratorCount)
        parcel.writeInt(expThirdPartyPvCount)
        parcel.writeInt(expLckCount)
        parcel.writeInt(expExtenderCount)
    }

    /**
     * Returns 0 because the parcel carries only ints and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceCountEnvoy> {
        /**
         * Each readInt is consumed in the order written, mapping to envoyId, expPcuCount and so
         * on. A mismatch would not fail; values would silently land in the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): DeviceCountEnvoy {
            return DeviceCountEnvoy(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for Parcel to fill when
         * unmarshalling arrays of this type.
         */
        override fun newArray(size: Int): kotlin.Array<DeviceCountEnvoy?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The string is built by hand, so any new field must be added here to appear in logs.
     */
    override fun toString(): String {
        return "DeviceCountEnvoy(envoyId=$envoyId, " +
                "expPcuCount=$expPcuCount, " +
                "expAcbCount=$expAcbCount, " +
                "expNsrCount=$expNsrCount, " +
                "expMeterCount=$expMeterCount, " +
                "expEnchargeCount=$expEnchargeCount, " +
                "expSolrovoCount=$expSolrovoCount, " +
                "expGeneratorCount=$expGeneratorCount, " +
                "expThirdPartyPvCount=$expThirdPartyPvCount, " +
                "expLckCount=$expLckCount, " +
                "expExtenderCount=$expExtenderCount)"
    }
}
