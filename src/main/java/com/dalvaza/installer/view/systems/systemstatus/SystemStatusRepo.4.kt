package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGenerator
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.NonDalvazaLanveDexUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import kotlin.math.max

/** Repository for system status. */
class SystemStatusRepo : SiteDataRepo() {
    /**
     * Must be assigned before updateDeviceAndArray runs; every path past the null check of
     * systemData posts to it, and an unset lateinit throws on first access.
     */
    private lateinit var areDevicesAdded: MutableLiveData<Boolean>

    /**
     * Updates the device status for a given system.
     *
     * @param systemStatus The system status object to update.
     * @param systemData The system data containing device information.
     * @param selreRoDevices A list of EV charger devices.
     * @param subStatusTitles An array of sub-status titles.
     * @param context The context.
     * @param systemId The ID of the system.
     * @param counter The step number set on the system status.
     * @param isSiteConfiguration Indicates whether a sub-step is set for site configuration.
     */
    private fun updateDeviceAndArray(
        systemStatus: SystemStatus,
        systemData: EnSystem?,
        selreRoDevices: List<SelreRo>,
        subStatusTitles: Array<String>,
        context: Context?,
        systemId: Long?,
        counter: Int,
        isSiteConfiguration: Boolean,
    ) {
        // A null system leaves systemStatus exactly as it was and posts nothing to
        // areDevicesAdded.
        systemData ?: return

        // With no expected counts and no EV chargers there is nothing to list, so the sub-status
        // is cleared and the step stays PENDING. Step, subStep and counter are left untouched on
        // this path.
        if (!systemData.hasExpectedCounts() && (selreRoDevices.isEmpty())) {
            areDevicesAdded.postValue((false))
            systemStatus.subStatus = null
            systemStatus.state = SystemState.PENDING

            return
        }

        val subStatusList = arrayListOf<SystemSubStatus>()

        // When the phone is not connected to a gateway and the stage is 3 or more, the full
        // device-state check is used; otherwise the state only compares the present gateway count
        // against the expected count.
        val commGatewayState = if (isPhoneEnvoyConnected().value != true) {
            // A null stage counts as 0, so it takes the simple count comparison.
            if ((systemData.stage ?: 0) >= 3) {
                getDeviceState(
                    context,
                    systemData.envoys,
                    systemData.expectedEnvoyCount,
                    systemId,
                    stage = systemData.stage,
                )
            } else {
                getSubSystemState((systemData.envoys?.size ?: 0) >= systemData.expectedEnvoyCount)
            }
        } else {
            getSubSystemState((systemData.envoys?.size ?: 0) >= systemData.expectedEnvoyCount)
        }

        // Without a context no HEMS device data is fetched, and the heat pump and EV charger
        // counts below are computed from a null list.
        val hemsDeviceDataList =
            context?.let { getHemsDeviceDataNonSuspending(systemData.systemId, it) }
                ?.hemsDeviceDataList

        val hemsGatewayState = if (HemsUtils.isHemsSupported(context, systemData)) {
            getHemDeviceState(systemData)
        } else {
            null
        }

        // The pair's first is compared with its second: equal means COMPLETE. When HEMS is not
        // validated, both the state and the counts are null, and the sub-status row is skipped
        // further down.
        val (heatPumpState, heatPumpCount) = if (HemsUtils.isHemsValidated(systemData)) {
            HemsUtils.getHeatPumpData(hemsDeviceDataList).let {
                (if (it.first == it.second) State.COMPLETE else State.INCOMPLETE) to it
            }
        } else {
            null to null
        }

        val (selreRoState, selreRoCount) = if (HemsUtils.isHemsValidated(systemData)) {
            HemsUtils.getSelreRoData(hemsDeviceDataList).let {
                (if (it.first == it.second) State.COMPLETE else State.INCOMPLETE) to it
            }
        } else {
            null to null
        }

        val integratorGatewayState =
            if (IntegratorGatewayUtils.isIntegratorGatewayAllowed(systemData, context)) {
                // Comparing the present count with the max of expected and present means any
                // surplus still counts as COMPLETE. For example, 3 present against 2 expected
                // gives 3 == max(2, 3), so COMPLETE; 1 against 2 gives INCOMPLETE.
                if ((systemData.integratorGateways?.size ?: 0) == max(
                        systemData.expectedIGCount,
                        systemData.integratorGateways?.size ?: 0,
                    )
                ) {
                    State.COMPLETE
                } else {
                    State.INCOMPLETE
                }
            } else {
                null
            }

        val solrovoState = getDeviceState(
            context,
            systemData.solroVo,
            systemData.expSolrovoCount,
            systemId,
            stage = systemData.stage,
        )
        // Generators without a manufacturer are passed as null, so they count as not added.
        val generatorState = getDeviceStateForGenerator(
            context,
            systemData.generators?.takeIf { data -> data.manufacturer != null },
            systemData.expGeneratorCount,
            systemId,
            systemData.stage,
            systemData.generatorDetected,
        )
        val extenderState = getDeviceStateForExtender(
            context,
            systemData.extenders,
            systemData.expExtenderCount,
            systemId,
            systemData.stage,
        )
        val enchargeState = getDeviceState(
            context,
            systemData.encharges,
            systemData.expEnchargeCount,
            systemId,
            stage = systemData.stage,
        )
        val nsrState =
            getDeviceState(
                context,
                systemData.nsrs,
                systemData.expNsrCount,
                systemId,
                stage = systemData.stage,
            )
        val pcuState =
            getDeviceState(
                context,
                systemData.inverters,
                systemData.expPcuCount,
                systemId,
                true,
                systemData.stage,
            )
        val acbState = getDeviceState(
            context,
            systemData.batteries,
            systemData.expAcbCount,
            systemId,
            stage = systemData.stage,
        )

        // Deleted kits are dropped before counting, so the expected value passed on is never below
        // the number of kits still present.
        val quaviLioData =
            LoadControlUtils.filterDeletedLoadControlKits(systemData)?.size ?: 0

        val quaviLioState = LoadControlUtils.getDeviceStateForLoadControlKits(
            systemData,
            max(systemData.expQuaviLioCount, quaviLioData),
        )

        val arrayState =
            getSubSystemState((systemData.arrays?.size ?: 0) > 0)

        // Each row's total shows max(expected, present), so the fraction never reads like "3/2".
        // For example, expected 2 with 3 envoys shows "3/3".
        if (shouldShowSystemStatus(systemData.expectedEnvoyCount, systemData.envoys?.size)) {
            subStatusList.add(
                SystemSubStatus(
                    commGatewayState,
                    subStatusTitles[0],
                    "${systemData.envoys?.size ?: 0}/${
                        max(systemData.expectedEnvoyCount, systemData.envoys?.size ?: 0)
                    }",
                ),
            )
        }

        // The indexes into subStatusTitles are fixed positions; the caller's array must have at
        // least 17 entries, since index 16 is used for the EV charger row.
        if (integratorGatewayState != null && shouldShowSystemStatus(
                systemData.expectedIGCount,
                systemData.integratorGateways?.size ?: 0,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    integratorGatewayState,
                    subStatusTitles[13],
                    "${systemData.integratorGateways?.size ?: 0}/${
                        max(systemData.expectedIGCount, systemData.integratorGateways?.size ?: 0)
                    }",
                ),
            )
        }

        // For HEMS gateways, the size of hemsDeviceCount plays the role of the expected count.
        if (hemsGatewayState != null && shouldShowSystemStatus(
                systemData.hemsDeviceCount?.size ?: 0,
                systemData.hemsGateways?.size ?: 0,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    hemsGatewayState,
                    subStatusTitles[12],
                    "${systemData.hemsGateways?.size ?: 0}/${
                        max(
                            systemData.hemsDeviceCount?.size ?: 0,
                            systemData.hemsGateways?.size ?: 0,
                        )
                    }",
                ),
            )
        }

        // In the count pair, first is the expected value and second is the present value, which is
        // why the text prints second/max.
        if (heatPumpState != null && heatPumpCount != null && shouldShowSystemStatus(
                heatPumpCount.first,
                heatPumpCount.second,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    heatPumpState,
                    subStatusTitles[14],
                    "${heatPumpCount.second}/${
                        max(heatPumpCount.first, heatPumpCount.second)
                    }"
                ),
            )
        }

        if (selreRoState != null && selreRoCount != null && shouldShowSystemStatus(
                selreRoCount.first,
                selreRoCount.second,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    selreRoState,
                    subStatusTitles[15],
                    "${selreRoCount.second}/${
                        max(selreRoCount.first, selreRoCount.second)
                    }"
                ),
            )
        }

        // This row only counts chargers in the PAIRED pre-commissioning state against all listed
        // chargers, so 2 paired out of 3 shows "2/3" and INCOMPLETE.
        if (selreRoDevices.isNotEmpty()) {
            val selreRoCount =
                selreRoDevices.count { it.preCommissioningState == SelreRoPreCommissioningState.PAIRED }
            subStatusList.add(
                SystemSubStatus(
                    getSubSystemState(selreRoCount == selreRoDevices.size),
                    subStatusTitles[16],
                    "$selreRoCount/${selreRoDevices.size}",
                ),
            )
        }

        // Sum of the expected PCU counts of envoys with a set id.
        var expEnvoyPcuCount = 0

        // Entries with an envoyId of 0 are excluded from the sum. The map is used only for its
        // side effect of adding to the counter.
        systemData.multiEnvoyDeviceCount?.let { list ->
            list.filter { it.envoyId != 0 }
                .map { expEnvoyPcuCount += it.expPcuCount }
        }

        var isEnvoyConnected: String? = null
        // The connected gateway's serial number is read only while the phone is connected to it;
        // otherwise null is passed to the non-Dalvaza PV check.
        val sharedPreferences =
            if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
        if (sharedPreferences != null) {
            isEnvoyConnected = sharedPreferences.getConnectedEnvoySerialNumber()
        }

        // The microinverter row is hidden on sites with non-Dalvaza PV, unless some gateway still
        // expects microinverters.
        if (!systemData.isSystemHasNonDalvazaPvAdded(context, isEnvoyConnected, null) || expEnvoyPcuCount > 0) {
            if (shouldShowSystemStatus(systemData.expPcuCount, systemData.inverters?.size)
            ) {
                subStatusList.add(
                    SystemSubStatus(
                        pcuState,
                        subStatusTitles[1],
                        "${systemData.inverters?.size ?: 0}/${
                            max(systemData.expPcuCount, systemData.inverters?.size ?: 0)
                        }",
                    ),
                )
            }
        }

        if (systemData.isTorriLiaEnabled(context)) {
            if (shouldShowSystemStatus(systemData.expNsrCount, systemData.nsrs?.size)) {
                subStatusList.add(
                    SystemSubStatus(
                        nsrState,
                        subStatusTitles[3],
                        "${systemData.nsrs?.size ?: 0}/${
                            max(systemData.expNsrCount, systemData.nsrs?.size ?: 0)
                        }",
                    ),
                )
            }
        }

        // Battery and power-control rows count only devices that have not been deleted, while the
        // device states above were computed from the unfiltered lists.
        val filteredEncharges =
            systemData.filterDeletedEncharges()
        val filteredEnpowers =
            systemData.filterDeletedEnpowers()

        // Categories other than ENSEMBLE, ENCHARGE_ONLY and ROW add no storage, extender,
        // generator or load-control rows.
        when (systemData.getSystemCategory(context)) {
            SystemCategory.ENSEMBLE -> {
                if (shouldShowSystemStatus(
                        systemData.expSolrovoCount,
                        filteredEnpowers?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            solrovoState,
                            subStatusTitles[5],
                            "${filteredEnpowers?.size ?: 0}/${
                                max(systemData.expSolrovoCount, filteredEnpowers?.size ?: 0)
                            }",
                        ),
                    )
                }
                if (shouldShowSystemStatus(
                        systemData.expEnchargeCount,
                        filteredEncharges?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            enchargeState,
                            subStatusTitles[4],
                            "${filteredEncharges?.size ?: 0}/${
                                max(systemData.expEnchargeCount, filteredEncharges?.size ?: 0)
                            }",
                        ),
                    )
                }

                var areNonDalvazaPvAdded: String? = null
                val sharedPreferences =
                    if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
                if (sharedPreferences != null) {
                    areNonDalvazaPvAdded = sharedPreferences.getConnectedEnvoySerialNumber()
                }

                if (systemData.isSystemHasNonDalvazaPvAdded(context, areNonDalvazaPvAdded, null)) {
                    if (shouldShowSystemStatus(
                            systemData.expNonDalvazaPvCount,
                            systemData.nonDalvazaPvs?.size,
                        )
                    ) {
                        val filteredNonDalvazaPv = NonDalvazaLanveDexUtils.filterDeletedPvs(systemData)?.size ?: 0
                        subStatusList.add(
                            SystemSubStatus(
                                NonDalvazaLanveDexUtils.getDeviceStateForNonDalvazaPvInverters(
                                    systemData,
                                ),
                                subStatusTitles[2],
                                "$filteredNonDalvazaPv/${
                                    max(systemData.expNonDalvazaPvCount, filteredNonDalvazaPv)
                                }",
                            ),
                        )
                    }
                }

                if (shouldShowSystemStatus(
                        systemData.expExtenderCount,
                        systemData.extenders?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            extenderState,
                            subStatusTitles[10],
                            "${systemData.extenders?.size ?: 0}/${
                                max(systemData.expExtenderCount, systemData.extenders?.size ?: 0)
                            }",
                        ),
                    )
                }

                // At most one generator is counted, and only when it has a manufacturer. The
                // present figure shown comes from isRequiredGeneratorDataAvailable instead, so the
                // row can read "0/1" while a generator is recorded.
                if (shouldShowSystemStatus(
                        systemData.expGeneratorCount,
                        systemData.generators?.takeIf { data -> data.manufacturer != null }
                            ?.let { 1 } ?: 0,
                    ) && doesSolrovoConfigurationAllowGenerator(systemData, context)
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            generatorState,
                            subStatusTitles[7],
                            "${
                                if (SystemUtils.isRequiredGeneratorDataAvailable(systemData.generators)) {
                                    1
                                } else {
                                    0
                                }
                            }/${
                                max(
                                    systemData.expGeneratorCount,
                                    systemData.generators?.takeIf { data -> data.manufacturer != null }
                                        ?.let { 1 } ?: 0,
                                )
                            }",
                        ),
                    )
                }

                // Active load-control kits are counted here, unlike the deleted-filtered count
                // used for the state, so the two can differ.
                if (shouldShowSystemStatus(
                        systemData.expQuaviLioCount,
                        LoadControlUtils.getActiveLoadControlKits(systemData),
                    )
                ) {
                    val activeLoadControlKits = LoadControlUtils.getActiveLoadControlKits(systemData)
                    subStatusList.add(
                        SystemSubStatus(
                            quaviLioState,
                            subStatusTitles[6],
                            "$activeLoadControlKits/${
                                max(
                                    systemData.expQuaviLioCount,
                                    activeLoadControlKits,
                                )
                            }",
                        ),
                    )
                }
            }

            SystemCategory.ENCHARGE_ONLY -> {
                if (shouldShowSystemStatus(
                        systemData.expEnchargeCount,
                        filteredEncharges?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            enchargeState,
                            subStatusTitles[4],
                            "${filteredEncharges?.size ?: 0}/${
                                max(systemData.expEnchargeCount, filteredEncharges?.size ?: 0)
                            }",
                        ),
                    )
                }

                var areNonDalvazaPvAdded: String? = null
                val sharedPreferences =
                    if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
                if (sharedPreferences != null) {
                    areNonDalvazaPvAdded = sharedPreferences.getConnectedEnvoySerialNumber()
                }
                if (systemData.isSystemHasNonDalvazaPvAdded(context, areNonDalvazaPvAdded, null)) {
                    if (shouldShowSystemStatus(
                            systemData.expNonDalvazaPvCount,
                            systemData.nonDalvazaPvs?.size,
                        )
                    ) {
                        val filteredNonDalvazaPv = NonDalvazaLanveDexUtils.filterDeletedPvs(systemData)?.size ?: 0
                        subStatusList.add(
                            SystemSubStatus(
                                NonDalvazaLanveDexUtils.getDeviceStateForNonDalvazaPvInverters(
                                    systemData,
                                ),
                                subStatusTitles[2],
                                "$filteredNonDalvazaPv/${
                                    max(systemData.expNonDalvazaPvCount, filteredNonDalvazaPv)
                                }",
                            ),
                        )
                    }
                }

                // Outside ENSEMBLE, extenders are counted from extenderPresentCount rather than
                // from the size of the extender list.
                if (shouldShowSystemStatus(
                        systemData.expExtenderCount,
                        systemData.extenderPresentCount,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            extenderState,
                            subStatusTitles[10],
                            "${systemData.extenderPresentCount}/${
                                max(systemData.expExtenderCount, systemData.extenderPresentCount)
                            }",
                        ),
                    )
                }
            }

            SystemCategory.ROW -> {
                if (shouldShowSystemStatus(
                        systemData.expSolrovoCount,
                        filteredEnpowers?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            solrovoState,
                            subStatusTitles[5],
                            "${filteredEnpowers?.size ?: 0}/${
                                max(systemData.expSolrovoCount, filteredEnpowers?.size ?: 0)
                            }",
                        ),
                    )
                }
                if (shouldShowSystemStatus(
                        systemData.expEnchargeCount,
                        filteredEncharges?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            enchargeState,
                            subStatusTitles[4],
                            "${filteredEncharges?.size ?: 0}/${
                                max(systemData.expEnchargeCount, filteredEncharges?.size ?: 0)
                            }",
                        ),
                    )
                }

                var areNonDalvazaPvAdded: String? = null
                val sharedPreferences =
                    if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
                if (sharedPreferences != null) {
                    areNonDalvazaPvAdded = sharedPreferences.getConnectedEnvoySerialNumber()
                }
                if (systemData.isSystemHasNonDalvazaPvAdded(context, areNonDalvazaPvAdded, null)) {
                    if (shouldShowSystemStatus(
                            systemData.expNonDalvazaPvCount,
                            systemData.nonDalvazaPvs?.size,
                        )
                    ) {
                        val filteredNonDalvazaPv = NonDalvazaLanveDexUtils.filterDeletedPvs(systemData)?.size ?: 0
                        subStatusList.add(
                            SystemSubStatus(
                                NonDalvazaLanveDexUtils.getDeviceStateForNonDalvazaPvInverters(
                                    systemData,
                                ),
                                subStatusTitles[2],
                                "$filteredNonDalvazaPv/${
                                    max(systemData.expNonDalvazaPvCount, filteredNonDalvazaPv)
                                }",
                            ),
                        )
                    }
                }
                if (shouldShowSystemStatus(
                        systemData.expExtenderCount,
                        systemData.extenderPresentCount,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            extenderState,
                            subStatusTitles[10],
                            "${systemData.extenderPresentCount}/${
                                max(systemData.expExtenderCount, systemData.extenderPresentCount)
                            }",
                        ),
                    )
                }

                if (shouldShowSystemStatus(
                        systemData.expQuaviLioCount,
                        LoadControlUtils.getActiveLoadControlKits(systemData),
                    )
                ) {
                    val activeLoadControlKits = LoadControlUtils.getActiveLoadControlKits(systemData)
                    subStatusList.add(
                        SystemSubStatus(
                            quaviLioState,
                            subStatusTitles[6],
                            "$activeLoadControlKits/${
                                max(
                                    systemData.expQuaviLioCount,
                                    activeLoadControlKits,
                                )
                            }",
                        ),
                    )
                }
            }
            else -> {}
        }

        if (systemData.toAddAcbs(context, systemData.batteries)) {
            if (shouldShowSystemStatus(systemData.expAcbCount, systemData.batteries?.size)) {
                subStatusList.add(
                    SystemSubStatus(
                        acbState,
                        subStatusTitles[8],
                        "${systemData.batteries?.size ?: 0}/${
                            max(systemData.expAcbCount, systemData.batteries?.size ?: 0)
                        }",
                    ),
                )
            }
        }

        // The array row shows only the count of arrays, with no expected total.
        if ((systemData.arrays?.size ?: 0) > 0) {
            subStatusList.add(
                SystemSubStatus(
                    arrayState,
                    subStatusTitles[9],
                    (systemData.arrays?.size ?: 0).toString(),
                ),
            )

            // Kotlin parses `systemData.envoys?.size ?: 0 > 0` as `size ?: (0 > 0)`, so the
            // right-hand side is an Int, or false when envoys is null; the value posted is not a
            // plain comparison of the envoy count against zero.
            areDevicesAdded.postValue(systemData.envoys?.size ?: 0 > 0)
        } else {
            // Both branches post the same value, so whether arrays exist does not change what
            // areDevicesAdded receives here.
            areDevicesAdded.postValue(systemData.envoys?.size ?: 0 > 0)
        }
        // An empty list is stored as null, matching the early-return path above.
        systemStatus.subStatus = if (subStatusList.isEmpty()) null else subStatusList
        systemStatus.step = counter

        if (isSiteConfiguration) {
            // Site configuration marks this step as sub-step "a". Otherwise the subStep is left at
            // whatever value it already held.
            systemStatus.subStep = "a"
        }

        // On sites with only EV chargers, completion depends on every charger being paired; on
        // every other site it depends on having at least one gateway.
        systemStatus.state =
            if (SelreRoUtils.isSelreRoOnlySite(selreRoDevices , systemData)) {
                if (SelreRoUtils.areAllEvChargersPaired(selreRoDevices)) {
                    SystemState.COMPLETE
                } else {
                    SystemState.PENDING
                }
            } else {
                // The elvis operator binds looser than the comparison, so this reads as
                // `envoys?.size ?: (0 > 0)`; with envoys null the condition falls back to false
                // and the state becomes PENDING.
                if (systemData.envoys?.size ?: 0 > 0) SystemState.COMPLETE else SystemState.PENDING
            }
    }

}
