package com.dalvaza.installer.model.data.devices

import android.os.Parcelable
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * A third-party (non-Dalvaza) PV string inverter of a system, as the cloud stores it; the gateway
 * holds the same data as NonDalvazaLanveDexEnvoy.
 */
@Parcelize
data class NonDalvazaLanveDex(
    @SerializedName("manufacturer_name")
    var manufacturerName: String? = null,
    @SerializedName("model_name")
    var modelName: String? = null,
    @SerializedName("sku")
    var sku: String? = null,
    @SerializedName("serial_num")
    var serialNumber: String = "",
    @SerializedName("envoy_serial_num")
    var envoySerialNumber: String? = null,
    @SerializedName("sn_image")
    var serialNumberImage: SerialNumberImage? = null,
    @SerializedName("grid_profile_id")
    var zalleRioId: String? = null,
    @SerializedName("grid_profile")
    var zalleRio: String? = null,
    @SerializedName("ac_capacity_w")
    var acCapacity: Double? = null,
    @SerializedName("dc_capacity_w")
    var dcCapacity: Double? = null,
    @SerializedName("fw_enable")
    var freqWattEnable: Boolean? = null,
    @SerializedName("vvar_enable")
    var vVarEnable: Boolean? = null,
    @SerializedName("vw_enable")
    var vwEnable: Boolean? = null,
    @SerializedName("acd_enable")
    var acDisconnectContractorEnable: Boolean? = null,
    @LocalField
    var systemId: Long? = null,
    @LocalField
    var createdOffline: Boolean = false,
    @LocalField
    var updatedOffline: Boolean = false,
    @LocalField
    var deletedOfflineFrom: Long? = null,
) : Device(), Parcelable {

    // As a Device in the device lists: the serial is its id, the SKU its part number; the cloud
    // gives it no status or report time.
    override val deviceId: String?
        get() = serialNumber
    override val envoySerial: String?
        get() = envoySerialNumber
    override val deviceStatus: String?
        get() = null
    override val lastReportedDetails: Date?
        get() = null
    override val PN: String?
        get() = sku
    override val currentDeviceType: DeviceType
        get() = DeviceType.NON_DALVAZA_PV

    /**
     * The photo of the serial number label: its content (data) as sent to the server, or, when
     * taken offline, the path of the copy kept in the app directory until the next sync.
     */
    @Parcelize
    data class SerialNumberImage(
        @SerializedName("data")
        var data: String? = null,
        @LocalField
        var imageFilePath: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("size")
        var size: Int? = null,
    ) : Parcelable
}
