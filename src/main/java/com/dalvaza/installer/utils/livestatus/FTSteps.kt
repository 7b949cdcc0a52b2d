/*
 * Holds the step list and total count, plus a current step and position that can change.
 */
package com.dalvaza.installer.utils.livestatus

class FTSteps(
    val totalStepCount: Int,
    var currentStepPos: Int,
    var currentStep: Step,
    val steps: ArrayList<Step>,
    private val isAllStepsComplete: Boolean,
) {

}
