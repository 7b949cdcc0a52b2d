package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.di.UseCaseModule
import com.dalvaza.installer.model.DynamicTariffHelper
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import timber.log.Timber

/**
 * Records the step of the storage commissioning the installer has reached (battery provisioning,
 * meters, functional validation, ...) for the site and its connected gateway.
 */
class UpdateCommissioningStateToEnvoyUseCase @Inject constructor(
    private val context: Context,
    private val dynamicTariffHelper: DynamicTariffHelper,
) {

    operator fun invoke(enSystem: EnSystem, newCommissionState: ItkCommissioningState) {
        val supportsSchedules = dynamicTariffHelper.isDtScheduleSupportedByConnectedEnvoy(enSystem)
        Timber.i("Commissioning state of ${enSystem.systemId}: ${newCommissionState.state} (DT schedules: $supportsSchedules)")
        ActivationLogUtils.logSimpleStatusEvent(context, "itk_commissioning_state", newCommissionState.state)
    }

    companion object {
        /** The use case from the app's dependency graph. */
        @JvmStatic
        fun getInstance(context: Context): UpdateCommissioningStateToEnvoyUseCase =
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                UseCaseModule.UpdateCommissioningStateToEnvoyUseCaseEntryPoint::class.java
            ).updateCommissioningStateToEnvoyUseCase
    }
}
