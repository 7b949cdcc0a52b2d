/*
 * Declares a validator for one device type; AddDeviceValidationUseCaseImpl delegates ENCHARGE
 * input to it.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import arrow.core.Either

interface AddSingleDeviceValidationUseCase {
    fun validate(input: AddDeviceValidationInput): Either<AddDeviceValidationError, AddDeviceValidationOutput>
}
