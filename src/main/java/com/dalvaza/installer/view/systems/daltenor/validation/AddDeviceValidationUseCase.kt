/*
 * Declares device validation that returns an error on the Left or the accepted serials on the
 * Right.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import arrow.core.Either

interface AddDeviceValidationUseCase {
    fun validate(input: AddDeviceValidationInput): Either<AddDeviceValidationError, AddDeviceValidationOutput>
}
