/*
 * Holds four optional strings for a tariff's source, utility name, tariff name and type id, with
 * hand-written equals, hashCode and toString, and carries them through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the strings in the same order.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Tariff settings entity
 */
data class TariffSettings(
    @SerializedName("source") var source: String? = null,
    @SerializedName("utilityName") var utilityName: String? = null,
    @SerializedName("tariffName") var tariffName: String? = null,
    @SerializedName("type_id") var typeId: String? = null
) : Parcelable {
    /**
     * Overrides default [Object.toString] method
     * @return string representation of this entity
     */
    override fun toString(): String {
        return "TariffSettings(source=$source, utilityName=$utilityName, tariffName=$tariffName, typeId=$typeId)"
    }

    /**
     * Returns 0 because the parcel holds only strings, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Overrides default [Object.equals] method
     * @return true if given [other] is equal to itself or if all their contained data are equals
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TariffSettings

        if (source != other.source) return false
        if (utilityName != other.utilityName) return false
        if (tariffName != other.tariffName) return false
        if (typeId != other.typeId) return false

        return true
    }

    /**
     * Overrides default [Object.hashCode] method
     * @return hash combining all contained data
     */
    override fun hashCode(): Int {
        // Each null string counts as 0, so an instance with all four fields null hashes to 0.
        var result = source?.hashCode() ?: 0
        result = 31 * result + (utilityName?.hashCode() ?: 0)
        result = 31 * result + (tariffName?.hashCode() ?: 0)
        result = 31 * result + (typeId?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes the four strings in a fixed order with no presence flags, because Parcel.writeString
     * accepts null and readString gives null back. Changing this order means changing
     * createFromParcel to match.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(source)
        out.writeString(utilityName)
        out.writeString(tariffName)
        out.writeString(typeId)
    }

    companion object {
        /**
         * Parcelable creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TariffSettings> = object : Parcelable.Creator<TariffSettings> {
            // Reads source, utilityName, tariffName and typeId in the same order they were
            // written, so each string returns to its own field.
            override fun createFromParcel(parcel: Parcel): TariffSettings {
                val source = parcel.readString()
                val utilityName = parcel.readString()
                val tariffName = parcel.readString()
                val typeId = parcel.readString()
                return TariffSettings(source, utilityName, tariffName, typeId)
            }

            override fun newArray(size: Int): Array<TariffSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
