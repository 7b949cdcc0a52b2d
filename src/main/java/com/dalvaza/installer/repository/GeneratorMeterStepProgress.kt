/*
 * Outcome of a numbered step: Success, or Failure with optional error strings.
 */
package com.dalvaza.installer.repository

sealed class GeneratorMeterStepProgress {
    data class Success(val step: Int?) : GeneratorMeterStepProgress()
    data class Failure(val step: Int?, val errors: List<String>?) : GeneratorMeterStepProgress()
}
