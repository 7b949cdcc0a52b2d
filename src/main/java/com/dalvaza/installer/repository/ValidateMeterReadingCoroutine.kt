/*
 * Runs the check for the repo's current wizard step. Steps 0 and 1 call the repo's suspend
 * validators, step 2 always succeeds, and step 3 checks active power. The result and
 * setLoading(null) are applied on the main dispatcher, where LiveData.value must be set.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ValidateMeterReadingCoroutine(
    private val repo: GeneratorMeterConfigRepo,
    private val context: Context
) {

    suspend fun execute() {
        val validation = when (repo.currentStep.value) {
            0 -> repo.validateStep0(context)
            1 -> repo.validateStep2(context)
            2 -> GeneratorMeterStepProgress.Success(repo.currentStep.value)
            // Unlike step 0, there is no abs here, so power must be at least 10. A reading of -30
            // fails with the polarity message, and so does a missing reading, which counts as 0.
            3 -> if ((repo.currentMeterReading.value?.activePower ?: 0f) < 10f) {
                GeneratorMeterStepProgress.Failure(
                    repo.currentStep.value,
                    listOf(
                        context.getString(R.string.polarity_issue_identified)
                    )
                )
            } else {
                GeneratorMeterStepProgress.Success(repo.currentStep.value)
            }

            else -> null
        }

        withContext(Dispatchers.Main) {
            repo.generatorStepValidation.value = validation
            repo.setLoading(null)
        }
    }
}
