/*
 * Holds an enable flag and two lists of bias offsets, one for frequency and one for voltage,
 * mapped to JSON keys through Gson. The class also moves between Android components as a
 * Parcelable. writeToParcel and createFromParcel must use the same order: the flag, then the
 * frequency list, then the voltage list.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * By default the flag is off and each offset list holds three values, with only the first one
 * non-zero.
 */
data class EnchargeDischargingObject(
    @SerializedName("enable") var enable: Boolean = false,
    @SerializedName("ens_bias_f_offset") var ensBiasFreqOffset: ArrayList<Double> = arrayListOf(
        0.674115,
        0.0,
        0.0
    ),
    @SerializedName("ens_bias_v_offset") var ensBiasVoltOffset: ArrayList<Double> = arrayListOf(
        8.095055,
        0.0,
        0.0
    )
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The flag is written as 1 or 0, and the reader treats any non-zero int as true.
            writeInt(if (enable) 1 else 0)
            ensBiasFreqOffset.apply {
                writeInt(size)
                forEach {
                    writeDouble(it)
                }
            }
            ensBiasVoltOffset.apply {
                writeInt(size)
                forEach {
                    writeDouble(it)
                }
            }
        }

    }

    companion object CREATOR : Parcelable.Creator<EnchargeDischargingObject> {
        override fun createFromParcel(parcel: Parcel): EnchargeDischargingObject {
            // Named arguments are evaluated in source order, so the reads follow the write order.
            // An empty list comes back as count 0 with no doubles read.
            return EnchargeDischargingObject(
                enable = parcel.readInt() != 0,
                // each list is written as its element count followed by the values
                ensBiasFreqOffset = parcel.readInt().let { count ->
                    ArrayList<Double>(count).apply {
                        repeat(count) {
                            add(parcel.readDouble())
                        }
                    }
                },
                ensBiasVoltOffset = parcel.readInt().let { count ->
                    ArrayList<Double>(count).apply {
                        repeat(count) {
                            add(parcel.readDouble())
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<EnchargeDischargingObject?> {
            return arrayOfNulls(size)
        }
    }
}
