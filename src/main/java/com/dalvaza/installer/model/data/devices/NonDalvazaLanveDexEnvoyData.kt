/*
 * Carries the enable and acd_enable flags together with the list of inverters, and parcels them
 * using the same flag-before-value scheme as each inverter. The parcel holds the enable flag and
 * value, then acdEnable, then a list flag, a count, and each inverter's own layout back to back.
 * getPvInverters hands the list to a utility that converts it to NonDalvazaLanveDex.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.utils.NonDalvazaLanveDexUtils
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class NonDalvazaLanveDexEnvoyData
(
	@SerializedName("enable")
	val enable: Boolean? = null,

	@SerializedName("acd_enable")
	val acdEnable: Boolean? = null,

	@SerializedName("inverters")
	val envoyPvInverters: List<NonDalvazaLanveDexEnvoy>? = null

) : Parcelable
{
	// The list is passed as is, possibly null, and the utility decides the result.
	fun getPvInverters() : List<NonDalvazaLanveDex>
	{
		return NonDalvazaLanveDexUtils.convertEnvoyPvsToNonDalvazaPvInverters(envoyPvInverters)
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		enable?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: run { parcel.writeInt(0) }
		acdEnable?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: run { parcel.writeInt(0) }
		// A null list writes only 0, while an empty list writes 1, 0, so null and empty remain
		// distinct after a round trip.
		envoyPvInverters?.let {
			parcel.writeInt(1)
			parcel.writeInt(it.size)
			for (inverter in it) {
				inverter.writeToParcel(parcel, flags)
			}
		} ?: run {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int = 0

	class Creator : Parcelable.Creator<NonDalvazaLanveDexEnvoyData> {
		override fun createFromParcel(parcel: Parcel): NonDalvazaLanveDexEnvoyData
		{
			val enable = if (parcel.readInt() == 0) { null } else { parcel.readInt() != 0 }
			val acdEnable = if (parcel.readInt() == 0) { null } else { parcel.readInt() != 0 }
			var list: ArrayList<NonDalvazaLanveDexEnvoy>? = null
			// Each inverter's creator consumes exactly what its writeToParcel wrote, so the next
			// inverter starts where the previous one ends. A count of 3 reads three inverters in a
			// row.
			if (parcel.readInt() != 0) {
				val size = parcel.readInt()
				list = ArrayList(size)
				repeat(size) {
					list.add(NonDalvazaLanveDexEnvoy.CREATOR.createFromParcel(parcel))
				}
			}
			return NonDalvazaLanveDexEnvoyData(enable, acdEnable, list)
		}

		override fun newArray(size: Int): Array<NonDalvazaLanveDexEnvoyData?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<NonDalvazaLanveDexEnvoyData> = Creator()
	}
}
