/*
 * Marks ACB provisioning successful with no error and a battery count in its message, then
 * refreshes the repo's status list.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.R

suspend fun markAcbProvisioned(
    repo: EnvoyProvisionRepo,
    context: Context,
) {
    repo.envoyProvision?.acbProvision?.apply {
        errorCode = null
        // Only batteries on this envoy are counted, so two of three matching gives "2". Without
        // systemData the count is 0.
        val acbCount = repo.systemData.value?.batteries?.count { battery ->
            battery.envoyRefId == repo.envoyIndex
        } ?: 0
        message = context.getString(R.string.provisioned, acbCount.toString())
        updated = true
    }
    repo.updateProvisionStatusList(context)
}
