/*
 * Gathers, in one mutable object, what is known about a single physical envoy: pairing and
 * connection status, meter responses, device inventories, generator settings, and profile and PCS
 * data. It has no behaviour of its own. Other code fills its public fields after construction, so
 * any field may still be null or an empty list when read.
 */
package com.dalvaza.installer.model.data

import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.ESUBInfo
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoy
import com.dalvaza.installer.model.data.envoy.ConnectionType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import java.util.Date

@StabilityInferred(parameters = 0)
class EnvoyReport(var envoy: PhysicalEnvoy?) {

    var pairingConnectionStatus: EnsembleDevicesProvisionStatus? = null
    var connectionType: ConnectionType? = null
    var lastReportDate: Date? = null
    var tariff: String? = null
    var pelSettings: PELSettings? = null
    var pcsVersion: String? = null
    var esubStatus: ESUBInfo? = null

    /**
     * Declared inner, so each instance keeps a reference to its enclosing report, and each meter
     * field stays null until set.
     */
    inner class EnvoyReportMeters {
        var consumption: MeterResponse? = null
        var production: MeterResponse? = null
        var storage: MeterResponse? = null
        var readings: ArrayList<MeterReadingsResponse>? = null
    }
    val meters: EnvoyReportMeters = EnvoyReportMeters()
    var createdAt: Date? = null
    /**
     * Lists declared val keep one list for the life of the report and must be filled or cleared in
     * place, while the var lists below may be swapped for new ones.
     */
    val batteries: ArrayList<InventoryResponse.InventoryDevice> = arrayListOf()
    val microinverters: ArrayList<InventoryResponse.InventoryDevice> =
        arrayListOf()
    val nonDalvazaPvInverters: ArrayList<NonDalvazaLanveDexEnvoy> =
        arrayListOf()
    val qRelays: ArrayList<InventoryResponse.InventoryDevice> = arrayListOf()
    val solrovo: ArrayList<EnsembleInventory.Device> = arrayListOf()
    var generatorConfig: ArrayList<GenConfigResponse> = arrayListOf()

    var generatorSchedule: ArrayList<GenScheduleRequest> = arrayListOf()

    var generatorStatus: ArrayList<String> = arrayListOf()
    val encharges: ArrayList<EnsembleInventory.Device> = arrayListOf()
    var extender: ArrayList<Extender> = arrayListOf()
    /**
     * Starts as a default-constructed response rather than null, so readers always get an object.
     */
    var agfProfileResponse: AgfProfileResponse = AgfProfileResponse()
    var pcsData: ArrayList<PCSEnvoy> = arrayListOf()
    var batteryModeData: ArrayList<BatteryModeEnvoy> = arrayListOf()
    var agfProfiles: AgfProfilesResponse? = null
    var aggregatePelData: ArrayList<AggregatePelSettingsData.PelSettings> = arrayListOf()
    var integratorGatewaySummaryInfo: IntegratorGatewaySummaryInfo? = null
    var loadControlKits: QuaviLio? = null
    /**
     * Nullable, so null leaves the setting unknown, distinct from an explicit false.
     */
    var isNonDalvazaPvEnabled: Boolean? = null

    @StabilityInferred(parameters = 0)
    class Generator
}
