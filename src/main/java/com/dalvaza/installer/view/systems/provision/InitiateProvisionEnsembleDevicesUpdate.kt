/*
 * Callable use case that, when invoked from a coroutine, has the repo rebuild its provision status
 * list with the held context.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class InitiateProvisionEnsembleDevicesUpdate(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repo.updateProvisionStatusList(context)
    }
}
