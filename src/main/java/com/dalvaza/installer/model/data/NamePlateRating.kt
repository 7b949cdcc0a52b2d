package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Name-plate rating of a battery/PCS combination for a country, and the site's main fuse and
 * maximum import limit (MIL) values; one row of name_plate_rating.
 */
@Entity(tableName = "name_plate_rating")
data class NamePlateRating(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("battery_type")
    var batteryType: String? = null,
    @SerializedName("derate_np_rating")
    var derateNpRating: Float? = null,
    @SerializedName("pcs_type")
    var pcsType: Int? = null,
    @SerializedName("current_limit")
    var currentLimit: Int? = null,
    @SerializedName("active_pcu_count")
    var activePcuCount: Int? = null,
    @SerializedName("main_fuse_rating")
    var mainFuseRating: Double? = null,
    @SerializedName("grid_voltage")
    var gridVoltage: Float? = null,
    @SerializedName("mil_unit")
    var milUnit: String? = null,
    @SerializedName("min_mil_a")
    var minMilA: Double? = null,
    @SerializedName("max_mil_a")
    var maxMilA: Double? = null,
    @SerializedName("bi_directional")
    var biDirectional: Boolean? = null,
) : Parcelable {

    /** Reads the fields in the order writeToParcel wrote them; nullable values carry a 0/1 flag. */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(country)
        parcel.writeString(batteryType)
        derateNpRating.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeFloat(it) } }
        pcsType.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        currentLimit.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        activePcuCount.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        mainFuseRating.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeDouble(it) } }
        gridVoltage.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeFloat(it) } }
        parcel.writeString(milUnit)
        minMilA.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeDouble(it) } }
        maxMilA.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeDouble(it) } }
        biDirectional.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NamePlateRating> {
        override fun createFromParcel(parcel: Parcel): NamePlateRating = NamePlateRating(parcel)

        override fun newArray(size: Int): kotlin.Array<NamePlateRating?> = arrayOfNulls(size)
    }
}
