/*
 * Invokable use case that asks the repo to refresh its provision status list using the stored
 * context.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class ProvisionEnsembleDevicesUpdate(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repo.updateProvisionStatusList(context);
    }
}
