/*
 * Array is a Room row in table "array" whose systemId points at an EnSystem row, so deleting or
 * re-keying that system cascades to it; the same class is filled from JSON through the
 * SerializedName keys. The init block rebuilds serialNumber from type and id every time an
 * instance is made. Parcelable support is hand-written: writeToParcel emits the fields in a fixed
 * order, and CREATOR passes the parcel to the private constructor, which must read them back in
 * that same order.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale
import kotlinx.parcelize.parcelableCreator

@Entity(
    tableName = "array", foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )]
)
data class Array(
    @SerializedName("angle") var angle: Int? = 0,

    @SerializedName("primaryKey") var serialNumber: String = "",

    @PrimaryKey
    @SerializedName("id") var id: Int? = 0,

    @SerializedName("label") var label: String? = "",

    @SerializedName("left") var left: Double? = 0.0,

    @SerializedName("modules") var modules: MutableList<Module>? = mutableListOf(),

    @SerializedName("provisioned_envoy") var provisionedEnvoy: String? = "",

    @SerializedName("reporting_envoys") var reportingEnvoys: MutableList<String>? = mutableListOf(),

    @SerializedName("tilt") var tilt: String? = "",

    @SerializedName("top") var top: Double? = 0.0,

    @SerializedName("updated_at") var updatedAt: Date? = Date(),

    @LocalField
    var systemId: Long? = -1,

    var type: String? = null,

    @LocalField
    var createdOffline: Boolean = false,

    @LocalField
    var updatedOffline: Boolean = false,

    @LocalField
    var deletedOfflineFrom: Long? = null
): Parcelable {
    /**
     * Runs after the constructor assigns properties, so any passed or parcelled serialNumber is
     * replaced; type "pv" with id 7 gives "pv:7", and a null type or id prints as "null".
     */
    init {
        // The serial number is always derived from type and id
        serialNumber = String.format(Locale.getDefault(), "%s:%d", type, id)
    }

    /**
     * Each nullable number is preceded by an Int flag, where 0 means null and the value is
     * skipped; reading any field out of order shifts every later one.
     */
    private constructor(parcel: Parcel) : this(
        angle = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        serialNumber = parcel.readString()!!,
        id = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        label = parcel.readString(),
        left = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        modules = parcel.readInt().takeIf { it != 0 }?.let {
            // The count written just before the items says how many modules to decode, one after
            // another, from the same parcel.
            MutableList(parcel.readInt()) { parcelableCreator<Module>().createFromParcel(parcel) as Module }
        },
        provisionedEnvoy = parcel.readString(),
        reportingEnvoys = parcel.createStringArrayList(),
        tilt = parcel.readString(),
        top = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        updatedAt = parcel.readSerializable() as Date?,
        systemId = parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        type = parcel.readString(),
        createdOffline = parcel.readInt() != 0,
        updatedOffline = parcel.readInt() != 0,
        deletedOfflineFrom = parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 1 then the value, or a lone 0 for null, matching the takeIf checks when reading.
        angle?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(serialNumber)
        id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(label)
        left?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        modules?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { module -> module.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        parcel.writeString(provisionedEnvoy)
        parcel.writeStringList(reportingEnvoys)
        parcel.writeString(tilt)
        top?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        // Strings, the string list and the Date go without a flag because Parcel records their
        // null itself.
        parcel.writeSerializable(updatedAt)
        systemId?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        parcel.writeString(type)
        // Booleans are stored as 1 or 0 and read back as non-zero.
        parcel.writeInt(if (createdOffline) 1 else 0)
        parcel.writeInt(if (updatedOffline) 1 else 0)
        deletedOfflineFrom?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator under the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Array> {
        override fun createFromParcel(parcel: Parcel): Array {
            return Array(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<Array?> {
            return arrayOfNulls(size)
        }
    }
}
