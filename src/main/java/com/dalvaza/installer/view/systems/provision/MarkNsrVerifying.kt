/*
 * Puts the NSR provisioning status into a verifying state and then refreshes the repo's status
 * list.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyProvision

suspend fun markNsrVerifying(repo: EnvoyProvisionRepo, context: Context) {
    // A missing status is created with only the message. An existing one keeps its errorCode but
    // has updated reset to null. If envoyProvision is null, nothing is set.
    if (repo.envoyProvision?.nsrProvision == null) {
        repo.envoyProvision?.nsrProvision =
            EnvoyProvision.DeviceProvision(message = context.getString(R.string.verifying))
    } else {
        repo.envoyProvision?.nsrProvision?.apply {
            message = context.getString(R.string.verifying)
            updated = null
        }
    }
    repo.updateProvisionStatusList(context)
}
