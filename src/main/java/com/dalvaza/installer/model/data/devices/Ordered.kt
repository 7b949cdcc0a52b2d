/*
 * Presents an order record as a Device. Gson fills the order fields from JSON. The Device
 * overrides report only the order status and a fixed load-control-kit type, with null or empty
 * values for the rest. The object can also be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Ordered(
    @SerializedName("order_id") var order_id: Int? = 0,
    @SerializedName("status") var status: String? = null,
    @SerializedName("quantity") var quantity: Int? = 0,
    @SerializedName("placed_on")
    var placed_on: String? = null,
    @SerializedName("user") var user: String? = null,
    @LocalField var name: String? = ""
) : Device(), Parcelable {

    override val deviceId: String?
        get(){
        return null
    }

    override val envoySerial: String?
        get(){
        return null
    }

    override val currentDeviceType: DeviceType
        get(){
       return  DeviceType.LOAD_CONTROL_KIT
    }

    override val deviceStatus: String?
        get(){
        return status
    }

    override val lastReportedDetails: Date?
        get(){
        return null
    }

    override val PN: String
        get(){
        return ""
    }

    companion object CREATOR : Parcelable.Creator<Ordered> {
        override fun createFromParcel(parcel: Parcel): Ordered {
            // Nullable ints are stored as a presence flag followed by the value
            return Ordered(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Ordered?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * For example, an order_id of 42 writes 1 and then 42. A null order_id writes only 0, which
     * tells the reader to skip the value read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        val orderId = order_id
        if (orderId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(orderId)
        }
        writeString(status)
        val orderQuantity = quantity
        if (orderQuantity == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(orderQuantity)
        }
        writeString(placed_on)
        writeString(user)
        writeString(name)

    }

    override fun describeContents(): Int = 0

}
