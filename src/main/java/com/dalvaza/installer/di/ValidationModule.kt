/*
 * Wires device validation in two steps: the Context-based single-device validator from
 * provideAddEnchargeValidationUseCase is what provideAddDeviceValidationUseCase wraps.
 */
package com.dalvaza.installer.di

import android.content.Context
import com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationUseCase
import com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationUseCaseImpl
import com.dalvaza.installer.view.systems.daltenor.validation.AddEnchargeValidationUseCase
import com.dalvaza.installer.view.systems.daltenor.validation.AddSingleDeviceValidationUseCase

object ValidationModule {

    /**
     * The parameter has the single-device interface type, so any implementation of it can be
     * wrapped here.
     */
    fun provideAddDeviceValidationUseCase(
        addEnchargeValidationUseCase: AddSingleDeviceValidationUseCase
    ): AddDeviceValidationUseCase =
        AddDeviceValidationUseCaseImpl(addEnchargeValidationUseCase)

    fun provideAddEnchargeValidationUseCase(context: Context): AddSingleDeviceValidationUseCase =
        AddEnchargeValidationUseCase(context)
}
