/*
 * Holds Gson-parsed data records keyed by integer, plus a per-device operating record.
 * OperatingState maps JSON keys, some containing spaces, onto nullable numeric fields and turns
 * its raw state code into a PCUState.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.PCUState
import com.google.gson.annotations.SerializedName

/**
 * Map values are typed Any, so they stay in whatever form Gson gives untyped JSON. Nothing in this
 * class converts them into OperatingState.
 */
data class EnsembleRawData(
    @SerializedName("data_records")
    val dataRecords: Map<Int, Any> = emptyMap()
){

    /**
     * Numeric fields are nullable, so keys missing from the JSON stay null instead of becoming
     * zero. serialNum falls back to an empty string.
     */
    class OperatingState(
        @SerializedName("A")
        var a: Int? = null,

        @SerializedName("Dalvaza_Operating_State")
        var dalvazaOperatingState: Int? = null,

        @SerializedName("Hz")
        var hz: Int? = null,

        @SerializedName("DCA")
        var dCA: Int? = null,

        @SerializedName("Serial Num")
        var serialNum: String = "",

        @SerializedName("DCV")
        var dCV: Int? = null,

        @SerializedName("Temp")
        var temp: Int? = null,

        @SerializedName("V")
        var v: Int? = null,

        @SerializedName("DCW")
        var dCW: Int? = null,

        @SerializedName("Operating_State")
        var operatingState: Int? = null,

        @SerializedName("W")
        var w: Int? = null,

        @SerializedName("VA")
        var vA: Int? = null,

        @SerializedName("VAr")
        var vAr: Int? = null
    ) {

        /**
         * A missing Dalvaza_Operating_State maps to UNKNOWN rather than throwing; Operating_State
         * is not consulted here.
         */
        fun getPcuState(): PCUState {
            return if (dalvazaOperatingState != null) {
                // The field is a mutable var, so Kotlin cannot smart-cast it after the null check;
                // the assertion reads it again as non-null.
                PCUState.from(dalvazaOperatingState!!)
            } else {
                PCUState.UNKNOWN
            }
        }
    }
}
