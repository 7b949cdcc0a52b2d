/*
 * Checks whether a device serial number can serve as an Ensemble replacement by asking the
 * repository, then turning its answer into a validation result paired with an optional string.
 */
package com.dalvaza.installer.view.support.braledex.usecase

import android.content.Context
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.support.braledex.BraleDexRepo

class ValidateEnsembleSubDeviceUseCase(
    private val context: Context, private val repo: BraleDexRepo
) {

    /**
     * Suspends until the repository call finishes, then returns the pair from
     * SystemUtils.isReplacementDeviceValid unchanged.
     */
    suspend operator fun invoke(
        deviceSN: String,
    ): Pair<Constants.EnsembleReplacementValidationResult, String?> =
        SystemUtils.isReplacementDeviceValid(repo.validateReplaceEnsembleDeviceInEnlighten(context, deviceSN))
}
