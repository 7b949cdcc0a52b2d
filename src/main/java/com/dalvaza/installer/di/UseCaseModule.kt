/*
 * Supplies a new relaunch-check use case on each call, and declares an entry-point interface that
 * exposes the commissioning-state update use case.
 */
package com.dalvaza.installer.di

import com.dalvaza.installer.utils.UpdateCommissioningStateToEnvoyUseCase
import com.dalvaza.installer.view.home.CheckAppRelaunchRequiredUseCase

object UseCaseModule {

    fun provideCheckAppRelaunchRequiredUseCase(): CheckAppRelaunchRequiredUseCase =
        CheckAppRelaunchRequiredUseCase()

    interface UpdateCommissioningStateToEnvoyUseCaseEntryPoint {
        val updateCommissioningStateToEnvoyUseCase: UpdateCommissioningStateToEnvoyUseCase
    }
}
