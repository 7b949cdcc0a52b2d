/*
 * Carries three optional offering flags, each mapped to a JSON key by Gson. They are packed into a
 * Parcel as marker and value int pairs, which CREATOR reads back in the same order.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PCSOffering(
    @SerializedName("PVOversubscription")
    var pVOversubscription: Boolean? = false,
    @SerializedName("EnchargeOversubscription")
    var enchargeOversubscription: Boolean? = false,
    @SerializedName("MPUAvoidance")
    var mPUAvoidance: Boolean? = false
) : Parcelable {
    /** The names the report helpers read the flags under. */
    val mpuAvoidance: Boolean? get() = mPUAvoidance
    /**
     * This is a read-only alias that returns the same stored value, so assigning
     * pVOversubscription changes what it returns.
     */
    val pvOversubscription: Boolean? get() = pVOversubscription

    /**
     * The write order is pVOversubscription, enchargeOversubscription, then mPUAvoidance, and the
     * constructor call in createFromParcel depends on that same argument order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (pVOversubscription != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (pVOversubscription!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (enchargeOversubscription != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (enchargeOversubscription!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (mPUAvoidance != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (mPUAvoidance!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PCSOffering> {
            override fun createFromParcel(parcel: Parcel): PCSOffering {
                // Kotlin evaluates the arguments left to right, so each marker is read just before
                // its value; for example, a parcel holding 1,1,0,1,0 gives true, null and false.
                return PCSOffering(
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                )
            }

            override fun newArray(size: Int): Array<PCSOffering?> {
                return arrayOfNulls(size)
            }
        }
    }
}
