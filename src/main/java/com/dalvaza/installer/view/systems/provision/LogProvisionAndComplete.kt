/*
 * Logs the repo's provision events through ActivationLogUtils and only then reports completion to
 * the listener, always with success true and result true.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils

suspend fun logProvisionAndComplete(
    context: Context,
    repo: EnvoyProvisionRepo,
    listener: CallCompleteListener<Boolean>
) {
    ActivationLogUtils.logProvisionEvents(
        context,
        repo.nonEnsembleProvisionFailureDeviceTypes,
        repo.provisionType,
        repo.envoyProvision
    )
    listener.onComplete(true, true)
}
