/*
 * Result of a generator-meter step: success with an optional step number, or failure with optional
 * error messages.
 */
package com.dalvaza.installer.view.systems.meter.generator

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
sealed class GeneratorMeterStepProgress {
    data class Success(val step: Int?) : GeneratorMeterStepProgress()
    data class Failure(val step: Int?, val errors: List<String>?) : GeneratorMeterStepProgress()
}
