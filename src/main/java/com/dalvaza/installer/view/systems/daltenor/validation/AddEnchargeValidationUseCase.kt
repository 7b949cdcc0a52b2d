/*
 * Checks that Encharge serial numbers can be added to a system. The system's category is resolved
 * through the Context. Only the ROW category runs the part-number check; other categories return
 * the input serials as a Right. A mismatch returns a Left with the incompatible_encharge_mix text.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import android.content.Context
import arrow.core.Either
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.UiText
import com.dalvaza.installer.utils.system.SystemUtils

class AddEnchargeValidationUseCase(private val context: Context) : AddSingleDeviceValidationUseCase {
    /**
     * Collects every serial whose part number SystemUtils does not recognise as R3. A single match
     * is enough to fail: [R3, non-R3] returns Left, while [R3, no part number] returns Right.
     */
    private fun validateForRoW(serialNumbers: List<SerialNumber>): Either<AddDeviceValidationError, AddDeviceValidationOutput> {
        // Serial numbers without a part number are not counted as a mismatch
        val anyMisMatch = serialNumbers.filter {
            // The safe call on it tolerates null list entries; a null entry or a null partNum
            // yields false, so that serial is filtered out.
            it?.partNum?.let { partNum -> !SystemUtils.isEnchargeTypeR3FromPartNumber(context, partNum) } ?: false
        }
        return if (anyMisMatch.isNotEmpty()) Either.Left(AddDeviceValidationError(UiText.StringResource(R.string.incompatible_encharge_mix)))
        else Either.Right(AddDeviceValidationOutput(serialNumbers))
    }

    override fun validate(input: AddDeviceValidationInput): Either<AddDeviceValidationError, AddDeviceValidationOutput> {
        return when (input.system.getSystemCategory(context)) {
            SystemCategory.ROW -> validateForRoW(input.serialNumbers)
            else -> Either.Right(AddDeviceValidationOutput(input.serialNumbers))
        }
    }

}
