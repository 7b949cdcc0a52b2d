/*
 * Carries an optional provisioned envoy serial and a list of modules, named for Gson and also
 * parceled by hand. writeToParcel and Creator.createFromParcel must keep the same order: serial
 * string, presence int, then count and each module through Module's own parceling.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.model.data.devices.Module
import com.google.gson.annotations.SerializedName

data class AssignArrayRequest(
    @SerializedName("provisioned_envoy")
    private val envoySerialNumber: String? = null,
    @SerializedName("modules")
    var modules: List<Module>? = null
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(envoySerialNumber)
        val modules = this.modules
        if (modules == null) {
            parcel.writeInt(0)
        } else {
            // presence flag, then element count, then each module
            parcel.writeInt(1)
            parcel.writeInt(modules.size)
            for (module in modules) {
                module.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AssignArrayRequest> {
        override fun createFromParcel(parcel: Parcel): AssignArrayRequest {
            val envoySerialNumber = parcel.readString()
            val modules: ArrayList<Module>?
            if (parcel.readInt() == 0) {
                modules = null
            } else {
                val size = parcel.readInt()
                modules = ArrayList(size)
                repeat(size) {
                    modules.add(Module.CREATOR.createFromParcel(parcel))
                }
            }
            return AssignArrayRequest(envoySerialNumber, modules)
        }

        override fun newArray(size: Int): kotlin.Array<AssignArrayRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable reading looks up
         * by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AssignArrayRequest> = Creator()
    }

}
