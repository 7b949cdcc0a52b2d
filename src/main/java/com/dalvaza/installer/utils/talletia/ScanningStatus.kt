/*
 * Snapshot of a scan's state that travels both as JSON through Gson, keyed by the SerializedName
 * values, and as a Parcelable between Android components. The status is held as a raw name and
 * turned into a PLSStatus on each read. writeToParcel and CREATOR must handle the six fields in
 * the same order with the same encodings: a presence flag before EnSystem, and JSON text for data.
 */
package com.dalvaza.installer.utils.talletia

import android.os.Parcel
import android.os.Parcelable

import com.dalvaza.installer.core.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.dalvaza.installer.model.data.EnSystem
import com.google.gson.ExclusionStrategy
import com.google.gson.Gson
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

class ScanningStatus(
    @SerializedName("serviceStatus")
    private val serviceStatusName: String? = null,

    @SerializedName("enSystem")
    val enSystem: EnSystem? = null,

    @SerializedName("defaultScanDuration")
    val defaultScanDuration: Int = 30,

    @SerializedName("timeCounter")
    val timeCounter: Int = 0,

    @SerializedName("data")
    val data: EnvoyScanResponse? = null,

    @SerializedName("scanReport")
    private val scanReport: String? = null
) : Parcelable {

    /**
     * A null name maps to INIT; a name that matches no PLSStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    val serviceStatus: PLSStatus
        get() = PLSStatus.valueOf(serviceStatusName ?: PLSStatus.INIT.name)

    override fun toString(): String {
        // Builds a new Gson on every call and leaves out whatever fields
        // GsonUtils.shouldSkipFieldSerialization reports; no class is skipped as a whole.
        return GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return GsonUtils.shouldSkipFieldSerialization(f)
                }

                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }

            })
            .create().toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanningStatus) return false

        if (serviceStatusName != other.serviceStatusName) return false
        if (enSystem != other.enSystem) return false
        if (defaultScanDuration != other.defaultScanDuration) return false
        if (timeCounter != other.timeCounter) return false
        if (data != other.data) return false
        if (scanReport != other.scanReport) return false

        return true
    }

    /**
     * Uses the same six fields as equals, combined with the factor 31: a ScanningStatus() with all
     * defaults gives 30*31*31*31 = 893730.
     */
    override fun hashCode(): Int {
        var result = serviceStatusName?.hashCode() ?: 0
        result = 31 * result + (enSystem?.hashCode() ?: 0)
        result = 31 * result + defaultScanDuration
        result = 31 * result + timeCounter
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (scanReport?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serviceStatusName)
        // A flag of 1 means an EnSystem follows, written by its own writeToParcel; 0 means nothing
        // is written for it.
        parcel.writeInt(if (enSystem == null) 0 else 1)
        enSystem?.writeToParcel(parcel, flags)
        parcel.writeInt(defaultScanDuration)
        parcel.writeInt(timeCounter)
        // EnvoyScanResponse is a plain data class, so it travels as its JSON text.
        parcel.writeString(data?.let { Gson().toJson(it) })
        parcel.writeString(scanReport)
    }

    companion object CREATOR : Parcelable.Creator<ScanningStatus> {
        override fun createFromParcel(parcel: Parcel): ScanningStatus {
            // Arguments are evaluated left to right, so the reads follow the write order; the
            // EnSystem payload is read only when its flag is non-zero.
            return ScanningStatus(
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcelableCreator<EnSystem>().createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()?.let { Gson().fromJson(it, EnvoyScanResponse::class.java) },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ScanningStatus?> {
            return arrayOfNulls(size)
        }
    }

}
