/*
 * Stores PCS settings per device serial number in a Room table and passes the same record between
 * Android components as a Parcelable. The Parcel constructor reads fields in the same order
 * writeToParcel writes them: settings, serial number, createdOffline, updatedOffline, then data.
 * Each nullable field starts with an int marker, where 0 means null.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils
import kotlinx.parcelize.parcelableCreator

/**
 * Room entity holding the PCS settings of a device, keyed by its serial number.
 */
@Entity(
    tableName = "pcs_setting_infp",
)
data class PcsData (

    @SerializedName("pcs_settings")
    var pcsSettings : PcsSettings? = PcsSettings("", "", "", "", "", null, "", null, PcsState.NONE),

    @LocalField
    @PrimaryKey
    var serialNumber : String = "",

    @LocalField
    var createdOffline : Boolean? = false,

    @LocalField
    var updatedOffline : Boolean? = false,

    @Ignore
    var data: MainPanelAvoidanceData? = null,
) : Parcelable {
    /**
     * Rebuilds the fields in that same order. A marker of 0 gives null; otherwise the payload
     * follows. For both flags, any nonzero second int reads as true, and the !! on serialNumber
     * throws if the parcel holds a null string.
     */
    private constructor(parcel: Parcel) : this(
        pcsSettings = parcel.readInt().let { hasPcs ->
            if (hasPcs == 0) null
                else parcelableCreator<PcsSettings>().createFromParcel(parcel)
        },
        serialNumber = parcel.readString()!!,
        createdOffline =  parcel.readInt().let { hasPcs ->
            if (hasPcs == 0) null else parcel.readInt() != 0
        },
        updatedOffline =  parcel.readInt().let { hasPcs ->
            if (hasPcs == 0) null else parcel.readInt() != 0
        },
        data = parcel.readInt().let { if (it == 0) null else MainPanelAvoidanceData.CREATOR.createFromParcel(parcel) },
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Writes 1 followed by the settings payload, or a lone 0 when settings are null.
        pcsSettings?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?:parcel.writeInt(0)


        parcel.writeString(serialNumber)

        // A null flag writes only the 0 marker, so the reader does not look for a value int.
        createdOffline?.also {
            ParcelStringUtils.writeBoolean(parcel,1,it)
        }?: kotlin.run {
            parcel.writeInt(0)
        }

        updatedOffline?.also {
            ParcelStringUtils.writeBoolean(parcel,1,it)
        }?: kotlin.run {
            parcel.writeInt(0)
        }

        // Room does not store data because it is marked @Ignore, but it still goes into the
        // parcel.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PcsData> {
        override fun createFromParcel(parcel: Parcel): PcsData {
            return PcsData(parcel)
        }

        override fun newArray(size: Int): Array<PcsData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PcsData> = Creator()
    }
}
