/*
 * Carries the provisioning state of ensemble devices, read from the JSON key serial_nums and
 * passed between Android components as a Parcelable; both the list and its entries may be null.
 */
package com.dalvaza.installer.model.data.wrapper

import android.os.Parcelable
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class EnsembleDevicesProvisionStatus(
    @SerializedName("serial_nums") val serialNums: List<EnsembleDeviceConnectionStatus?>?
) : Parcelable {
    @Parcelize
    data class EnsembleDeviceConnectionStatus(
        val deviceType: Int? = null,
        val serialNum: String?,
        val state: EnsemblePairingState? = EnsemblePairingState.NOT_DISCOVERED,
        val stateStr: String? = "unknown",
        val connected : Int? = null,
        var phase : Int? = null,
        val derIndex: Int? = null
    ) : Parcelable {
        /**
         * Identity rests on serialNum alone, so statuses with the same serial but a different
         * state or phase compare equal, two null serials match, and hashCode agrees by using only
         * serialNum.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is EnsembleDeviceConnectionStatus) return false
            return serialNum == other.serialNum
        }

        override fun hashCode(): Int {
            return serialNum?.hashCode() ?: 0
        }
    }
}
