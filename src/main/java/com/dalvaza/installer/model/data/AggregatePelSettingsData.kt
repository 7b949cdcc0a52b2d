package com.dalvaza.installer.model.data

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The site's aggregate power export limit (PEL) as the cloud and the envoy hold it, and the row of
 * AggregatePelSettings that keeps it on the phone; serialNumber holds the system id.
 */
@Parcelize
@Entity(tableName = "AggregatePelSettings")
data class AggregatePelSettingsData(
    @SerializedName("pel_settings") var pelSettings: PelSettings? = null,
    @SerializedName("id") var id: Int? = null,
    @PrimaryKey @LocalField var serialNumber: String = "",
    @LocalField var createdOffline: Boolean? = false,
    @LocalField var updatedOffline: Boolean? = false,
) : Parcelable {

    constructor(pelSettings: PelSettings?, systemId: String) : this(pelSettings, null, systemId)

    /** The system id this setting belongs to (the row key). */
    val systemId: String
        get() = serialNumber

    @Parcelize
    data class PelSettings(
        @SerializedName("PEL") var PEL: Boolean? = null,
        @SerializedName("softPEL") var softPEL: Boolean? = null,
        @SerializedName("apparent") var apparent: Boolean? = null,
        @SerializedName("exportLimitType") var exportLimitType: String? = null,
        @SerializedName("softPELLimit") var softPELLimit: Int? = null,
        @SerializedName("enable") var enable: Boolean? = null,
        @SerializedName("PELLimit") var PELLimit: Int? = null,
    ) : Parcelable {
        /** Same value as PEL. */
        var pel: Boolean?
            get() = PEL
            set(value) { PEL = value }

        /** Same value as PEL. */
        var pEL: Boolean?
            @JvmName("getPelValue") get() = PEL
            @JvmName("setPelValue") set(value) { PEL = value }

        /** Same value as PELLimit. */
        var pelLimit: Int?
            get() = PELLimit
            set(value) { PELLimit = value }
    }
}
