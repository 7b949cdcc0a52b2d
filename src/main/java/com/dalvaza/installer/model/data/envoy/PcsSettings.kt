/*
 * Holds the main-panel and breaker values of a PCS configuration, mapped to JSON keys by Gson and
 * copied through Android parcels. writeToParcel emits the fields in constructor order.
 * createFromParcel reads them back in that same order into local values before building the
 * object, so any added field must sit in the same place in both methods. Strings are written
 * directly, while the nested offering, the type-count map and the state enum each get a leading 1
 * or 0 presence int.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.envoy.PcsState
import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName

data class PcsSettings(
    @SerializedName("consumptionMeterLocation")
    var consumptionMeterLocation: String? = null,
    @SerializedName("enchargeBreaker")
    var enchargeBreaker: String? = null,
    @SerializedName("mainCircuitBreaker")
    var mainCircuitBreaker: String? = null,
    @SerializedName("mainPanelBusbar")
    var mainPanelBusbar: String? = null,
    @SerializedName("mainPanelDERBreaker")
    var mainPanelDERBreaker: String? = null,
    @SerializedName("pcsOffering")
    var pcsOffering: PcsOffering? = null,
    @SerializedName("pvBreaker")
    var pvBreaker: String? = null,
    @LocalField
    var microinverterTypes: HashMap<String, Int>? = null,
    @LocalField
    var pcsState: PcsState? = PcsState.NONE
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(consumptionMeterLocation)
        parcel.writeString(enchargeBreaker)
        parcel.writeString(mainCircuitBreaker)
        parcel.writeString(mainPanelBusbar)
        parcel.writeString(mainPanelDERBreaker)
        val pcsOffering = this.pcsOffering
        if (pcsOffering != null) {
            parcel.writeInt(1)
            pcsOffering.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(pvBreaker)
        val microinverterTypes = this.microinverterTypes
        if (microinverterTypes != null) {
            parcel.writeInt(1)
            // The map goes out as its entry count followed by key and value pairs in iteration
            // order. For example, {"X"=3} writes 1, 1, "X", 3, and an empty map writes 1, 0.
            parcel.writeInt(microinverterTypes.size)
            for ((key, value) in microinverterTypes) {
                parcel.writeString(key)
                parcel.writeInt(value)
            }
        } else {
            parcel.writeInt(0)
        }
        val pcsState = this.pcsState
        if (pcsState != null) {
            parcel.writeInt(1)
            // The enum travels as its constant name, which createFromParcel turns back into a
            // constant with valueOf.
            parcel.writeString(pcsState.name)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PcsSettings> {
        override fun createFromParcel(parcel: Parcel): PcsSettings {
            val consumptionMeterLocation = parcel.readString()
            val enchargeBreaker = parcel.readString()
            val mainCircuitBreaker = parcel.readString()
            val mainPanelBusbar = parcel.readString()
            val mainPanelDERBreaker = parcel.readString()
            val pcsOffering = if (parcel.readInt() != 0) PcsOffering.CREATOR.createFromParcel(parcel) else null
            val pvBreaker = parcel.readString()
            val microinverterTypes: HashMap<String, Int>?
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // Sized with the entry count read just before, then filled with exactly that many
                // pairs.
                microinverterTypes = HashMap(size)
                repeat(size) {
                    // The key is read before the value because the arguments of the indexed
                    // assignment are evaluated left to right, which matches the key-then-value
                    // order used when writing.
                    microinverterTypes[parcel.readString()!!] = parcel.readInt()
                }
            } else {
                microinverterTypes = null
            }
            // valueOf throws IllegalArgumentException if the stored name matches no PcsState
            // constant.
            val pcsState = if (parcel.readInt() != 0) PcsState.valueOf(parcel.readString()!!) else null
            return PcsSettings(
                consumptionMeterLocation,
                enchargeBreaker,
                mainCircuitBreaker,
                mainPanelBusbar,
                mainPanelDERBreaker,
                pcsOffering,
                pvBreaker,
                microinverterTypes,
                pcsState
            )
        }

        override fun newArray(size: Int): Array<PcsSettings?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Three offering options kept as strings under capitalized JSON keys and parceled as three
     * plain strings with no presence flags.
     */
    data class PcsOffering(
        @SerializedName("EnchargeOversubscription")
        var enchargeOversubscription: String? = null,
        @SerializedName("MPUAvoidance")
        var mPUAvoidance: String? = null,
        @SerializedName("PVOversubscription")
        var pVOversubscription: String? = null
    ) : Parcelable {

        // Field-based equality and hashing; identity-based string form instead of the data class default
        override fun equals(other: Any?): Boolean {
            // Two offerings with equal fields are equal, so PcsSettings equality and hashing,
            // which include pcsOffering, compare that field by value.
            if (this === other) return true
            if (other !is PcsOffering) return false
            return enchargeOversubscription == other.enchargeOversubscription &&
                mPUAvoidance == other.mPUAvoidance &&
                pVOversubscription == other.pVOversubscription
        }

        override fun hashCode(): Int {
            // Null fields count as 0 and each step multiplies by 31, so an offering whose three
            // fields are all null hashes to 0.
            var result = enchargeOversubscription?.hashCode() ?: 0
            result = 31 * result + (mPUAvoidance?.hashCode() ?: 0)
            result = 31 * result + (pVOversubscription?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // super.toString() gives the class name, an '@' and the hex of hashCode(). Since
            // hashCode above is field-based, equal offerings print the same text.
            return super.toString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(enchargeOversubscription)
            parcel.writeString(mPUAvoidance)
            parcel.writeString(pVOversubscription)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PcsOffering> {
            override fun createFromParcel(parcel: Parcel): PcsOffering {
                // The three reads run left to right, matching the write order:
                // enchargeOversubscription, then mPUAvoidance, then pVOversubscription.
                return PcsOffering(parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<PcsOffering?> {
                return arrayOfNulls(size)
            }
        }
    }
}
