/*
 * Holds power control settings as Gson-mapped strings plus a nested PcsOffering, and two extra
 * fields with no JSON key that are marked @LocalField. Both classes are Parcelable, so they can be
 * passed in Android bundles.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Data class equality covers all nine properties, so pcsOffering is compared with its
 * identity-based equals.
 */
@Parcelize
data class PcsSettings(
    @SerializedName("consumptionMeterLocation") var consumptionMeterLocation: String? = null,
    @SerializedName("enchargeBreaker") var enchargeBreaker: String? = null,
    @SerializedName("mainCircuitBreaker") var mainCircuitBreaker: String? = null,
    @SerializedName("mainPanelBusbar") var mainPanelBusbar: String? = null,
    @SerializedName("mainPanelDERBreaker") var mainPanelDERBreaker: String? = null,
    @SerializedName("pcsOffering") var pcsOffering: PcsOffering? = null,
    @SerializedName("pvBreaker") var pvBreaker: String? = null,

    @LocalField var microinverterTypes: HashMap<String, Int>? = null,
    @LocalField var pcsState: PcsState? = PcsState.NONE

) : Parcelable {

    /**
     * Two offerings with the same three strings are unequal unless they are one instance, and so
     * are settings that hold them.
     */
    @Parcelize
    data class PcsOffering(
        @SerializedName("EnchargeOversubscription") var enchargeOversubscription: String? = null,
        @SerializedName("MPUAvoidance") var mPUAvoidance: String? = null,
        @SerializedName("PVOversubscription") var pVOversubscription: String? = null,
    ) : Parcelable {

        // Identity semantics instead of the data class defaults
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        /**
         * Prints the class name and identity hash rather than the field values.
         */
        override fun toString(): String {
            return super.toString()
        }
    }

}
