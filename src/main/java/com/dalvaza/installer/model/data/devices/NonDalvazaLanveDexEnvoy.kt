/*
 * Holds one inverter record that Gson fills from JSON through the serialized names, and turns it
 * into an Android Parcel and back. writeToParcel writes the fields in declaration order, and
 * Creator.createFromParcel reads them in the same order, so the two must always change together.
 * Each nullable value that is not a String is preceded by an int presence flag: 0 for null, or 1
 * followed by the value. The CREATOR field hands the framework a Creator instance to rebuild the
 * record.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class NonDalvazaLanveDexEnvoy
(
	@SerializedName("manufacturer_name")
	val manufacturerName: String? = null,

	@SerializedName("model_name")
	val modelName: String? = null,

	@SerializedName("sku")
	val sku: String? = null,

	@SerializedName("serial_num")
	val serialNumber: String = "",

	@SerializedName("envoy_serial_num")
	val envoySerialNumber: String? = null,

	@SerializedName("sn_image")
	var serialNumberImage: NonDalvazaLanveDex.SerialNumberImage? = null,

	@SerializedName("grid_profile_id")
	val zalleRioId: String? = null,

	@SerializedName("grid_profile")
	val zalleRio: String? = null,

	@SerializedName("ac_capacity_w")
	val acCapacity: Double? = null,

	@SerializedName("dc_capacity_w")
	val dcCapacity: Double? = null,

	@SerializedName("fw_enable")
	val freqWattEnabled: Boolean? = null,

	@SerializedName("vvar_enable")
	val vVarEnabled: Boolean? = null,

	@SerializedName("vw_enable")
	val vwEnabled: Boolean? = null,

	@SerializedName("acd_enable")
	val acDisconnectContractorEnabled: Boolean? = null

) : Parcelable
{
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(manufacturerName)
		parcel.writeString(modelName)
		parcel.writeString(sku)
		parcel.writeString(serialNumber)
		parcel.writeString(envoySerialNumber)
		// The image is written inline after its flag. Reading uses the parcelize creator for
		// SerialNumberImage, so that class must read back exactly what its writeToParcel wrote
		// here.
		serialNumberImage?.let {
			parcel.writeInt(1)
			it.writeToParcel(parcel, flags)
		} ?: run {
			parcel.writeInt(0)
		}
		parcel.writeString(zalleRioId)
		parcel.writeString(zalleRio)
		// Parcel has no nullable primitives, hence the flag. For example, acCapacity = 5000.0
		// writes 1 then 5000.0, while null writes only 0.
		acCapacity?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: run { parcel.writeInt(0) }
		dcCapacity?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: run { parcel.writeInt(0) }
		// A Boolean becomes a flag and then a 0/1 int, so vVarEnabled = false writes 1, 0 and
		// reads back as false rather than null.
		freqWattEnabled?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: run { parcel.writeInt(0) }
		vVarEnabled?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: run { parcel.writeInt(0) }
		vwEnabled?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: run { parcel.writeInt(0) }
		acDisconnectContractorEnabled?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: run { parcel.writeInt(0) }
	}

	override fun describeContents(): Int = 0

	class Creator : Parcelable.Creator<NonDalvazaLanveDexEnvoy>
	{
		/**
		 * Arguments are evaluated left to right, which reproduces the write order. The !! on
		 * serialNumber relies on writeToParcel always writing a non-null string in that slot.
		 */
		override fun createFromParcel(parcel: Parcel): NonDalvazaLanveDexEnvoy = NonDalvazaLanveDexEnvoy(
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString()!!,
			parcel.readString(),
			if (parcel.readInt() == 0) { null } else { parcelableCreator<NonDalvazaLanveDex.SerialNumberImage>().createFromParcel(parcel) },
			parcel.readString(),
			parcel.readString(),
			if (parcel.readInt() == 0) { null } else { parcel.readDouble() },
			if (parcel.readInt() == 0) { null } else { parcel.readDouble() },
			if (parcel.readInt() == 0) { null } else { parcel.readInt() != 0 },
			if (parcel.readInt() == 0) { null } else { parcel.readInt() != 0 },
			if (parcel.readInt() == 0) { null } else { parcel.readInt() != 0 },
			if (parcel.readInt() == 0) { null } else { parcel.readInt() != 0 }
		)

		override fun newArray(size: Int): Array<NonDalvazaLanveDexEnvoy?> = arrayOfNulls(size)
	}

	companion object
	{
		// @JvmField makes CREATOR a plain static field, which is where Android looks for a
		// Parcelable's creator.
		@JvmField
		val CREATOR: Parcelable.Creator<NonDalvazaLanveDexEnvoy> = Creator()
	}
}
