/*
 * Marks NSR provisioning complete with no error, then refreshes the status list. The status is
 * left unchanged when it is absent.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.R

suspend fun markNsrComplete(repo: EnvoyProvisionRepo, context: Context) {
    repo.envoyProvision?.nsrProvision?.apply {
        errorCode = null
        message = context.getString(R.string.complete)
        updated = true
    }
    repo.updateProvisionStatusList(context)
}
