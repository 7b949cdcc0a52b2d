/*
 * Tracks an installer functional test through one shared LiveStatusFunctionalTest held in
 * functionalTest. init fills it for a system type with IN_PROGRESS precondition entries and an
 * ordered list of test steps. As responses arrive, updatePreConditionResponseList adds, updates or
 * removes entries in that list, and getState, the is... checks and isInPreconditionScreen read it
 * to decide what the screen may show. parseEnsemblePairingResponse is separate: it turns site data
 * and pairing status for one Envoy into ready counts for Solrovo and Encharge devices. The header
 * and total-step helpers compute their numbers on their own, so they must stay in step with the
 * numbering init assigns.
 */
package com.dalvaza.installer.utils.livestatus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import timber.log.Timber
import kotlin.math.abs
import kotlin.math.min

/**
 * This object checks if any of the pre-condition or is failed and needs re-try or completed for FT
 */
object LiveStatusFunctionalTestUtil {
    /**
     * Shared state for the whole object: every update and check reads or mutates this instance.
     * Each init branch replaces its system type, preconditions and steps, so the checks below only
     * mean something after init has run.
     */
    val functionalTest = LiveStatusFunctionalTest()

    /**
     * Counts how many Solrovo and Encharge devices reporting to currentEnvoySerialNumber are
     * paired READY, and returns those counts with totals and flags. Devices of other Envoys in
     * systemData are ignored. When systemData has neither Encharges nor Solrovos, every flag stays
     * false and every count stays zero. Encharge readiness comes from the pairing list only when
     * this Envoy has no Solrovo. Otherwise it comes from Utility using the firmware info and
     * ensembleStatusResponse, unless isSolrovoDer2Closed is exactly false; a null value also takes
     * the Utility path.
     */
    fun parseEnsemblePairingResponse(
        systemData: MutableLiveData<EnSystem>,
        pairingStatus: EnsembleDevicesProvisionStatus?,
        currentEnvoySerialNumber: String,
        ensembleStatusResponse: EnsembleStatusResponse?,
        isSolrovoDer2Closed: Boolean? = null
    ): EnsembleFTPairingStatus {


        Timber.i("systemData Solrovo : ${systemData.value?.solroVo?.size}")
        Timber.i("systemData encharges : ${systemData.value?.encharges?.size}")

        // These defaults are what the result carries when the site-data guard below fails.
        var isAllSolrovoReady = false

        var noOfSolrovoReady = 0

        var noOfSolrovoInSLD = 0

        var isAllEnchargesReady = false

        var noOfEnchargeReady = 0

        var noOfEnchargesInSLD = 0

        var isSolrovoInZalleRioUpdate = false

        var noOfL1Encharge = 0

        // Holds a count, not a flag: the number of this Envoy's Encharges whose phase is 1. It is
        // set only when this Envoy has at least one Encharge.
        var isAllNeutralEncharge = 0

        // Only the site data is checked here. pairingStatus may be null or empty, and the ready
        // counts then stay zero.
        if (!systemData.value?.encharges.isNullOrEmpty() || !systemData.value?.solroVo.isNullOrEmpty()) {

            // This Envoy's devices taken from site data. Their sizes are the totals (the InSLD
            // counts) that readiness is compared against.
            val solrovoHash = ArrayList<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>()
            val enchargesHash = ArrayList<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>()

            // Each Encharge phase is mapped through PhaseTypeStringDeviceEncharge so it can later
            // be compared with 1 for the L1 and phase counts.
            systemData.value?.let { it ->
                it.encharges?.forEach { charge ->
                    if (charge.reportingEnvoy == currentEnvoySerialNumber) {
                        enchargesHash.add(
                            EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(
                                deviceType = DeviceType.ENCHARGE.id,
                                serialNum = charge.serialNumber,
                                phase = MeterEnumData.PhaseTypeStringDeviceEncharge.getValue(charge.phase)
                            )
                        )
                    }
                }
            }

            // Solrovo entries carry no phase. Only the serial number and device type are needed
            // for matching.
            systemData.value?.let {
                it.solroVo?.forEach { charge ->
                    if (charge.reportingEnvoy == currentEnvoySerialNumber) {
                        solrovoHash.add(
                            EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(
                                deviceType = DeviceType.SOLROVO.id, serialNum = charge.serialNumber
                            )
                        )
                    }
                }
            }

            // Pairing entries split by device type. Null entries and other device types are
            // dropped. Entries are kept whatever their state, because the state is checked during
            // matching.
            val solrovoSerialNumsReady = ArrayList<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>()
            val enchargeSerialNumsReady = ArrayList<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>()

            pairingStatus?.serialNums?.forEach { device ->
                if (device != null) {
                    if (device.deviceType == DeviceType.SOLROVO.id) solrovoSerialNumsReady.add(device)
                    if (device.deviceType == DeviceType.ENCHARGE.id) enchargeSerialNumsReady.add(device)
                }
            }

            // An Solrovo counts as ready only if it appears both in the site data for this Envoy
            // and in the pairing status with READY state; a duplicate pairing entry for one serial
            // is counted twice.
            solrovoSerialNumsReady.forEach {
                // Matching is by serial number only. A pairing entry whose serial is not in this
                // Envoy's site list never counts.
                solrovoHash.forEach { solrovo ->
                    if (it.serialNum == solrovo.serialNum) {

                        // The inventory lookup below runs only for READY Solrovos, so a Solrovo
                        // that is not ready never sets the grid-profile flag.
                        if (it.state?.state == EnsemblePairingState.READY.state) {
                            noOfSolrovoReady++

                            val solrovoStatus = LiveStatusEnumData.SolrovoStatus.getSolrovoStatus(
                                ensembleStatusResponse?.inventory?.serialNums?.get(it.serialNum)?.stateStr
                            )
                            Timber.d("Solrovo ${it.serialNum} has admin_state_str : $solrovoStatus")
                            // Any of the three grid-profile states marks the whole result as in
                            // grid-profile update, even if only one Solrovo reports it.
                            when (solrovoStatus) {
                                LiveStatusEnumData.SolrovoStatus.ENPWR_STATE_GRID_PROFILE_UPD,
                                LiveStatusEnumData.SolrovoStatus.ENPWR_STATE_GRID_PROFILE_SET,
                                LiveStatusEnumData.SolrovoStatus.ENCHG_STATE_GRID_PROFILE_END -> {
                                    isSolrovoInZalleRioUpdate = true
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }

            /* Without an Solrovo the Encharge readiness and L1 phase are counted from the pairing status. */
            if (solrovoHash.size == 0) {
                // With no Solrovo, counts come from the pairing list; for example three Encharges
                // of which two are READY and one of those is on phase 1 give ready 2 and L1 1.
                noOfEnchargeReady = 0
                noOfL1Encharge = 0
                // Mirrors the Solrovo matching: the serial must be in both lists and the pairing
                // state must be READY. The phase comes from the site entry, because pairing
                // entries are used here only for serial and state.
                enchargeSerialNumsReady.forEach {
                    enchargesHash.forEach { charges ->
                        if (it.serialNum == charges.serialNum) {
                            if (it.state?.state == EnsemblePairingState.READY.state) {
                                noOfEnchargeReady++
                                if (charges.phase == 1) noOfL1Encharge++

                            }
                        }
                    }
                }

            } else { // With an Solrovo present, no Encharge counts as ready while Solrovo DER2 is reported open

                if(isSolrovoDer2Closed == false) {
                    noOfEnchargeReady = 0
                    noOfL1Encharge = 0

                } else {
                    // The second element of the pair returned by checkComStatusEncharge is taken
                    // as the ready count. The L1 count is also given this Envoy's Encharge list.
                    noOfEnchargeReady = Utility.checkComStatusEncharge(SiteDataManager.getInstance().ensembleFirmwareInfo, ensembleStatusResponse).second
                    noOfL1Encharge = Utility.checkComStatusL1Encharge(SiteDataManager.getInstance().ensembleFirmwareInfo, ensembleStatusResponse, enchargesHash)
                }
            }

            Timber.i(
                """
                    isSolrovoDer2Closed - $isSolrovoDer2Closed
                    noOfSolrovoInReadyState - $noOfSolrovoReady
                    noOfEnchargeInReadyState - $noOfEnchargeReady
                    noOfL1EnchargeInReadyState - $noOfL1Encharge
                    Enpowers - ${solrovoHash.size}
                    Encharges - ${enchargesHash.size}
                """.trimIndent()
            )

            // The guard keeps isAllEnchargesReady false when this Envoy has no Encharges;
            // otherwise 0 == 0 would make it true. Example: three Encharges and three ready give
            // true with noOfEnchargesInSLD 3. A Utility count different from the list size gives
            // false.
            if (enchargesHash.size > 0) {
                isAllEnchargesReady = noOfEnchargeReady == enchargesHash.size
                noOfEnchargesInSLD = enchargesHash.size
                // Counts site entries whose mapped phase is 1. Entries with a null phase are
                // skipped.
                isAllNeutralEncharge = enchargesHash.count { s -> s.phase != null && s.phase == 1 }
            }

            if (solrovoHash.size > 0) {
                // Solrovo readiness requires every Solrovo on this Envoy to be paired READY; e.g.
                // one of two ready gives false with noOfSolrovoInSLD 2.
                isAllSolrovoReady = noOfSolrovoReady == solrovoHash.size
                noOfSolrovoInSLD = solrovoHash.size
            }

        }
        // Arguments are positional, and several share a type (Boolean or Int). A swapped pair
        // would still compile, so the order must match the EnsembleFTPairingStatus constructor.
        return EnsembleFTPairingStatus(
            isAllSolrovoReady,
            isAllEnchargesReady,
            noOfEnchargesInSLD,
            noOfSolrovoInSLD,
            noOfEnchargeReady,
            isSolrovoInZalleRioUpdate,
            noOfL1Encharge,
            isAllNeutralEncharge
        )
    }


    /**
     * Reports whether functionalTest.preconditions holds an entry of the given type, scanning the
     * whole list. A DC-switch SUCCESS query is redirected to the ERROR type, because only
     * ERROR-typed entries are ever added for the DC switch. This lets a success response find and
     * remove the error entry.
     */
    private fun isPreconditionPresent(preConditionType: PreConditionType): Boolean {
        var preConditionType1 = preConditionType
        //Encharge DC switch success and error share one precondition entry
        if(preConditionType1 == PreConditionType.ENCHARGE_DC_SWITCH_STATUS_SUCCESS){
            preConditionType1 = PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR
        }
        var isPreconditionPresent = false
        functionalTest.preconditions.forEach {
            if (it.condition == preConditionType1) {
                isPreconditionPresent = true
            }
        }

        Timber.d("PreConditionType $preConditionType1 isPresent : $isPreconditionPresent")
        return isPreconditionPresent
    }



    /**
     * Update precondition list based on API response
     */
    fun updatePreConditionResponseList(response: PreConditionResponse) {
        // This first block only adds entries that init never creates: the DC-switch error, a
        // grid-status error and the three-phase battery association entry. The presence check adds
        // each at most once. A DC-switch ERROR entry is stored with ERROR state whatever state the
        // response carries.
        if(response.type == PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR){
            val conditionType = PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR
            val conditionState = PreConditionState.ERROR
            val conditionStatusMsg = response.responseMsg
            val preCondition = Precondition(conditionType, conditionState, conditionStatusMsg)
            if(!isPreconditionPresent(response.type)) functionalTest.preconditions.add(preCondition)
        } else if (response.type == PreConditionType.GRID_STATUS && response.state == PreConditionState.ERROR) {
            val gridStatusConditionType = PreConditionType.GRID_STATUS
            val gridConditionState = PreConditionState.ERROR
            val errorMsg = response.responseMsg
            val gridStatusPrecondition =
                Precondition(gridStatusConditionType, gridConditionState, errorMsg)
            if(!isPreconditionPresent(response.type)) functionalTest.preconditions.add(gridStatusPrecondition)
        } else if(response.type == PreConditionType.THREE_PHASE_BATTERY_ASSOCIATION_STATUS){
            if(!isPreconditionPresent(response.type)) functionalTest.preconditions.add(Precondition(response.type, response.state, response.responseMsg))
        }

        val id: Int

        Timber.d("System Type : ${functionalTest.systemType} Response Type : ${response.type}")

        // id is the list position the response refers to. The fixed positions 0, 1 and 2 follow
        // the order in which init adds its entries. Entries added above are appended after those,
        // so they are looked up by type and give -1 when absent. For any other system type, every
        // response maps to 0, the position of the only entry init adds there, the meter entry.
        id = when (functionalTest.systemType) {
            SystemType.ENSEMBLE,SystemType.ENCHARGE_ONLY,SystemType.SOLAR_ONLY -> {
                when (response.type) {
                    // ENSEMBLE_STATUS (ensemble and Encharge-only) and SOLROVO_STATUS (solar-only)
                    // both sit first in the list that init builds.
                    PreConditionType.ENSEMBLE_STATUS, PreConditionType.SOLROVO_STATUS -> 0
                    PreConditionType.METER_STATUS -> 1
                    // For SOLAR_ONLY, init adds only two entries, so a TARIFF_STATUS response gets
                    // id 2, which is out of range and is skipped by the size check below.
                    PreConditionType.TARIFF_STATUS -> 2
                    PreConditionType.ENCHARGE_DC_SWITCH_STATUS_SUCCESS, PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR -> {
                        functionalTest.preconditions.indexOfFirst { it.condition == PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR }
                    }
                    PreConditionType.GRID_STATUS, PreConditionType.THREE_PHASE_BATTERY_ASSOCIATION_STATUS -> {
                        functionalTest.preconditions.indexOfFirst { it.condition == response.type }
                    }
                }

            }
            else -> {
                0
            }
        }

        // Example: with preconditions ensemble, meter, tariff and a DC error, a DC SUCCESS
        // response gives id 3 and removes the error entry. After that, getState for the DC switch
        // reads COMPLETE. Removal is also gated by the type-based presence check, so a success
        // with no stored error entry changes nothing.
        if (id != -1) {
            // A GRID_STATUS response whose message is empty removes the stored grid entry instead
            // of updating it, whatever the response state.
            if(response.type == PreConditionType.GRID_STATUS && response.responseMsg == ""){
                if(isPreconditionPresent(response.type)) functionalTest.preconditions.removeAt(id)
            } else if(response.type == PreConditionType.ENCHARGE_DC_SWITCH_STATUS_SUCCESS) {
                if(isPreconditionPresent(response.type)) functionalTest.preconditions.removeAt(id)
            } else if (id < functionalTest.preconditions.size) {
                functionalTest.preconditions[id].state = response.state
                functionalTest.preconditions[id].conditionStatusMsg = response.responseMsg
            }
        }

        // id can still be -1 here, so this check repeats the id != -1 guard before the size
        // check. Progress fields are only copied on
        // ESS retry responses.
        if(response.isEssProgressRetry && id != -1 && id < functionalTest.preconditions.size) {
            functionalTest.preconditions[id].progress = response.progress
            functionalTest.preconditions[id].timeLeft = response.timeLeft
            functionalTest.preconditions[id].latestBytesPerSec = response.latestBytesPerSec
        }
    }

    /**
     * Resets functionalTest for one system type. It stores the type, replaces the precondition
     * list with IN_PROGRESS entries, and replaces ftSteps with a newly built step list whose first
     * entry is passed to FTSteps. Any type other than ENSEMBLE, ENCHARGE_ONLY and SOLAR_ONLY is
     * stored as NON_ENSEMBLE. The precondition order set here is what the fixed ids 0, 1 and 2 in
     * updatePreConditionResponseList depend on, so reordering or inserting entries needs both
     * places changed together.
     */
    fun init(
        context: Context,
        systemType: SystemType,
        timerDuration: String,
        timerDurationOffGrid: String?,
        hasSolrovo: Boolean,
        hasEncharge: Boolean,
        isSolrovoR2Iq8PvNoEncharge: Boolean = false,
        country: String?,
    ) {
        val list: ArrayList<Precondition>
        val list2: ArrayList<Step>
        val fTSteps: FTSteps
        when (systemType) {
            SystemType.ENSEMBLE -> {
                functionalTest.systemType = SystemType.ENSEMBLE

                // The order ensemble, meter, tariff gives these entries ids 0, 1 and 2.
                val ensembleStatusPrecondition = Precondition(
                    PreConditionType.ENSEMBLE_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_ensemble_devices_status)
                )

                val meterStatusPrecondition = Precondition(
                    PreConditionType.METER_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_meter_info)
                )

                val tariffStatusPrecondition = Precondition(
                    PreConditionType.TARIFF_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_battery_mode_info)
                )

                list = ArrayList()

                list.add(ensembleStatusPrecondition)
                list.add(meterStatusPrecondition)
                list.add(tariffStatusPrecondition)

                functionalTest.preconditions = list
                list2 = ArrayList()
                // The six ENSEMBLE steps are numbered 1 to 6 by their last argument, matching the
                // total of 6 that getFTTotalSteps gives for ENSEMBLE.
                val step1 = Step(
                    context.getString(R.string.ensemble_FT_step1),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    1
                )

                // The step 2 text differs only when both a Solrovo and an Encharge exist.
                val step2 = Step(
                    context.getString(
                        if (hasSolrovo && hasEncharge) {
                            R.string.ensemble_FT_step2_encharge_solrovo
                        } else {
                            R.string.ensemble_FT_step2
                        }
                    ),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    2
                )
                val step3 = Step(
                    context.getString(
                        R.string.ensemble_FT_step3
                    ),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    3
                )

                // The step 4 text switches on isSolrovoR2Iq8PvNoEncharge; the other arguments stay
                // the same.
                val step4 = Step(
                    context.getString(
                        if(isSolrovoR2Iq8PvNoEncharge){
                            R.string.ensemble_FT_step4_2_0_no_encharge
                        } else {
                            R.string.ensemble_FT_step4
                        }
                    ),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    4
                )

                val step5 = Step(
                    context.getString(R.string.ensemble_FT_step5),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    5
                )

                // Only this last step uses CONFIRM; the earlier ones use NEXT.
                val step6 = Step(
                    context.getString(R.string.ensemble_FT_step6),
                    FVButtonState.CONFIRM,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    6
                )

                list2.add(step1)
                list2.add(step2)
                list2.add(step3)
                list2.add(step4)
                list2.add(step5)
                list2.add(step6)
                val totalSteps = list2.size

                // totalSteps is the list size, here 6, and step1 is the entry passed alongside the
                // list.
                fTSteps = FTSteps(totalSteps, 1, step1, list2, false)

                functionalTest.ftSteps = fTSteps
            }

            SystemType.ENCHARGE_ONLY -> {
                functionalTest.systemType = systemType

                val ensembleStatusPrecondition = Precondition(
                    PreConditionType.ENSEMBLE_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_ensemble_devices_status)
                )

                val meterStatusPrecondition = Precondition(
                    PreConditionType.METER_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_meter_info)
                )

                val tariffStatusPrecondition = Precondition(
                    PreConditionType.TARIFF_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_battery_mode_info)
                )

                // These are the same three preconditions as ENSEMBLE, so ids 0 to 2 mean the same
                // thing for both types.
                val list = ArrayList<Precondition>()

                list.add(ensembleStatusPrecondition)
                list.add(meterStatusPrecondition)
                list.add(tariffStatusPrecondition)

                functionalTest.preconditions = list

                // indexCount holds the number of the last numbered step, so each new numbered step
                // gets indexCount + 1. Example with the discharge test: the on-grid step is 1, the
                // two extra steps are 2 and 3, the discharge step is 4 and step5 is 5, matching
                // getFTTotalSteps' 5. Without the test the numbers are 1, 2 and 3.
                var indexCount = 1

                val list2 = ArrayList<Step>()

                val step1 = Step(
                    context.getString(R.string.on_grid_FT_step3),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENCHARGE_ONLY,
                    UiType.CHECKBOX,
                    1
                )
                list2.add(step1)

                // Whether the extra pair is inserted depends on country through SystemUtils.
                // getFTTotalSteps uses the same check for the ENCHARGE_ONLY total.
                if (SystemUtils.shouldPerformEnchargeDischargeTest(country)) {
                    val emeaStep = Step(
                        context.getString(R.string.on_grid_FT_step2_emea),
                        FVButtonState.NEXT,
                        false,
                        TestType.ENCHARGE_ONLY,
                        UiType.CHECKBOX,
                        indexCount + 1
                    )
                    list2.add(emeaStep)
                    indexCount++

                    val emeaStep3Status = Step(
                        context.getString(R.string.on_grid_FT_step3_emea),
                        FVButtonState.CONFIRM,
                        false,
                        TestType.ENCHARGE_ONLY,
                        UiType.TEXTVIEW,
                        indexCount + 1
                    )
                    list2.add(emeaStep3Status)
                    indexCount++


                }


                val step4 = Step(
                    context.getString(R.string.on_grid_FT_step4_discharge),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENCHARGE_ONLY,
                    UiType.CHECKBOX,
                    indexCount + 1
                )
                list2.add(step4)

                indexCount++

                val stepTimer = Step(
                    String.format(
                        context.getString(R.string.on_grid_FT_timer_msg),
                        timerDuration
                    ),
                    FVButtonState.EMPTY,
                    false,
                    TestType.ENCHARGE_ONLY,
                    UiType.TIMER,
                    0
                )

                // The timer step is built with number 0 and UiType.TIMER and is not counted by
                // indexCount, so it does not shift the numbering of the steps after it.
                list2.add(stepTimer)

                val step5 = Step(
                    context.getString(R.string.on_grid_FT_step5),
                    FVButtonState.CONFIRM,
                    false,
                    TestType.ENCHARGE_ONLY,
                    UiType.CHECKBOX,
                    indexCount + 1
                )
                list2.add(step5)

                indexCount++

                val externalLinkStep = Step(
                    context.getString(R.string.on_grid_FT_complete),
                    FVButtonState.OK,
                    false,
                    TestType.ENCHARGE_ONLY,
                    UiType.INFO,
                    0
                )

                // This INFO step with an OK button closes the on-grid part. Any steps after it
                // come from addOffGridSteps.
                list2.add(externalLinkStep)

                // Off-grid steps are appended only when a Solrovo exists, and their numbering
                // starts again at 1.
                if(hasSolrovo){
                    addOffGridSteps(context, list2, timerDurationOffGrid)
                }

                // totalSteps counts every list entry, timer and info steps included. Without the
                // discharge test and without a Solrovo that is 5 entries (three numbered steps,
                // the timer and the info step). Adding the seven off-grid steps brings it to 12;
                // with the discharge test the totals are 7 and 14.
                val totalSteps = list2.size

                fTSteps = FTSteps(totalSteps, 1, list2.first(), list2, false)

                functionalTest.ftSteps = fTSteps
            }

            // Only Solrovo and meter preconditions exist here, at ids 0 and 1. There is no tariff
            // entry, so getState for TARIFF_STATUS reads COMPLETE for this type.
            SystemType.SOLAR_ONLY -> {
                functionalTest.systemType = SystemType.SOLAR_ONLY

                val solrovoStatusPrecondition = Precondition(
                    PreConditionType.SOLROVO_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.loading)
                )

                val meterStatusPrecondition = Precondition(
                    PreConditionType.METER_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.loading)
                )

                list = ArrayList()

                list.add(solrovoStatusPrecondition)
                list.add(meterStatusPrecondition)
                functionalTest.preconditions = list

                list2 = ArrayList()
                // These steps reuse TestType.ENSEMBLE, so the header and the total of 6 come from
                // the ENSEMBLE case.
                val step1 = Step(
                    context.getString(R.string.ensemble_FT_step1_solar_only),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    1
                )

                // True only when a Solrovo exists and no Encharge does; it picks the step 2 text.
                val isSolrovoOnlyAllowed = hasSolrovo && !hasEncharge

                val step2 = Step(
                    context.getString(
                        if (isSolrovoOnlyAllowed) {
                            R.string.ensemble_FT_step2_solrovo_only
                        } else {
                            R.string.ensemble_FT_step2
                        }
                    ),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    2
                )

                val step3 = Step(
                    context.getString(
                        R.string.ensemble_FT_step3
                    ),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    3
                )

                val step4 = Step(
                    context.getString(
                        if(isSolrovoR2Iq8PvNoEncharge){
                            R.string.ensemble_FT_step4_2_0_no_encharge
                        } else {
                            R.string.ensemble_FT_step4
                        }
                    ),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    4
                )

                val step5 = Step(
                    context.getString(R.string.ensemble_FT_step5),
                    FVButtonState.NEXT,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    5
                )

                val step6 = Step(
                    context.getString(R.string.ensemble_FT_step6),
                    FVButtonState.CONFIRM,
                    false,
                    TestType.ENSEMBLE,
                    UiType.CHECKBOX,
                    6
                )
                list2.add(step1)
                list2.add(step2)
                list2.add(step3)
                list2.add(step4)
                list2.add(step5)
                list2.add(step6)
                val totalSteps = list2.size

                fTSteps = FTSteps(totalSteps, 1, step1, list2, false)

                functionalTest.ftSteps = fTSteps
            }
            else -> {

                // Any remaining system type is recorded as NON_ENSEMBLE. That makes
                // updatePreConditionResponseList map every response to id 0, the meter entry added
                // next.
                functionalTest.systemType = SystemType.NON_ENSEMBLE

                val meterStatusPrecondition = Precondition(
                    PreConditionType.METER_STATUS,
                    PreConditionState.IN_PROGRESS,
                    context.getString(R.string.fetching_meter_info)
                )

                list = ArrayList()
                list.add(meterStatusPrecondition)
                functionalTest.preconditions = list

                // Four NON_ENSEMBLE steps are numbered 1 to 4, the timer being 4, and are followed
                // by a FINAL step numbered 1.
                val currentStep = Step(
                    context.getString(R.string.on_grid_FT_step2),
                    FVButtonState.NEXT,
                    false,
                    TestType.NON_ENSEMBLE,
                    UiType.CHECKBOX,
                    1
                )

                val step2 = Step(
                    context.getString(R.string.on_grid_FT_step3),
                    FVButtonState.NEXT,
                    false,
                    TestType.NON_ENSEMBLE,
                    UiType.CHECKBOX,
                    2
                )

                val step3 = Step(
                    context.getString(R.string.Non_Ensemble_FT_grid_step),
                    FVButtonState.NEXT,
                    false,
                    TestType.NON_ENSEMBLE,
                    UiType.CHECKBOX,
                    3
                )

                val step4 = Step(
                    String.format(
                        context.getString(R.string.on_grid_FT_timer_msg),
                        timerDuration
                    ),
                    FVButtonState.EMPTY,
                    false,
                    TestType.NON_ENSEMBLE,
                    UiType.TIMER,
                    4
                )

                // TestType.FINAL makes getFTStepsHeader show the title without a step count,
                // because getFTTotalSteps returns 0 for it.
                val step5 = Step(
                    context.getString(R.string.FT_non_Ensemble_final_step),
                    FVButtonState.CONFIRM,
                    false,
                    TestType.FINAL,
                    UiType.CHECKBOX,
                    1
                )

                list2 = ArrayList()

                list2.add(currentStep)
                list2.add(step2)
                list2.add(step3)
                list2.add(step4)
                list2.add(step5)

                val totalSteps = list2.size

                fTSteps = FTSteps(totalSteps, 1, currentStep, list2, false)

                functionalTest.ftSteps = fTSteps
            }
        }
    }

    /**
     * Appends seven off-grid steps to the end of the given list, mutating it in place. There are
     * five OFF_GRID checkbox steps numbered 1 to 5, then a timer numbered 6 that formats
     * timerDurationOffGrid into its text, then a FINAL confirm step numbered 0. The numbers 1 to 6
     * match the total of 6 that getFTTotalSteps gives for OFF_GRID.
     */
    fun addOffGridSteps(
        context: Context,
        ensembleFTSteps: ArrayList<Step>,
        timerDurationOffGrid: String?
    ) {
        val offGridStep1 = Step(
            context.getString(R.string.off_grid_FT_step1),
            FVButtonState.NEXT,
            false,
            TestType.OFF_GRID,
            UiType.CHECKBOX,
            1
        )
        ensembleFTSteps.add(offGridStep1)

        val offGridStep2 = Step(
            context.getString(R.string.off_grid_FT_step2_new),
            FVButtonState.NEXT,
            false,
            TestType.OFF_GRID,
            UiType.CHECKBOX,
            2
        )

        ensembleFTSteps.add(offGridStep2)

        val offGridStep3 = Step(
            context.getString(R.string.off_grid_FT_step3),
            FVButtonState.NEXT,
            false,
            TestType.OFF_GRID,
            UiType.CHECKBOX,
            3
        )

        ensembleFTSteps.add(offGridStep3)

        val offGridStep4 = Step(
            context.getString(R.string.off_grid_FT_step4),
            FVButtonState.NEXT,
            false,
            TestType.OFF_GRID,
            UiType.CHECKBOX,
            4
        )

        ensembleFTSteps.add(offGridStep4)

        val offGridStep5 = Step(
            context.getString(R.string.off_grid_FT_step5),
            FVButtonState.NEXT,
            false,
            TestType.OFF_GRID,
            UiType.CHECKBOX,
            5
        )

        ensembleFTSteps.add(offGridStep5)

        val stepTimer2 = Step(
            String.format(
                context.getString(R.string.off_grid_FT_step9_timer),
                timerDurationOffGrid
            ),
            FVButtonState.EMPTY,
            false,
            TestType.OFF_GRID,
            UiType.TIMER,
            6
        )

        ensembleFTSteps.add(stepTimer2)


        val offGridCompleteStep = Step(
            context.getString(R.string.off_grid_FT_complete),
            FVButtonState.CONFIRM,
            false,
            TestType.FINAL,
            UiType.CHECKBOX,
            0
        )
        ensembleFTSteps.add(offGridCompleteStep)

    }

    /**
     * Returns the state of the first entry of the given type. A type with no entry reads as
     * COMPLETE, so entries removed by updatePreConditionResponseList, or never added for this
     * system type, count as passed. Unlike isPreconditionPresent, a DC-switch SUCCESS type is not
     * redirected here.
     */
    fun getState(preConditionType: PreConditionType): PreConditionState {
        return functionalTest.preconditions.firstOrNull { it.condition == preConditionType }?.state
            ?: PreConditionState.COMPLETE
    }

    /**
     * True while any entry is still IN_PROGRESS, which is how every entry from init starts. An
     * empty list gives false.
     */
    fun isPreconditionInProgress(): Boolean {
        return functionalTest.preconditions.any { it.state == PreConditionState.IN_PROGRESS }
    }

    /**
     * The meter may be COMPLETE or INCOMPLETE, but the tariff must be COMPLETE. A missing tariff
     * entry reads COMPLETE, so solar-only and non-ensemble lists pass on the meter state alone.
     */
    fun isMeterTariffFTConditionsMet(): Boolean {
        return getState(PreConditionType.METER_STATUS) in
                listOf(PreConditionState.COMPLETE, PreConditionState.INCOMPLETE) &&
                getState(PreConditionType.TARIFF_STATUS) == PreConditionState.COMPLETE
    }

    /**
     * True when no DC-switch error entry is stored, or when an update has set that entry's state
     * to COMPLETE.
     */
    fun isEnchargeDCSwitchFTConditionMet(): Boolean {
        return getState(PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR) == PreConditionState.COMPLETE
    }

    /**
     * Matches on the message text, so it needs an ERROR entry whose message equals this resource
     * string as resolved by the given context. A null context gives false.
     */
    fun shouldShowOffGridDuringPrecondition(context: Context?): Boolean {
        if(context == null) return false
        if(functionalTest.preconditions.any{ it.state == PreConditionState.ERROR && it.conditionStatusMsg == context.getString(R.string.system_off_grid_switch_on_grid)}){
            return true
        }
        return false
    }

    /**
     * Returns false until functionalTest reports all its properties initialised. After that it is
     * true while any entry is not COMPLETE; an empty list gives false.
     */
    fun isInPreconditionScreen(): Boolean {
        val areAllNonNullPropertiesInitialised = functionalTest.areAllPropertiesInitialised()
        return if (!areAllNonNullPropertiesInitialised) false else functionalTest.preconditions.any { it.state != PreConditionState.COMPLETE }
    }

    /**
     * Only negative grid power counts as export: min clamps positive values to 0 and abs flips the
     * sign. For example, -1500 gives 1500 and 800 gives 0. A null response gives 0.
     */
    fun getGridExportValue(data: LiveStatusResponse?): Int {
        if (data == null) return 0
        Timber.i("Export Grid Data : ${data.meters.grid.aggPMw}")
        return abs(min(data.meters.grid.aggPMw, 0))
    }

    /**
     * Reads the value stored for siteId under the key LIVE_STATUS_FT. A sync is reported as needed
     * when that value is non-zero and differs from the given one, including when the given one is
     * null. A stored 0 gives false, as does a missing PreferencesManager.
     */
    fun functionalValidationCompleteSyncRequired(
        context: Context,
        siteId: String,
        functionalValidationCompleteDateInEnlighten: Long?
    ): Boolean {
        val preferencesManager: PreferencesManager = PreferencesManager.getInstance(context) ?: return false
        val functionalValidationCompleteDate = preferencesManager.getSiteDetailsFromPreferencesInteger(
            siteId,
            "LIVE_STATUS_FT"
        )
        return functionalValidationCompleteDate != 0L && (functionalValidationCompleteDate != functionalValidationCompleteDateInEnlighten)
    }

    /**
     * Appends " (Step current/total)", using the localized Step word, when getFTTotalSteps gives a
     * positive total. For example, ENSEMBLE at step 3 gives the title followed by (Step 3/6),
     * while FINAL gives the bare title. Both whens cover every TestType with no else branch, so a
     * new type needs a branch here and in getFTTotalSteps.
     */
    fun getFTStepsHeader(currentStep: Int, type: TestType,context: Context, country : String?): String {
        val baseTitle = when (type) {
            TestType.NON_ENSEMBLE -> context.getString(R.string.functional_test)
            TestType.ON_GRID -> context.getString(R.string.on_grid_FT_header)
            TestType.OFF_GRID -> context.getString(R.string.off_grid_FT_header)
            TestType.FINAL -> context.getString(R.string.final_step_FT_header)
            TestType.ENCHARGE_ONLY -> context.getString(R.string.on_grid_FT_header)
            TestType.ENSEMBLE -> context.getString(R.string.functional_test)
        }
        val totalSteps = getFTTotalSteps(type, country)
        return if (totalSteps > 0) "$baseTitle (${context.getString(R.string.Step)} $currentStep/$totalSteps)"
        else baseTitle
    }

    /**
     * Fixed totals that must stay in step with the numbers init and addOffGridSteps assign.
     * ENCHARGE_ONLY uses the same country check as init, giving 5 with the discharge test and 3
     * without.
     */
    fun getFTTotalSteps(type: TestType, country: String?): Int {
        return when (type) {
            TestType.NON_ENSEMBLE -> 3
            TestType.ON_GRID -> 5
            TestType.OFF_GRID, TestType.ENSEMBLE -> 6
            TestType.ENCHARGE_ONLY -> {
                if(SystemUtils.shouldPerformEnchargeDischargeTest(country)) 5 else 3
            }
            TestType.FINAL -> 0
        }
    }
}
