/*
 * Builds one fixed EnSystem fixture entirely inside the constructor. A series of apply blocks
 * fills the system in a fixed order: envoys, solrovo, encharge and extender devices, inverters,
 * generator settings, per-envoy device counts and expected counts. Each device list is first
 * collected in a private ArrayList and then assigned to the matching EnSystem property. All serial
 * numbers, part numbers and counts are literals or lookups in Constants, so every new instance
 * holds equal data.
 */
package com.dalvaza.installer.model.data.testdata

import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.model.data.DeviceCountEnvoy
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.Constants

/**
 * Test fixture: one EnSystem with three envoys and three each of solrovo, encharge, extender and
 * inverter records. Every device points at connectedEnvoySN.
 */
@StabilityInferred(parameters = 0)
class EnSystemDummyData {
    /**
     * Starts non-null, so every apply block in init runs. If it were null, each block would be
     * skipped and the fixture would stay empty without any error.
     */
    var enSystem: EnSystem? =
        EnSystem(
            123456789
        )

    /**
     * Equals the first envoy's serial ("990000000000"), so every device below is attached to that
     * envoy and none to the other two.
     */
    var connectedEnvoySN = "990000000000"
    /**
     * Each backing list below is read only during init, and after that only through the EnSystem
     * property it was assigned to.
     */
    private val solrovoList = ArrayList<EnsembleDevice>()
    private val enchargeList = ArrayList<EnsembleDevice>()
    private val extenderList = ArrayList<Extender>()

    private val envoyList = ArrayList<Envoy>()

    private val inverterList = ArrayList<Inverter>()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so enSystem,
     * connectedEnvoySN and all five lists must stay declared above this block, or they would still
     * be null when it runs.
     */
    init {
        enSystem?.apply {
            // The appId values 0, 1 and 3 reappear as the first arguments of the DeviceCountEnvoy
            // entries set further down.
            envoyList.add(Envoy("990000000000", serialNo = "800-00540", appId = 0))
            envoyList.add(Envoy("990000000001", serialNo = "800-00540", appId = 1))
            envoyList.add(Envoy("990000000002", serialNo = "800-00540", appId = 3))

            this.envoys = envoyList
        }
        enSystem?.apply {
            solrovoList.add(
                EnsembleDevice(
                    null,
                    null,
                    null,
                    null,
                    "800-00560-r03",
                    null,
                    "917000000000",
                    null,
                    null,
                    connectedEnvoySN
                )
            )
            solrovoList.add(
                EnsembleDevice(
                    null,
                    null,
                    null,
                    null,
                    "800-00560-r03",
                    null,
                    "917000000001",
                    null,
                    null,
                    connectedEnvoySN
                )
            )
            // The part number is looked up rather than written out. A missing key gives null, and
            // a non-string value makes the cast throw while the fixture is being built.
            solrovoList.add(
                EnsembleDevice(
                    null,
                    null,
                    null,
                    null,
                    Constants.enpowers["860-00376"] as String?,
                    null,
                    "917000000002",
                    null,
                    null,
                    connectedEnvoySN
                )
            )
            this.solroVo = solrovoList
        }
        enSystem?.apply {
            enchargeList.add(
                EnsembleDevice(
                    null,
                    null,
                    null,
                    null,
                    "800-00560-r03",
                    null,
                    "913000000000",
                    null,
                    null,
                    connectedEnvoySN
                )
            )
            enchargeList.add(
                EnsembleDevice(
                    null,
                    null,
                    null,
                    null,
                    "800-00560-r03",
                    null,
                    "913000000001",
                    null,
                    null,
                    connectedEnvoySN
                )
            )
            enchargeList.add(
                EnsembleDevice(
                    null,
                    null,
                    null,
                    null,
                    "800-00560-r03",
                    null,
                    "913000000002",
                    null,
                    null,
                    connectedEnvoySN
                )
            )
            this.encharges = enchargeList
        }
        enSystem?.apply {
            // Arguments are serial, owning envoy and part number, in that order, and only the
            // serial differs between the three.
            extenderList.add(
                Extender(
                    "122110000000",
                    connectedEnvoySN,
                    "800-00555-r01"
                )
            )
            extenderList.add(
                Extender(
                    "122110000001",
                    connectedEnvoySN,
                    "800-00555-r01"
                )
            )
            extenderList.add(
                Extender(
                    "122110000002",
                    connectedEnvoySN,
                    "800-00555-r01"
                )
            )
            this.extenders = extenderList
        }
        enSystem?.apply {
            // Each inverter takes the next entry of Constants.IQ8Inverters.INVERTERS, at positions
            // 0, 1 and 2, so that table needs at least three entries.
            inverterList.add(
                Inverter(
                    "992423333333",
                    connectedEnvoySN = connectedEnvoySN,
                    arrayrefs = Constants.IQ8Inverters.INVERTERS[0] as String?
                )
            )
            inverterList.add(
                Inverter(
                    "992423333334",
                    connectedEnvoySN = connectedEnvoySN,
                    arrayrefs = Constants.IQ8Inverters.INVERTERS[1] as String?
                )
            )
            inverterList.add(
                Inverter(
                    "992423333335",
                    connectedEnvoySN = connectedEnvoySN,
                    arrayrefs = Constants.IQ8Inverters.INVERTERS[2] as String?
                )
            )
            this.inverters = inverterList
        }

        enSystem?.apply {
            // The generator serial uses the same digits as the EnSystem constructor argument,
            // 123456789.
            generators = GeneratorSettings(
                serialNumber = "123456789",
                swVersion = "xxx",
                hwVersion = "yyy"
            )
        }

        enSystem?.apply {
            // There is one entry per envoy, keyed by the same values 0, 1 and 3 as the envoys'
            // appId. The remaining three numbers are identical for every entry.
            multiEnvoyDeviceCount = arrayListOf(
                DeviceCountEnvoy(
                    0,
                    2,
                    2,
                    3
                ), DeviceCountEnvoy(
                    1,
                    2,
                    2,
                    3
                ), DeviceCountEnvoy(
                    3,
                    2,
                    2,
                    3
                )
            )
        }

        enSystem?.apply {
            // Each expected count is 4, but only three inverters, three solrovo and three encharge
            // records were added, so a comparison of expected against found comes up one short in
            // each case.
            expPcuCount = 4
        }
        enSystem?.apply {
            expSolrovoCount = 4
        }

        enSystem?.apply {
            expEnchargeCount = 4
        }
    }
}
