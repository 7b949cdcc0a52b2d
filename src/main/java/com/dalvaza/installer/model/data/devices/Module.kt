/*
 * Holds a module's ids, serial number, left/top position and angle, read from JSON through the
 * Gson names and passed between Android components as a Parcelable; writeToParcel and
 * createFromParcel must use the same field order and null flags.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Module(
		@SerializedName("id") var id: Int? = null,
		@SerializedName("left") var left: Double? = 0.0,
		@SerializedName("module_id") var moduleId: Int? = null,
		@SerializedName("serial_num") var serialNum: String? = null,
		@SerializedName("top") var top: Double? = 0.0,
		@SerializedName("angle") var angle: Int? = 0
) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Each nullable number gets a flag first, 0 for null or 1 then the value; left = 2.5
		// writes 1, 2.5.
		if (id == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(id!!) }
		if (left == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeDouble(left!!) }
		if (moduleId == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(moduleId!!) }
		// writeString stores null itself, so serialNum needs no flag.
		parcel.writeString(serialNum)
		if (top == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeDouble(top!!) }
		if (angle == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(angle!!) }
	}

	override fun describeContents(): Int { return 0 }

	companion object CREATOR : Parcelable.Creator<Module> {
		override fun createFromParcel(parcel: Parcel): Module {
			// Reads in the exact order writeToParcel wrote; any mismatch shifts every later field.
			return Module(
					if (parcel.readInt() == 0) { null } else { parcel.readInt() },
					if (parcel.readInt() == 0) { null } else { parcel.readDouble() },
					if (parcel.readInt() == 0) { null } else { parcel.readInt() },
					parcel.readString(),
					if (parcel.readInt() == 0) { null } else { parcel.readDouble() },
					if (parcel.readInt() == 0) { null } else { parcel.readInt() })
		}

		override fun newArray(size: Int): Array<Module?> {
			return arrayOfNulls(size)
		}
	}
}
