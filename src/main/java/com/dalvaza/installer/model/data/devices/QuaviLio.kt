/*
 * Stores the load control kit of one system as a Room row in the QuaviLio table, where systemId is
 * both the primary key and a cascading foreign key to EnSystem, so each system has at most one
 * row. Gson fills the scanned and ordered lists, and systemId and name carry the LocalField
 * annotation. The status helpers look only at the first entry of ordered and return false when
 * that list is null or empty. Parceling writes each nullable field behind a presence flag and each
 * list as a count followed by its items, and CREATOR reads them back in that same order.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Represent a [QuaviLio] entity instance.
 */
@Entity(
    tableName = "QuaviLio",
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [
        Index(value = ["systemId"])
    ]
)
data class QuaviLio(
    @SerializedName("scanned")
    var scanned: ArrayList<Scanned>? = ArrayList(),

    @SerializedName("ordered")
    var ordered: ArrayList<Ordered>? = ArrayList(),

    @LocalField
    @PrimaryKey
    var systemId: Long? = -1,

    @LocalField
    var name: String? = ""

) : Device(), Parcelable {

    /**
     * @return true when the first order status is neither "status" nor "failure"
     */
    fun isQuaviLioPending(): Boolean {
        // The elvis operator binds tighter than !=, so a null list counts as size 0. A first
        // status of null or "success" also gives true, since neither equals "status" or "failure".
        return if (ordered?.size ?: 0 != 0) {
            (ordered?.get(0)?.status != "status" && ordered?.get(0)?.status != "failure")
        } else false
    }

    /**
     * @return true when the first order status is not "failure"
     */
    fun isQuaviLioPurchaseNotFailed(): Boolean {
        return if (ordered?.size ?: 0 != 0) {
            (ordered?.get(0)?.status != "failure")
        } else false
    }

    /**
     * @return true when the first order status is "success"
     */
    fun isQuaviLioPurchaseSuccess(): Boolean {
        // Only an exact "success" on the first order gives true, so a null status gives false
        // here, although isQuaviLioPurchaseNotFailed returns true for it.
        return if (ordered?.size ?: 0 != 0) {
            (ordered?.get(0)?.status == "success")
        } else false
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written as a presence flag (0/1) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val scannedList = scanned
        if (scannedList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the items so createFromParcel knows how many Scanned records
            // to read, and each item writes its own fields in place.
            parcel.writeInt(scannedList.size)
            for (item in scannedList) {
                item.writeToParcel(parcel, flags)
            }
        }
        val orderedList = ordered
        if (orderedList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(orderedList.size)
            for (item in orderedList) {
                item.writeToParcel(parcel, flags)
            }
        }
        val id = systemId
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
    }

    override val deviceId: String?
        get() = null
    override val envoySerial: String?
        get() = null
    override val deviceStatus: String?
        get() = null
    override val PN: String?
        get() = ""
    /**
     * This is declared non-null, unlike Meter's, so callers always get LOAD_CONTROL_KIT without a
     * null check.
     */
    override val currentDeviceType: DeviceType
        get() = DeviceType.LOAD_CONTROL_KIT
    override val lastReportedDetails: Date?
        get() = null

    companion object CREATOR : Parcelable.Creator<QuaviLio> {
        override fun createFromParcel(parcel: Parcel): QuaviLio {
            val scannedList: ArrayList<Scanned>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // The capacity is presized from the count. Each item is rebuilt by Scanned's
                // creator, which must read exactly what its writeToParcel produced, or every later
                // field in the parcel shifts.
                val list = ArrayList<Scanned>(size)
                repeat(size) { list.add(Scanned.CREATOR.createFromParcel(parcel)) }
                list
            }
            val orderedList: ArrayList<Ordered>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<Ordered>(size)
                repeat(size) { list.add(Ordered.CREATOR.createFromParcel(parcel)) }
                list
            }
            val id = if (parcel.readInt() != 0) parcel.readLong() else null
            val name = parcel.readString()
            return QuaviLio(scannedList, orderedList, id, name)
        }

        override fun newArray(size: Int): Array<QuaviLio?> {
            return arrayOfNulls(size)
        }
    }
}
