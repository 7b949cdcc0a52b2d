package com.dalvaza.installer.utils

/**
 * Step progress of the live status functional test (the utils.Step generation); currentStepPos and
 * currentStep change as it advances.
 */
class FTSteps(
    val totalStepCount: Int,
    var currentStepPos: Int,
    var currentStep: Step,
    val steps: List<Step>,
    private val isAllStepsComplete: Boolean,
)
