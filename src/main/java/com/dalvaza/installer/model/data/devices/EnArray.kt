/*
 * Holds one array record that is stored as a Room row, mapped to JSON by Gson field names, and
 * passed between Android components as a Parcelable. Its serial number is rebuilt from type and id
 * whenever the constructor runs, including when a parcel is read back. Parceling writes fields in
 * a fixed order, and createFromParcel reads them back in exactly that order, with a 1 or 0 flag
 * before each nullable value.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.EnSystem
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale

/**
 * Each row belongs to a system: deleting a system or changing its systemId deletes or updates its
 * arrays, so systemId must match an existing system row on insert.
 */
@Entity(
    tableName = "array",
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )]
)
data class EnArray(
    @field:SerializedName("angle") var angle: Int? = 0,
    @field:SerializedName("primaryKey") var serialNumber: String = "",
    @field:SerializedName("id") @field:PrimaryKey var id: Int? = 0,
    @field:SerializedName("label") var label: String? = "",
    @field:SerializedName("left") var left: Double? = 0.0,
    @field:SerializedName("modules") var modules: MutableList<Module>? = mutableListOf(),
    @field:SerializedName("provisioned_envoy") var provisionedEnvoy: String? = "",
    @field:SerializedName("reporting_envoys") var reportingEnvoys: MutableList<String>? = mutableListOf(),
    @field:SerializedName("tilt") var tilt: String? = "",
    @field:SerializedName("top") var top: Double? = 0.0,
    @field:SerializedName("updated_at") var updatedAt: Date? = Date(),
    @field:LocalField var systemId: Long? = -1L,
    var type: String? = null,
    @field:LocalField var createdOffline: Boolean = false,
    @field:LocalField var updatedOffline: Boolean = false,
    @field:LocalField var deletedOfflineFrom: Long? = null,
    @field:LocalField var rows: Int? = null,
    @field:LocalField var columns: Int? = null
) : Parcelable {
    /**
     * For type "ROW" and id 7 this yields "ROW:7"; it uses type and id as passed to the
     * constructor, so later changes to either do not update serialNumber.
     */
    init {
        // The serial number is always derived from the type and id, whatever was passed in.
        this.serialNumber = String.format(Locale.getDefault(), "%s:%d", type, id)
    }

    /**
     * Each nullable scalar is written as flag 1 followed by its value, or as flag 0 alone; for
     * example, angle 30 becomes the ints 1, 30, and a null angle becomes 0. The write order here
     * must match the argument order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        angle?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(serialNumber)
        id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(label)
        left?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        // Modules are written as the flag, then the count, then each module's own parcel data, so
        // a Module's read must consume exactly what its write produced.
        modules?.let {
            parcel.writeInt(1); parcel.writeInt(it.size)
            for (module in it) { module.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeString(provisionedEnvoy)
        parcel.writeStringList(reportingEnvoys)
        parcel.writeString(tilt)
        top?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        // updatedAt goes through Java serialization and is cast back to Date on read.
        parcel.writeSerializable(updatedAt)
        systemId?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        parcel.writeString(type)
        // Non-null booleans skip the flag and are written directly as 1 or 0.
        parcel.writeInt(if (createdOffline) 1 else 0)
        parcel.writeInt(if (updatedOffline) 1 else 0)
        deletedOfflineFrom?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        rows?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        columns?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnArray> {
        override fun createFromParcel(parcel: Parcel): EnArray {
            // Arguments follow the constructor's parameter order, which matches the write order;
            // the serial number read second is then replaced by init.
            return EnArray(
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString()!!,
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
                parcel.readInt().let { if (it == 0) null else mutableListOf<Module>().apply {
                    // A count of 0 gives the empty range 1..0, which yields an empty but non-null
                    // list.
                    for (i in 1..parcel.readInt()) add(Module.CREATOR.createFromParcel(parcel))
                }},
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
                parcel.readSerializable() as Date?,
                parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() }
            )
        }

        override fun newArray(size: Int): Array<EnArray?> {
            return arrayOfNulls(size)
        }
    }
}
