/*
 * Carries a ZalleRioRoute, a list of envoy serial numbers and an ensemble flag, and can be written
 * to and rebuilt from an Android Parcel. writeToParcel stores the route by its constant name, then
 * the list, then the flag as 1 or 0, and CREATOR reads them back in that same order.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute

data class ChangeZalleRioParams(
    val route: ZalleRioRoute = ZalleRioRoute.NONE,
    val envoySnList: ArrayList<String> = arrayListOf(),
    val isEnsembleEnvoy: Boolean = false
) : Parcelable {
    override fun toString(): String {
        return ("ChangeZalleRioParams(route=$route, envoySnList=$envoySnList, isEnsembleEnvoy=$isEnsembleEnvoy)")
    }

    /**
     * The list is compared by content, so two params holding the same serial numbers in the same
     * order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChangeZalleRioParams) return false

        if (route != other.route) return false
        if (envoySnList != other.envoySnList) return false
        if (isEnsembleEnvoy != other.isEnsembleEnvoy) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, using multiplier 31 and the flag as 1
     * or 0, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = route.hashCode()
        result = 31 * result + envoySnList.hashCode()
        result = 31 * result + (if (isEnsembleEnvoy) 1 else 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<ChangeZalleRioParams> {
        /**
         * Fields are read in the order writeToParcel writes them; valueOf throws if the stored
         * name matches no ZalleRioRoute constant.
         */
        override fun createFromParcel(parcel: Parcel) = ChangeZalleRioParams(
            ZalleRioRoute.valueOf(parcel.readString()!!),
            parcel.createStringArrayList()!!,
            parcel.readInt() != 0)
        override fun newArray(size: Int) = arrayOfNulls<ChangeZalleRioParams?>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(route.name)
        parcel.writeStringList(envoySnList)
        parcel.writeInt(if (isEnsembleEnvoy) 1 else 0)
    }
}
