/*
 * Builds the functional-test script for a system and checks how many Solrovo and Encharge devices
 * have paired. init fills the one shared functionalTest instance in place, choosing preconditions
 * and an ordered step list by system type, so every reader of functionalTest sees whatever the
 * last init call wrote. parseEnsemblePairingResponse does not touch that state. It takes the
 * system data and a pairing status, keeps only devices reported by the given Envoy serial, matches
 * them by serial number and turns the ready counts into an EnsembleFTPairingStatus.
 */
package com.dalvaza.installer.utils

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.SerialNum

import timber.log.Timber

object LiveStatusFunctionalTestUtil {

    /**
     * Created once with the object and reused. init assigns its fields instead of replacing it, so
     * a second init call discards the earlier steps and preconditions.
     */
    val functionalTest = LiveStatusFunctionalTest()

    /**
     * Must run before functionalTest is read, since systemType, preconditions and ftSteps are
     * assigned only here. Each branch builds fresh lists from string resources, so new text such
     * as a changed locale appears only after another call.
     */
    fun init(context: Context, systemType: SystemType) {
        when (systemType) {

            // ENSEMBLE gets all three preconditions and fourteen steps: seven ON_GRID steps
            // followed by seven OFF_GRID steps, the last of them typed FINAL.
            SystemType.ENSEMBLE -> {
                functionalTest.apply {

                    this.systemType = SystemType.ENSEMBLE

                    // Every precondition starts IN_PROGRESS with the loading text, and nothing in
                    // this object moves it on.
                    preconditions = mutableListOf<Precondition>().apply {
                        add(
                            Precondition(
                                PreConditionType.ENSEMBLE_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                        add(
                            Precondition(
                                PreConditionType.METER_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                        add(
                            Precondition(
                                PreConditionType.TARIFF_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                    }

                    // ON GRID STEPS
                    val onGridStep1 = Step(context.getString(R.string.on_grid_FT_step1),
                        context.getString(R.string.next), false, TestType.ON_GRID, UiType.CHECKBOX, 1)

                    // The order of the adds is the order the steps are kept in, so the on-grid
                    // block comes first and the off-grid block ends with the FINAL checkbox. The
                    // on-grid checkboxes are numbered 1 to 5, while the timer and info steps carry
                    // 0.
                    val stepList = mutableListOf<Step>().apply {

                        add(onGridStep1)
                        add(Step(context.getString(R.string.on_grid_FT_step2),
                            context.getString(R.string.next), false, TestType.ON_GRID, UiType.CHECKBOX, 2))
                        add(Step(context.getString(R.string.on_grid_FT_step3),
                            context.getString(R.string.next), false, TestType.ON_GRID, UiType.CHECKBOX, 3))
                        add(Step(context.getString(R.string.on_grid_FT_step4),
                            context.getString(R.string.next), false, TestType.ON_GRID, UiType.CHECKBOX, 4))
                        // The timer step has an empty button label and number 0, so it sits
                        // outside the 1 to 5 numbering of the checkboxes around it.
                        add(Step(context.getString(R.string.on_grid_FT_timer_msg),
                            "", false, TestType.ON_GRID, UiType.TIMER, 0))
                        add(Step(context.getString(R.string.on_grid_FT_step5),
                            context.getString(R.string.confirm), false, TestType.ON_GRID, UiType.CHECKBOX, 5))
                        add(Step(context.getString(R.string.on_grid_FT_complete),
                            context.getString(R.string.ok),
                            false, TestType.ON_GRID, UiType.INFO, 0))


                        // OFF GRID STEPS

                        add(Step(context.getString(R.string.off_grid_FT_step1),
                            context.getString(R.string.next), false, TestType.OFF_GRID, UiType.CHECKBOX, 1))
                        add(Step(context.getString(R.string.off_grid_FT_step2),
                            context.getString(R.string.next), false, TestType.OFF_GRID, UiType.CHECKBOX, 2))
                        add(Step(context.getString(R.string.off_grid_FT_step3),
                            context.getString(R.string.next), false, TestType.OFF_GRID, UiType.CHECKBOX, 3))
                        add(Step(context.getString(R.string.off_grid_FT_step4),
                            context.getString(R.string.next), false, TestType.OFF_GRID, UiType.CHECKBOX, 4))
                        add(Step(context.getString(R.string.off_grid_FT_step5),
                            context.getString(R.string.next), false, TestType.OFF_GRID, UiType.CHECKBOX, 5))
                        // The off_grid_FT_step9 text is the sixth numbered off-grid step, and no
                        // step6 to step8 strings are used.
                        add(Step(context.getString(R.string.off_grid_FT_step9),
                            context.getString(R.string.next), false, TestType.OFF_GRID, UiType.CHECKBOX, 6))
                        add(Step(context.getString(R.string.off_grid_FT_complete),
                            context.getString(R.string.confirm), false, TestType.FINAL, UiType.CHECKBOX, 0))

                    }

                    // Built from the list size (14 here), the value 1, the first step and the full
                    // list. onGridStep1 is the same object as the first element of stepList.
                    ftSteps = FTSteps(stepList.size, 1, onGridStep1, stepList, false)
                }
            }
            // ENCHARGE_ONLY keeps the same three preconditions but has only six steps, all typed
            // ENCHARGE_ONLY, with no off-grid block and no FINAL step.
            SystemType.ENCHARGE_ONLY -> {

                functionalTest.apply {

                    this.systemType = SystemType.ENCHARGE_ONLY

                    preconditions = mutableListOf<Precondition>().apply {
                        add(
                            Precondition(
                                PreConditionType.ENSEMBLE_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                        add(
                            Precondition(
                                PreConditionType.METER_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                        add(
                            Precondition(
                                PreConditionType.TARIFF_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                    }

                    // ON GRID STEPS
                    val onGridStep1 = Step(context.getString(R.string.on_grid_FT_step2),
                        context.getString(R.string.next), false, TestType.ENCHARGE_ONLY, UiType.CHECKBOX, 1)

                    // Starts from the on_grid_FT_step2 text, so the ensemble's first on-grid
                    // instruction is left out and the remaining checkboxes are renumbered 1 to 4
                    // around a timer and an info step that carry 0.
                    val stepList = mutableListOf<Step>().apply {

                        add(onGridStep1)
                        add(Step(context.getString(R.string.on_grid_FT_step3),
                            context.getString(R.string.next), false, TestType.ENCHARGE_ONLY, UiType.CHECKBOX, 2))
                        add(Step(context.getString(R.string.on_grid_FT_step4),
                            context.getString(R.string.next), false, TestType.ENCHARGE_ONLY, UiType.CHECKBOX, 3))
                        add(Step(context.getString(R.string.on_grid_FT_timer_msg),
                            "", false, TestType.ENCHARGE_ONLY, UiType.TIMER, 0))
                        add(Step(context.getString(R.string.on_grid_FT_step5),
                            context.getString(R.string.confirm), false, TestType.ENCHARGE_ONLY, UiType.CHECKBOX, 4))
                        add(Step(context.getString(R.string.on_grid_FT_complete),
                            context.getString(R.string.ok),
                            false, TestType.ENCHARGE_ONLY, UiType.INFO, 0))

                    }

                    // Six steps were added, so the first argument is 6.
                    ftSteps = FTSteps(stepList.size, 1, onGridStep1, stepList, false)
                }
            }
            else -> {

                functionalTest.apply {

                    // Any type other than ENSEMBLE or ENCHARGE_ONLY lands in this branch and is
                    // stored as NON_ENSEMBLE, so systemType does not keep the value passed in for
                    // those types.
                    this.systemType = SystemType.NON_ENSEMBLE

                    // Only the meter precondition is tracked for this type.
                    preconditions = mutableListOf<Precondition>().apply {
                        add(
                            Precondition(
                                PreConditionType.METER_STATUS,
                                PreConditionState.IN_PROGRESS, context.getString(R.string.loading)
                            )
                        )
                    }

                    // ON GRID STEPS
                    val onGridStep1 = Step(context.getString(R.string.on_grid_FT_step2),
                        context.getString(R.string.next), false, TestType.NON_ENSEMBLE, UiType.CHECKBOX, 1)

                    // Five steps: three checkboxes numbered 1 to 3, a timer numbered 4 and a FINAL
                    // checkbox numbered 1. Unlike in the other branches, the timer here carries a
                    // nonzero number.
                    val stepList = mutableListOf<Step>().apply {

                        add(onGridStep1)
                        add(Step(context.getString(R.string.on_grid_FT_step3),
                            context.getString(R.string.next), false, TestType.NON_ENSEMBLE, UiType.CHECKBOX, 2))
                        add(Step(context.getString(R.string.Non_Ensemble_FT_grid_step),
                            context.getString(R.string.next), false, TestType.NON_ENSEMBLE, UiType.CHECKBOX, 3))
                        add(Step(context.getString(R.string.on_grid_FT_timer_msg),
                            "", false, TestType.NON_ENSEMBLE, UiType.TIMER, 4))
                        add(Step(context.getString(R.string.FT_non_Ensemble_final_step),
                            context.getString(R.string.confirm), false, TestType.FINAL, UiType.CHECKBOX, 1))
                    }

                    // Five steps were added, so the first argument is 5.
                    ftSteps = FTSteps(stepList.size, 1, onGridStep1, stepList, false)
                }

            }
        }
    }

    // Counts the Solrovo and Encharge devices reporting to the current Envoy that have reached
    // the ready pairing state, compared with the devices known in the system data.
    fun parseEnsemblePairingResponse(
        systemData: MutableLiveData<EnSystem>,
        status: EnsemblePairingStatus?,
        currentEnvoySerialNumber: String
    ): EnsembleFTPairingStatus {

        // The flags stay false and the defined counts stay 0 for any device kind that has no entry
        // for the current Envoy.
        var solroVoStatus = false
        var enchargeStatus = false
        var noOfEnchargeInReadyState = 0
        var noOfEnchargeDefined = 0
        var noOfSolrovoDefined = 0

        // A null system value also returns here, because the safe calls yield null and
        // isNullOrEmpty treats null as empty. If only one of the two lists is empty, the code goes
        // on and that kind simply ends with zero devices.
        if (systemData.value?.encharges.isNullOrEmpty() && systemData.value?.solroVo.isNullOrEmpty()) {
            return EnsembleFTPairingStatus(
                false,
                false, numberofEnchargeReady = 0, totalSolrovo = 0, totalEncharge = 0,
                solrovoGridPropagationStatus = false, numberofL1EnchargesReady = 0, totalL1Encharges = 0
            )
        }

        Timber.i("Live status Functional testing - Encharges [system data] : ${systemData.value?.encharges}")
        Timber.i("Live status Functional testing - Solrovo [system data] : ${systemData.value?.solroVo}")

        val solrovoInSystemList = arrayListOf<SerialNum>()
        val enchargesInSystemList = arrayListOf<SerialNum>()

        // Only devices whose reportingEnvoy equals the given serial are kept. Devices under other
        // Envoys are left out of both the matching and the defined counts.
        systemData.value?.encharges?.forEach {

            if (it.reportingEnvoy == currentEnvoySerialNumber) {
                enchargesInSystemList.add(
                    SerialNum(deviceType = DeviceType.ENCHARGE.id, serialNum = it.serialNumber)
                )
            }
        }
        systemData.value?.solroVo?.forEach { solroVo ->

            if (solroVo.reportingEnvoy == currentEnvoySerialNumber) {
                solrovoInSystemList.add(
                    SerialNum(deviceType = DeviceType.SOLROVO.id, serialNum = solroVo.serialNumber)
                )
            }

        }

        val solrovoFromStatus = arrayListOf<SerialNum>()
        val enchargeFromStatus = arrayListOf<SerialNum>()

        // A null status leaves both lists empty, so every defined device counts as not ready.
        // Entries whose device type is neither Solrovo nor Encharge are skipped.
        status?.serialNums?.forEach {

            if (it?.deviceType == DeviceType.SOLROVO.id) solrovoFromStatus.add(it)
            if (it?.deviceType == DeviceType.ENCHARGE.id) enchargeFromStatus.add(it)

        }

        var noOfSolrovoInReadyState = 0

        // Each status entry is compared with every system entry of the same kind. A serial number
        // that appears twice on either side is therefore counted more than once, and the ready
        // count can then exceed the defined count.
        for (num in solrovoFromStatus) {

            for (i in solrovoInSystemList) {
                if (num.serialNum.equals(i.serialNum)) {
                    // Any state greater than or equal to READY's state counts. An entry with no
                    // state is compared as -1.
                    if ((num.state ?: -1) >= EnsemblePairingState.READY.state) noOfSolrovoInReadyState += 1
                }
            }
        }

        // Same matching as for Solrovo, this time against the Encharges of the current Envoy.
        for (num in enchargeFromStatus) {

            for (i in enchargesInSystemList) {
                if (num.serialNum.equals(i.serialNum)) {
                    if ((num.state ?: -1) >= EnsemblePairingState.READY.state) noOfEnchargeInReadyState += 1
                }
            }
        }

        Timber.i("noOfSolrovoInReadyState - $noOfSolrovoInReadyState ==== " + " noOfEnchargeInReadyState - $noOfEnchargeInReadyState")


        // Example: three Encharges are reported by this Envoy and the status lists all three at or
        // above READY, which gives enchargeStatus true and a defined count of 3. If one of them is
        // below READY, the ready count is 2 and enchargeStatus is false.
        if (enchargesInSystemList.size > 0) {
            enchargeStatus = noOfEnchargeInReadyState == enchargesInSystemList.size
            noOfEnchargeDefined = enchargesInSystemList.size
        }
        // The same equality decides the Solrovo flag. noOfSolrovoInReadyState feeds only this
        // comparison and the log line above.
        if (solrovoInSystemList.size > 0) {
            solroVoStatus = noOfSolrovoInReadyState == solrovoInSystemList.size
            noOfSolrovoDefined = solrovoInSystemList.size
        }

        // Arguments are positional; the order here is solroVo status, encharge status, encharge
        // defined, solrovo defined, encharge ready, and swapping the two defined counts compiles
        // silently.
        return EnsembleFTPairingStatus(
            solroVoStatus,
            enchargeStatus,
            noOfEnchargeDefined,
            noOfSolrovoDefined,
            noOfEnchargeInReadyState,
            // This generation does not read grid propagation or the L1 battery counts.
            solrovoGridPropagationStatus = false, numberofL1EnchargesReady = 0, totalL1Encharges = 0
        )

    }
}
