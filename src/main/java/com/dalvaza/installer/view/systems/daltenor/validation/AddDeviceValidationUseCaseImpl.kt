/*
 * Routes validation by device type. ENCHARGE input goes to the injected single-device validator,
 * and its Either is returned as is. Every other type passes through as a Right that wraps the
 * input serial numbers unchanged.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import arrow.core.Either
import com.dalvaza.installer.model.data.DeviceType

class AddDeviceValidationUseCaseImpl(
    private val addEnchargeValidationUseCase: AddSingleDeviceValidationUseCase
) : AddDeviceValidationUseCase {
    override fun validate(input: AddDeviceValidationInput): Either<AddDeviceValidationError, AddDeviceValidationOutput> {
        return when (input.deviceType) {
            DeviceType.ENCHARGE -> addEnchargeValidationUseCase.validate(input)
            else -> Either.Right(AddDeviceValidationOutput(input.serialNumbers))
        }
    }
}
