package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDeviceRequest.Encharge
import com.dalvaza.installer.model.data.EnsembleDeviceRequest.Solrovo
import com.dalvaza.installer.model.data.EnvoyRefIds
import com.dalvaza.installer.model.data.MeterEnumData.PhaseTypeString
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.state.hasEnchargeR2
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.AbGatingManager
import timber.log.Timber

class SystemUtils(
    private val socketUtil: SocketUtil,
) {

    /**
     * Checks if Storage CT guidance should be shown for R2 devices
     * @param connectedEnvoySerialNumber Serial number of the currently connected envoy
     * @param system The system associated with the envoy
     * @param context Application context for checking feature flags and database access
     * @return true if Storage CT guidance should be shown for R2 devices, false otherwise
     */
    fun shouldShowStorageCTForR2(
        context: Context?,
        system: EnSystem?,
        connectedEnvoySerialNumber: String?
    ): Boolean {
        // A null system never shows the guidance. A null context still reaches the checks below,
        // and pcsData is then null, so mpuEnabled is false.
        if (system == null) {
            return false
        }
        val hasEnchargeR2 = system.hasEnchargeR2(context, connectedEnvoySerialNumber)
        // A site counts as grid-tied when the connected envoy has no Solrovo.
        val isGridTiedSite = !system.isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber)
        val itkPCSAbGatingEnabled = AbGatingManager.isAbGatedFor(context, "ITK_PCS_8_2_1_release")
        val pcsData = context?.let {
            DatabaseHelper.getInstance(it).pcsSettingDao()
                .getPcsDetail(system.systemId.toString())
        }
        // A missing PCS row or main panel compatibility setting counts as disabled.
        val mpuEnabled = pcsData?.mainPanelCompatibility?.enabled == true

        Timber.i(
            """
            PCS Improvements: shouldShowStorageCTForR2    
            hasEnchargeR2: $hasEnchargeR2
            isGridTiedSite: $isGridTiedSite
            itkPCSAbGatingEnabled: $itkPCSAbGatingEnabled
            mpuEnabled: $mpuEnabled
            pcsData: $pcsData
        """.trimIndent()
        )

        // Guidance shows only when all four conditions hold.
        return hasEnchargeR2 && isGridTiedSite && itkPCSAbGatingEnabled && mpuEnabled
    }

    /**
     * Swaps devices between the unassigned group and the specified envoy.
     *
     * Peer-envoy handling:
     * If another envoy already holds some of the devices, those are preserved and appended at the end.
     *
     * Inverters, NSRs, Batteries and Envoys:
     *   Unassigned devices get RefId = envoyIndex, devices of envoyIndex get RefId = 0,
     *   devices of other envoys keep theirs.
     * Encharges and Enpowers:
     *   All of them are reported by the envoy with RefId = envoyIndex.
     *
     * KPIs:
     * The expected device counts of this envoy and the unassigned group are swapped.
     *
     * Result:
     * Returns the Encharge requests and the Solrovo requests, each holding
     * 1) the envoy with RefId = envoyIndex (all device serials)
     * 2) the unassigned envoy (no devices)
     * and the serial numbers of all envoys.
     */
    fun swapDevices(
        context: Context?,
        system: EnSystem?,
        envoyIndex: Int
    ): Triple<ArrayList<Encharge>, ArrayList<Solrovo>, List<String>?> {
        //Get devices arranged by envoyRefId
        val defaultRefId = 0 // Default envoy reference ID for devices without assigned envoy
        // refId 0 marks the unassigned group, so envoyIndex is expected to be non-zero. If
        // envoyIndex were 0, the same devices would fall into both groups and be added twice.
        val unassignedInverters =
            system?.inverters?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        val thisEnvoyInverters =
            system?.inverters?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoyInverters = system?.inverters?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy inverter devices
        unassignedInverters?.forEach { it.envoyRefId = envoyIndex }
        // The groups were filtered before any refId changed, so these two updates never see each
        // other's results. Devices of other envoys keep their refIds.
        thisEnvoyInverters?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        val mergedInverters: ArrayList<Inverter> = arrayListOf<Inverter>().apply {
            // The new order is unassigned-turned-envoyIndex first, then former envoyIndex devices
            // (now 0), then other envoys'. For example, refIds [0, 2, 3] with envoyIndex 2 become
            // [2, 0, 3].
            unassignedInverters?.let { addAll(it) }
            thisEnvoyInverters?.let { addAll(it) }
            otherEnvoyInverters?.let { addAll(it) }
        }
        // Replaces the list with a new ArrayList holding the same objects, whose refIds were
        // already changed in place. When inverters is null, the list becomes an empty one.
        system?.inverters = mergedInverters

        //Get Nsr devices arranged by envoyRefId
        val unassignedNsrs = system?.nsrs?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        val thisEnvoyNsrs = system?.nsrs?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoyNsrs = system?.nsrs?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy Nsr devices
        unassignedNsrs?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyNsrs?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        val mergedNsrs: ArrayList<TorriLia> = arrayListOf<TorriLia>().apply {
            unassignedNsrs?.let { addAll(it) }
            thisEnvoyNsrs?.let { addAll(it) }
            otherEnvoyNsrs?.let { addAll(it) }
        }
        system?.nsrs = mergedNsrs

        //Get Battery devices arranged by envoyRefId
        val unassignedBatteries =
            system?.batteries?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        val thisEnvoyBatteries =
            system?.batteries?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoyBatteries = system?.batteries?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy Battery devices
        unassignedBatteries?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyBatteries?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        val mergedBatteries: ArrayList<Battery> = arrayListOf<Battery>().apply {
            unassignedBatteries?.let { addAll(it) }
            thisEnvoyBatteries?.let { addAll(it) }
            otherEnvoyBatteries?.let { addAll(it) }
        }
        system?.batteries = mergedBatteries

        //Get the envoy serial numbers
        val deviceStagedEnvoysIds = system?.envoys?.map { it.serialNumber }
        val unassignedEnvoySerial =
            system?.envoys?.firstOrNull { it.envoyRefId == defaultRefId }?.serialNumber
        // Read before the envoy refIds are swapped below, so this is the serial of the envoy that
        // held envoyIndex on entry. The unassigned serial above is likewise taken from the
        // pre-swap refIds.
        val reportingEnvoySerial =
            system?.envoys?.firstOrNull { it.envoyRefId == envoyIndex }?.serialNumber
        //Get device IDs
        val phaseMapForPayload: HashMap<String, Int> = hashMapOf()
        val isMonThreePhaseEnabled = system?.isEnchargePhaseEnabledBasedOnSystemCategory(context)
        // All encharges go to the reporting envoy regardless of their own refIds.
        val deviceIdsToReportingEnvoyList = system?.encharges?.let { encharges ->
            system.let {
                val deviceIds = arrayListOf<String>()
                for (encharge in encharges) {
                    // Only in three-phase mode does an encharge get a phase entry, and only when
                    // its phase string matches a PhaseTypeString label. Unmatched encharges are
                    // still listed, but with no phase.
                    if (isMonThreePhaseEnabled == true) {
                        PhaseTypeString.values().forEach { encState ->
                            if (encState.label == encharge.phase) {
                                phaseMapForPayload[encharge.serialNumber] = encState.value
                            }
                        }
                    }
                    deviceIds.add(encharge.serialNumber)
                }
                deviceIds
            }
        }
        val deviceIdsToGridEnvoyList = system?.solroVo?.let { solroVo ->
            system.let {
                val deviceIds = arrayListOf<String>()
                for (enP in solroVo) {
                    deviceIds.add(enP.serialNumber)
                }
                deviceIds
            }
        }
        //Build the ensemble request lists
        val chargers = arrayListOf<Encharge>()
        val gridDevices = arrayListOf<Solrovo>()

        //Assign reporting envoy serial number to all encharge and solrovo devices
        system?.encharges?.forEach { it.reportingEnvoy = reportingEnvoySerial }
        system?.solroVo?.forEach { it.reportingEnvoy = reportingEnvoySerial }

        //Create encharge ensemble request for reporting and unassigned envoy serial number
        val reportingEnvoyChargerRequest = Encharge(
            deviceStagedEnvoysIds = deviceIdsToReportingEnvoyList,
            reportingEnvoySerialNumber = reportingEnvoySerial,
            phaseMap = phaseMapForPayload
        )
        // The unassigned envoy is sent with an empty device list, so it gives up all encharges.
        val defaultEnvoyChargerRequest = Encharge(
            deviceStagedEnvoysIds = emptyList(),
            reportingEnvoySerialNumber = unassignedEnvoySerial
        )
        // The order matters: the reporting request comes first and the unassigned one second.
        chargers.add(reportingEnvoyChargerRequest)
        chargers.add(defaultEnvoyChargerRequest)

        //Create solrovo ensemble request for reporting and unassigned envoy serial number
        val reportingEnvoySolrovoRequest = Solrovo(
            deviceStagedEnvoysIds = deviceIdsToGridEnvoyList,
            reportingEnvoySerialNumber = reportingEnvoySerial
        )
        val unassignedEnvoySolrovoRequest = Solrovo(
            deviceStagedEnvoysIds = emptyList(),
            reportingEnvoySerialNumber = unassignedEnvoySerial
        )
        // Same order as the chargers: the reporting envoy first, then the unassigned one.
        gridDevices.add(reportingEnvoySolrovoRequest)
        gridDevices.add(unassignedEnvoySolrovoRequest)

        // Envoys are regrouped after their serials are captured. Moving this block above the
        // serial lookups would exchange the reporting and unassigned serials.
        val mergedEnvoys: ArrayList<Envoy> = arrayListOf()
        //Get envoy devices arranged by envoyRefId
        val unassignedEnvoys =
            system?.envoys?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        val thisEnvoyEnvoys =
            system?.envoys?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoys = system?.envoys?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy Envoy devices refIds
        unassignedEnvoys?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyEnvoys?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        unassignedEnvoys?.let { mergedEnvoys.addAll(it) }
        thisEnvoyEnvoys?.let { mergedEnvoys.addAll(it) }
        otherEnvoys?.let { mergedEnvoys.addAll(it) }
        system?.envoys = mergedEnvoys

        //Store the deviceCountList for swapping
        val defaultEnvoyKpiData = system?.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == defaultRefId }
        val reportingEnvoyKpiData = system?.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == envoyIndex }

        //Get KPI device counts for unassigned group
        val unassignedPcuCount = defaultEnvoyKpiData?.expPcuCount ?: 0
        val unassignedBatteryCount = defaultEnvoyKpiData?.expAcbCount ?: 0
        val unassignedNsrCount = defaultEnvoyKpiData?.expNsrCount ?: 0
        // Stays -1 when no count entry has envoyId equal to envoyIndex, so the write-back below is
        // skipped.
        val reportingEnvoyKpiRefId = system?.multiEnvoyDeviceCount?.indexOfFirst { it.envoyId == envoyIndex }

        //Get KPI device counts for reporting envoy
        val reportingEnvoyPcuCount = reportingEnvoyKpiData?.expPcuCount ?: 0
        val reportingEnvoyBatteryCount = reportingEnvoyKpiData?.expAcbCount ?: 0
        val reportingEnvoyNsrCount = reportingEnvoyKpiData?.expNsrCount ?: 0

        //Swap the counts of unassigned and reporting envoy for device KPI
        defaultEnvoyKpiData?.expPcuCount = reportingEnvoyPcuCount
        defaultEnvoyKpiData?.expAcbCount = reportingEnvoyBatteryCount
        defaultEnvoyKpiData?.expNsrCount = reportingEnvoyNsrCount
        reportingEnvoyKpiData?.expPcuCount = unassignedPcuCount
        reportingEnvoyKpiData?.expAcbCount = unassignedBatteryCount
        reportingEnvoyKpiData?.expNsrCount = unassignedNsrCount

        defaultEnvoyKpiData?.let { system?.multiEnvoyDeviceCount?.set(defaultRefId, it) }

        //Put the reporting envoy KPI data back into deviceCountList
        if (reportingEnvoyKpiRefId != -1) {
            // When system is null the index is null and passes the -1 check, but
            // reportingEnvoyKpiData is then null too, so the let body never runs and the non-null
            // assertion is never reached.
            reportingEnvoyKpiData?.let { system?.multiEnvoyDeviceCount?.set(reportingEnvoyKpiRefId!!, it) }
        }
        //Store the swapped envoy ids on the system object
        system?.swapEnvoyRefIds = EnvoyRefIds(defaultRefId, envoyIndex)
        return Triple(chargers, gridDevices, deviceStagedEnvoysIds)
    }
}
