/*
 * Holds a device list whose fields carry Gson serialized names and turns it into app status
 * models. The USB bridge entry becomes a CommsKitStatus. Each CAN device is mapped one by one into
 * an EnsembleDeviceConnectionStatus inside an EnsembleDevicesProvisionStatus. All classes are
 * Parcelable, so the list can be passed between Android components.
 */
package com.dalvaza.installer.model.data.can

import android.os.Parcelable
import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CanDeviceList(
    @SerializedName("devices") val devices: List<CanDeviceDetails>,
    @SerializedName("usb") val usb: CanUSBDeviceDetails?,
) : Parcelable {

    /** The comms kit counts as ready when its USB bridge reports the ready state. */
    fun toCommsKitStatus(): CommsKitStatus =
        CommsKitStatus(
            null,
            usb?.status?.equals(EnsemblePairingState.READY.status, ignoreCase = true) ?: false
        )

    /**
     * Keeps the order of devices, and an empty devices list gives an empty status list.
     */
    fun toEnsembleDeviceStatus(): EnsembleDevicesProvisionStatus =
        EnsembleDevicesProvisionStatus(
            devices.map { it.toEnsembleDeviceStatus() }
        )

    @Parcelize
    data class CanDeviceDetails(
        @SerializedName("device_type") val deviceType: Int? = null,
        @SerializedName("serial_number") val serialNum: String?,
        @SerializedName("status") val status: String?,
        @SerializedName("PCU_power") val pcuPower: Int?,
        @SerializedName("num_PCUs") val numPcus: Int?,
        @SerializedName("capacity") val capacity: Int?,
        @SerializedName("comm_type") var commType: String?,
        @SerializedName("der_relay") val derRelay: String?,
        @SerializedName("dev_info") val devInfo: DevInfo?,
        @SerializedName("auto_der_status") var autoDerStatus: Int? = null,
    ) : Parcelable {

        fun toEnsembleDeviceStatus(): EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus {
            // Parses the raw status string once. The parsed state decides the ready flag of 1 or 0
            // below, and the raw string is also passed through unchanged.
            val pairingState = EnsemblePairingState.getFromStatus(status)
            return EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(
                deviceType,
                serialNum,
                pairingState,
                status,
                if (pairingState == EnsemblePairingState.READY) 1 else 0,
                derIndex = devInfo?.derIndex,
            )
        }
    }

    /**
     * toEnsembleDeviceStatus reads derIndex from here, so a missing dev_info or DER_Index gives a
     * null index.
     */
    @Parcelize
    data class DevInfo(
        @SerializedName("DER_Index") val derIndex: Int? = null,
    ) : Parcelable


    /**
     * The ck2_bridge value is the state string that toCommsKitStatus compares, ignoring case, with
     * the ready status.
     */
    @Parcelize
    data class CanUSBDeviceDetails(
        @SerializedName("ck2_bridge") val status: String?,
        @SerializedName("auto_scan") val autoScan: Boolean?
    ) : Parcelable
}
