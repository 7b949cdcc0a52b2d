/*
 * Holds a set of nullable panel and breaker figures, a string-to-int map and a type string, bound
 * to JSON keys through Gson annotations and sent between Android components as a Parcelable.
 * writeToParcel flattens the fields in declaration order, the Parcel constructor reads them back
 * in that same order, and CREATOR hands that constructor to the platform.
 */
package com.dalvaza.installer.core.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils

/**
 * mainPanelDerBreaker and controlledExportCurrentLimit have no default, so callers must pass them,
 * even as null; the latter uses the JSON key max_back_feed.
 */
data class MainPanelAvoidanceData(
    @SerializedName("enabled")
    var enabled: Boolean? = false,
    @SerializedName("main_load_panel_buster")
    var mainLoadPanelBuster: Double? = null,
    @SerializedName("main_service_breaker_rating")
    var mainServiceBreakerRating: Double? = null,
    @SerializedName("main_panel_der_breaker")
    var mainPanelDerBreaker: Double?,
    @SerializedName("microinverter_types")
    var microinverterTypes: HashMap<String, Int>? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("max_back_feed")
    var controlledExportCurrentLimit: Double?,
    @SerializedName("override")
    var override: Boolean? = false
) : Parcelable {
    /**
     * Reads strictly in writeToParcel's order, so a change on one side must be mirrored on the
     * other or every later field is misread; a leading int of 0 means null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else {
            // For example, {A=2} is read from the ints 1 and 1, then the string A, then the int 2.
            val microinverterTypesCount = parcel.readInt()
            HashMap<String, Int>(microinverterTypesCount).apply {
                for (index in 0 until microinverterTypesCount) put(parcel.readString()!!, parcel.readInt())
            }
        },
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    // Nullable values are written as a presence flag (0 or 1) followed by the value itself.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy lets the mutable property smart-cast to non-null.
        val enabled = enabled
        if (enabled == null) parcel.writeInt(0) else {
            ParcelStringUtils.writeBoolean(parcel, 1, enabled)
        }

        val mainLoadPanelBuster = mainLoadPanelBuster
        if (mainLoadPanelBuster == null) parcel.writeInt(0) else {
            ParcelStringUtils.writeDouble(parcel, 1, mainLoadPanelBuster)
        }

        val mainServiceBreakerRating = mainServiceBreakerRating
        if (mainServiceBreakerRating == null) parcel.writeInt(0) else {
            ParcelStringUtils.writeDouble(parcel, 1, mainServiceBreakerRating)
        }

        val mainPanelDerBreaker = mainPanelDerBreaker
        if (mainPanelDerBreaker == null) parcel.writeInt(0) else {
            ParcelStringUtils.writeDouble(parcel, 1, mainPanelDerBreaker)
        }

        val microinverterTypes = microinverterTypes
        // Entry order carries no meaning, since the reader puts entries back into a HashMap.
        if (microinverterTypes == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(microinverterTypes.size)
            for ((key, value) in microinverterTypes) {
                parcel.writeString(key)
                parcel.writeInt(value)
            }
        }

        parcel.writeString(type)

        val controlledExportCurrentLimit = controlledExportCurrentLimit
        if (controlledExportCurrentLimit == null) parcel.writeInt(0) else {
            ParcelStringUtils.writeDouble(parcel, 1, controlledExportCurrentLimit)
        }

        val override = override
        if (override == null) parcel.writeInt(0) else {
            ParcelStringUtils.writeBoolean(parcel, 1, override)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainPanelAvoidanceData> {
        override fun createFromParcel(parcel: Parcel): MainPanelAvoidanceData {
            return MainPanelAvoidanceData(parcel)
        }

        override fun newArray(size: Int): Array<MainPanelAvoidanceData?> {
            return arrayOfNulls(size)
        }
    }

}
