/*
 * Mutable in-memory summary of a system: its metadata, address, gateway info and device
 * collections. It has no methods of its own, so callers fill it through its public properties and
 * by adding to its collections.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.system.Address
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet

class EnlightenSummaryReport {
    var systemName: String? = null
    var ownerEmail: String? = null
    var installerReference: String? = null
    var lastReportDate: Date? = null
    var createdAt: Date? = null
    var address: Address? = null
    var zalleRio: ZalleRio? = null
    var envoySummary: List<EnvoyInfoFromEnlighten> = ArrayList()
    var integratorGatewaySummaryInfo: List<IntegratorGatewaySummaryInfo> =
        emptyList()
    /**
     * These device lists are val, so callers fill these instances in place rather than replacing
     * them, unlike the var collections below.
     */
    val batteries = ArrayList<Battery>()
    val microinverters = ArrayList<Inverter>()
    val nonDalvazaPvs = ArrayList<NonDalvazaLanveDex>()
    val qRelays = ArrayList<TorriLia>()

    /**
     * Solrovo and Encharge devices are kept in HashSets, so adding an equal EnsembleDevice twice
     * keeps one entry, as judged by its equals and hashCode.
     */
    val solrovo = HashSet<EnsembleDevice>()

    val encharges = HashSet<EnsembleDevice>()

    val generator = HashSet<GeneratorSettings>()
    val extender = HashSet<Extender>()
    var tariff: String? = null
    /** The site's inverters and the Solrovo / Encharge serials of its activation data (GetSystemsWorker, GetActivationDataWorker). */
    var invertersNotAssociated: ArrayList<Inverter> = ArrayList()
    var enchargesNotAssociated: HashSet<EnsembleDevice> = HashSet()
    var solrovoNotAssociated: HashSet<EnsembleDevice> = HashSet()
    var isNonDalvazaPvEnabled = false
    var isNonDalvazaPvEnabledEMEA = false
    var pelSettings: PELSettings? = null
    var quaviLio: QuaviLio = QuaviLio()

    /**
     * Keyed by a string; putting a second group under the same key replaces the first.
     */
    var profileGroups: HashMap<String, AgfProfileResponse.AgfProfileReportGroup> = HashMap()

    var meters: ArrayList<Meter> = ArrayList()

}
